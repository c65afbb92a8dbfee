/*
 * Decides whether a card, rotated and offset to (x, y), may be placed on a row-major board by
 * player 1 or 2, checking bounds, cost, overlap and adjacency in that order.
 */
package com.dalmefen.retrogames

object TableturfLegality {
    fun legal(width: Int, height: Int, board: IntArray, specialCells: Map<Int, Int>, points: IntArray, card: TurfCard, x: Int, y: Int, rotation: Int, player: Int, attack: Boolean = false): Boolean {
        if (player !in 1..2 || rotation !in 0..3) return false
        val cells = card.rotated(rotation).map { it.first + x to it.second + y }
        if (cells.any { (px, py) -> px !in 0 until width || py !in 0 until height }) return false
        // points is indexed by player number, so it needs at least three entries.
        if (attack && points[player] < card.cost) return false
        if (cells.any { (px, py) ->
                val index = py * width + px
                // An attack may cover inked cells but not special cells, cells marked 3 or
                // negative cells; a normal placement needs every cell to be 0.
                if (attack) index in specialCells || board[index] == 3 || board[index] < 0 else board[index] != 0
            }) return false
        // The placement must touch one of the player's cells (their special cells when attacking).
        return cells.any { (px, py) ->
            (-1..1).any { dx ->
                (-1..1).any { dy ->
                    val cx = px + dx
                    val cy = py + dy
                    // Diagonal neighbours count, so touching only at a corner is enough.
                    cx in 0 until width && cy in 0 until height && if (attack) specialCells[cy * width + cx] == player else board[cy * width + cx] == player
                }
            }
        }
    }
}
