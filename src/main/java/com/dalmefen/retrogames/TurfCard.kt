/*
 * Models a card as cell offsets: fromGrid parses an 8x8 pattern shifted to the origin, and rotated
 * turns the offsets in quarter steps, re-anchored at zero.
 */
package com.dalmefen.retrogames

data class TurfCard(
    val name: String,
    val cells: List<Pair<Int, Int>>,
    val special: Int = -1,
    val cost: Int = 3,
    val number: Int = 0,
    val internalName: String = "",
    val sourceGrid: String = ""
) {
    val texture: String
        get() = "tableturf-card-$internalName"

    fun rotated(rotation: Int): List<Pair<Int, Int>> {
        // Wraps any rotation into 0..3, so -1 becomes 3 and 5 becomes 1.
        val turns = ((rotation % 4) + 4) % 4
        var shape = cells

        repeat(turns) {
            shape = shape.map { (x, y) -> Pair(-y, x) }
        }

        // Shifts the result so the smallest x and y are both zero; minOf throws if cells is empty.
        val minX = shape.minOf { it.first }
        val minY = shape.minOf { it.second }
        return shape.map { (x, y) -> Pair(x - minX, y - minY) }
    }

    companion object {
        // The grid is 8x8, row by row: '.' empty, '#' filled, 'S' the special cell.
        fun fromGrid(number: Int, internalName: String, name: String, cost: Int, grid: String): TurfCard {
            require(grid.length == 64 && grid.all { it == '.' || it == '#' || it == 'S' })
            val active = grid.indices.filter { grid[it] != '.' }
            require(active.isNotEmpty())
            val minX = active.minOf { it % 8 }
            val minY = active.minOf { it / 8 }
            val shape = active.map { i -> Pair(i % 8 - minX, i / 8 - minY) }
            // Indexes into shape, not the grid; -1 when no S is present.
            val specialIndex = active.indexOfFirst { grid[it] == 'S' }
            return TurfCard(name, shape, specialIndex, cost, number, internalName, grid)
        }
    }
}
