package com.dalmefen.retrogames

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OmokTest {
    // A first tap on an intersection moves the cursor, a second places the stone.
    private fun OmokGame.tapCell(i: Int) = repeat(2) { tap(22.5f + i % 15 * 22.5f, 22.5f + i / 15 * 22.5f) }

    private fun OmokBoard.play(vararg moves: Int) = moves.forEach { assertTrue(place(it)) }

    @Test
    fun gameAgainstTheComputerIsPlayedThroughInputToAResult() {
        val game = createGame(GameId.OMOK, Settings(MemoryStorage()), 7) as OmokGame
        game.press(Action.A) // Mushroom ready; the computer's Slime starts ready
        game.press(Action.A) // Start
        assertEquals(OmokGame.Phase.PLAY, game.phase)
        game.press(Action.A)
        assertEquals(1, game.board.cells[112])
        game.press(Action.RIGHT)
        game.press(Action.A) // refused while the computer is to move
        assertEquals(0, game.board.cells[113])
        game.update(0.7f, Input())
        assertEquals(1, game.board.cells.count { it == 2 })
        repeat(113) {
            if (!game.over) game.tapCell(game.board.bestMove())
            repeat(45) { game.update(1f / 60f, Input()) }
        }
        assertEquals(OmokGame.Phase.RESULT, game.phase)
        val winner = game.board.winner
        assertEquals(if (winner == 1) 10000 - game.board.moves * 10 else if (winner == 3) 1000 else 0, game.score)
    }

    @Test
    fun exactFiveWinsAndAnOverlineWinsOnlyUnderFreeRules() {
        for (strict in listOf(true, false)) {
            val five = OmokBoard(strict)
            five.play(105, 0, 106, 2, 107, 4, 108, 6, 109)
            assertEquals(1, five.winner)
            // Row 7 columns 0-2 and 4-5, then column 3 joins them into six.
            val six = OmokBoard(strict)
            six.play(105, 0, 106, 2, 107, 4, 109, 6, 110, 8, 108)
            assertEquals(if (strict) 0 else 1, six.winner)
        }
    }

    @Test
    fun doubleThreeIsRefusedUnderStrictRulesOnly() {
        for (strict in listOf(true, false)) {
            val board = OmokBoard(strict)
            // Two open twos through the centre: column 7 rows 5-6 and row 7 columns 5-6.
            board.play(82, 0, 97, 2, 110, 4, 111, 6)
            assertEquals(!strict, board.place(112))
            assertEquals(if (strict) 0 else 1, board.cells[112])
        }
        val game = OmokGame(Settings(MemoryStorage().apply { write("settings.strictOmok", "0") }), 1)
        assertFalse(game.board.strict)
    }
}
