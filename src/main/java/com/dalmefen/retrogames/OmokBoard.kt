/*
 * Runs a 15 by 15 game for players 1 and 2, where winner is 0 during play and 3 for a draw. In
 * strict mode only an exact five wins, and a move making open threes in two directions is illegal
 * unless it also makes five. isLegal and moveValue write a trial stone into cells and clear it
 * before returning. place checks isLegal, then settles win, draw or next turn, and bestMove ranks
 * legal cells with moveValue.
 */
package com.dalmefen.retrogames

import kotlin.math.abs

class OmokBoard(val strict: Boolean = true) {
    val cells = IntArray(225)
    private val directions = listOf(1 to 0, 0 to 1, 1 to 1, 1 to -1)
    var turn = 1; private set; var last = -1; private set; var winner = 0; private set; var moves = 0; private set
    /**
     * Returns -1 off the board, which never equals a player, so scans stop at the edges.
     */
    fun at(x: Int, y: Int) = if (x !in 0..14 || y !in 0..14) -1 else cells[y * 15 + x]
    private fun count(x: Int, y: Int, dx: Int, dy: Int, p: Int): Int {
        var n = 0; var cx = x + dx; var cy = y + dy
        while (at(cx, cy) == p) { n++; cx += dx; cy += dy }
        return n
    }

    /**
     * Gives the full run through (x, y) along one axis, counting that cell itself, which must
     * already hold p.
     */
    private fun length(x: Int, y: Int, dx: Int, dy: Int, p: Int) =
        count(x, y, dx, dy, p) + 1 + count(x, y, -dx, -dy, p)

    fun isLegal(index: Int, player: Int = turn): Boolean {
        if (index !in cells.indices || cells[index] != 0 || winner != 0) return false
        if (!strict) return true
        cells[index] = player
        val x = index % 15; val y = index / 15
        val five = directions.any { (dx, dy) -> length(x, y, dx, dy, player) == 5 }
        // A direction counts as a three when filling one empty cell within three steps makes an
        // exactly-four run through the stone with both ends empty; spread 0 is the stone itself
        // and fails the empty test.
        val threes = directions.count { (dx, dy) ->
            (-3..3).any { spread ->
                val cx = x + dx * spread; val cy = y + dy * spread
                if (at(cx, cy) != 0) return@any false
                cells[cy * 15 + cx] = player
                val before = count(x, y, -dx, -dy, player); val after = count(x, y, dx, dy, player)
                val rule = before + after + 1 == 4 &&
                    at(x - dx * (before + 1), y - dy * (before + 1)) == 0 &&
                    at(x + dx * (after + 1), y + dy * (after + 1)) == 0
                cells[cy * 15 + cx] = 0
                rule
            }
        }
        cells[index] = 0
        // For example, a move with two such directions and no five returns false, but the same
        // move completing a five stays legal.
        return five || threes < 2
    }

    fun place(index: Int): Boolean {
        if (!isLegal(index)) return false
        cells[index] = turn
        last = index
        moves++
        val p = turn
        val x = index % 15; val y = index / 15
        val lengths = directions.map { (dx, dy) -> length(x, y, dx, dy, p) }
        if (if (strict) lengths.any { it == 5 } else lengths.any { it >= 5 }) winner = p
        // Filling all 225 cells without a winner records 3, a draw; turn changes only while nobody
        // has won.
        if (winner == 0 && moves == 225) winner = 3 else if (winner == 0) turn = if (turn == 1) 2 else 1
        return true
    }

    fun end(result: Int): Boolean {
        require(result in 1..3)
        if (winner != 0) return false
        winner = result
        return true
    }

    fun passTurn(): Boolean {
        if (winner != 0) return false
        turn = if (turn == 1) 2 else 1
        return true
    }

    fun bestMove(): Int {
        // Index 112 is the centre cell, column 7 and row 7.
        if (cells.all { it == 0 }) return 112
        val candidates = cells.indices.filter { i ->
            cells[i] == 0 &&
                (-2..2).any { dx -> (-2..2).any { dy -> at(i % 15 + dx, i / 15 + dy) > 0 } } &&
                isLegal(i)
        }
        return candidates.maxByOrNull { i ->
            val attack = moveValue(i, turn)
            val block = moveValue(i, if (turn == 1) 2 else 1)
            // Own gains weigh 1.15 times blocking gains, and the distance from the centre is
            // subtracted to favour central cells.
            attack * 1.15 + block - abs(i % 15 - 7) - abs(i / 15 - 7)
        } ?: cells.indices.firstOrNull { isLegal(it) } ?: -1
    }

    private fun moveValue(i: Int, p: Int): Int {
        cells[i] = p
        var total = 0
        directions.forEach { (dx, dy) ->
            val before = count(i % 15, i / 15, -dx, -dy, p)
            val after = count(i % 15, i / 15, dx, dy, p)
            val length = before + after + 1
            val open = (if (at(i % 15 - dx * (before + 1), i / 15 - dy * (before + 1)) == 0) 1 else 0) +
                (if (at(i % 15 + dx * (after + 1), i / 15 + dy * (after + 1)) == 0) 1 else 0)
            total += when {
                length == 5 || !strict && length > 5 -> 100000
                length == 4 && open == 2 -> 15000
                length == 4 && open == 1 -> 2500
                length == 3 && open == 2 -> 1400
                length == 3 && open == 1 -> 100
                length == 2 && open == 2 -> 80
                else -> length * open
            }
        }
        cells[i] = 0
        return total
    }
}
