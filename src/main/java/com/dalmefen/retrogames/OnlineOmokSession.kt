/*
 * Runs one online Omok game on an OmokBoard with a 30-second turn clock: command checks the seat
 * and placement and restarts the clock, advance passes turns for expired clocks, and view
 * serializes the board.
 */
package com.dalmefen.retrogames

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class OnlineOmokSession(strict: Boolean, started: Long) : OnlineSession {
    val board = OmokBoard(strict)

    // Each turn lasts 30 seconds.
    override var deadline = started + 30000L
        private set

    override val winner get() = board.winner

    override fun command(seat: Int, body: JsonObject, now: Long) {
        if (winner != 0 || seat != board.turn) {
            throw IllegalArgumentException("Wait for your turn")
        }
        if (!board.place(body.num("index", -1))) {
            throw IllegalArgumentException("Illegal stone placement")
        }
        deadline = now + 30000L
    }

    override fun advance(now: Long): Boolean {
        var advanced = false
        // With deadline 0 and now 65000, turns pass at 0, 30000 and 60000, leaving the deadline at
        // 90000.
        while (winner == 0 && now >= deadline) {
            board.passTurn()
            deadline += 30000L
            advanced = true
        }
        return advanced
    }

    override fun view(seat: Int, now: Long): JsonObject = buildJsonObject {
        put("cells", numbers(board.cells.asIterable()))
        put("turn", board.turn)
        put("last", board.last)
        put("moves", board.moves)
        put("strict", board.strict)
    }
}
