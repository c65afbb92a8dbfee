/*
 * Flattens the rows into one row-major string, finds each side's start cell and counts the cells
 * that are not blocked.
 */
package com.dalmefen.retrogames

/** Grid of rows: x blocked, 1/2 starting cells, anything else paintable. */
data class TableturfStage(
    val id: String,
    val name: String,
    val width: Int,
    val height: Int,
    val rows: List<String>
) {
    val cells = rows.joinToString("")
    val playerStart = cells.indexOf('1')
    val opponentStart = cells.indexOf('2')
    val playable = cells.count { it != 'x' }
    val texture get() = "tableturf-stage-$id"

    /**
     * Codes 1 and 2 mark owners, -1 marks blocked cells and 0 marks empty ones, matching how the
     * resolver reads the board.
     */
    fun initialBoard() = cells.map {
        when (it) {
            '1' -> 1
            '2' -> 2
            'x' -> -1
            else -> 0
        }
    }.toIntArray()
}
