/*
 * Three JUnit tests drive TableturfGame only through press(Action) calls, the same inputs a
 * player's buttons send. The match test finds a legal placement each turn by brute force, then
 * reaches it with presses and checks that the round count, the board tally, the score and the
 * status agree at the end. The deck test builds a 15-card deck in the editor and reads it back
 * through a fresh Settings over the same storage. The last test checks the static card table and
 * confirms that every named preset deck passes the deck rules.
 */
package com.dalmefen.retrogames

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TableturfTest {
    /**
     * Taking the storage as a parameter lets a test read back what the game saved, through a
     * second Settings over the same MemoryStorage.
     */
    private fun newGame(storage: Storage = MemoryStorage()) =
        createGame(GameId.TABLETURF, Settings(storage), 7) as TableturfGame

    @Test
    fun localMatchPlaysTwelveTurnsAndCountsTheCells() {
        val game = newGame()
        assertEquals(TableturfGame.Phase.OPPONENT, game.phase)
        repeat(4) { game.press(Action.A) } // opponent, stage, deck, hold steady
        assertEquals(TableturfGame.Phase.PLAY, game.phase)
        for (turn in 1..12) {
            // The search order is hand index, then rotation, then row, then column, so the first
            // hit uses the lowest hand index that fits anywhere; null means no card fits.
            val move = game.hand.indices.flatMap { i -> (0..3).flatMap { r -> (0 until game.height).flatMap { y -> (0 until game.width).map { x -> listOf(i, r, x, y) } } } }
                .firstOrNull { (i, r, x, y) -> game.legal(game.hand[i], x, y, r, 1) }
            // When nothing fits, Y is pressed instead, and the round must still advance by one.
            if (move == null) game.press(Action.Y) else {
                val (i, r, x, y) = move
                // These counts assume the hand selection and the rotation start at 0 each turn;
                // otherwise the card placed would not be the one checked as legal.
                repeat(i) { game.press(Action.X) }
                repeat(r) { game.press(Action.B) }
                // These loops end only if repeated RIGHT and DOWN presses reach x and y.
                while (game.cursorX != x) game.press(Action.RIGHT)
                while (game.cursorY != y) game.press(Action.DOWN)
                game.press(Action.A)
            }
            assertEquals(turn + 1, game.round)
        }
        val mine = game.board.count { it == 1 }
        val theirs = game.board.count { it == 2 }
        assertTrue(game.over)
        assertTrue(mine > 1 && theirs > 1)
        assertEquals(mine, game.score)
        // The player's count comes first on a win or a draw, and the rival's comes first on a
        // rival win.
        assertEquals(when {
            mine > theirs -> "You win $mine : $theirs"
            mine == theirs -> "Draw $mine : $theirs"
            else -> "Rival wins $theirs : $mine"
        }, game.status)
    }

    @Test
    fun deckEditorSavesAFifteenCardDeckIntoSettings() {
        val storage = MemoryStorage()
        val game = newGame(storage)
        repeat(2) { game.press(Action.A) }
        game.press(Action.DOWN) // slot 1, still empty
        game.press(Action.X)
        val editor = game.deckEditor!!
        game.press(Action.START)
        assertEquals(TableturfGame.Phase.EDIT, game.phase) // an empty draft is not saved
        // The picks are 1, 11, 21, up to 141: fifteen distinct card numbers.
        val picks = (0 until 15).map { it * 10 + 1 }
        picks.forEachIndexed { i, number ->
            game.press(Action.A) // the collection opens on card 1
            // Card 1 was taken on the first pass, so adding it again on the second pass is refused
            // with a message and the deck stays the same.
            if (i == 1) {
                game.press(Action.A)
                assertEquals("Already in this deck", editor.message)
            }
            // From card 1, number - 1 RIGHT presses land on the card, for example 10 presses for
            // card 11.
            repeat(number - 1) { game.press(Action.RIGHT) }
            game.press(Action.A)
            game.press(Action.RIGHT)
            if (i % 3 == 2) game.press(Action.DOWN)
        }
        game.press(Action.START)
        assertEquals(TableturfGame.Phase.DECK, game.phase)
        assertNull(game.deckEditor)
        // A new Settings reads the storage afresh, so this checks what was written, not what the
        // game holds in memory.
        val saved = Settings(storage).tableturfDecks
        // The saved list must equal the picks in the order they were made.
        assertEquals(picks, saved.cards(1))
        assertEquals(1, saved.selectedSlot)
        game.press(Action.A)
        // The comparison is as sets, so the order of the dealt cards is not checked.
        assertEquals(picks.toSet(), game.playerCardNumbers.toSet())
    }

    @Test
    fun everyPresetDeckIsValid() {
        // The numbers must be exactly 1 to 162 in order, with no gaps or duplicates.
        assertEquals((1..162).toList(), OriginalTableturfData.cards.map { it.number })
        assertTrue(OriginalTableturfData.cards.all { it.cost >= 1 })
        (listOf("Starter") + OriginalTableturfOpponents.all.flatMap { it.decks }).forEach {
            // getValue throws for a deck name that has no preset, which also fails the test.
            assertTrue(it, TableturfDeckLibrary.valid(OriginalTableturfData.presetDecks.getValue(it)))
        }
    }
}
