/*
 * Drives the memory card game only through presses and timed updates, the way a player would.
 * flipAt steers the cursor to a card index before flipping it. The first test plays a local match
 * to its end and checks points, winner and score. The second picks deck sizes from the stored
 * setting and from the size menu.
 */
package com.dalmefen.retrogames

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CardsTest {
    /**
     * Each loop presses only while the column or row still differs, at most once per column or
     * row. Reaching a column left of the cursor therefore needs RIGHT to wrap around.
     */
    private fun CardsGame.flipAt(i: Int) {
        repeat(columns) { if (cursor % columns != i % columns) press(Action.RIGHT) }
        repeat(rows) { if (cursor / columns != i / columns) press(Action.DOWN) }
        press(Action.A)
    }

    /**
     * Seconds become 60 Hz frames, truncated: 0.8 gives 48.
     */
    private fun CardsGame.run(seconds: Float) = repeat((seconds * 60f).toInt()) { update(1f / 60f, Input()) }

    @Test
    fun localMatchIsPlayedToTheEndByFlippingPairs() {
        val storage = MemoryStorage().apply { write("settings.ai", "0") }
        val game = createGame(GameId.CARDS, Settings(storage), 3) as CardsGame
        game.press(Action.A) // 12 cards
        game.press(Action.A) // guest ready
        game.press(Action.A) // host starts
        assertEquals(CardsGame.Phase.PREVIEW, game.phase)
        // The extra 0.1 s carries the game past the preview's end.
        game.run(game.previewDuration + 0.1f)
        assertEquals(CardsGame.Phase.PLAY, game.phase)
        val cards = game.cards
        assertEquals(12, cards.size)
        // The host matches a pair and flips again, then misses and the guest takes over.
        cards.indices.filter { cards[it] == cards[0] }.forEach { game.flipAt(it) }
        game.run(0.8f)
        assertEquals(0, game.turn)
        val a = cards.indices.first { !game.matched[it] }
        // Two unmatched cards of different faces make a miss, passing the turn to the guest.
        val b = cards.indices.first { !game.matched[it] && cards[it] != cards[a] }
        game.flipAt(a)
        game.flipAt(b)
        assertEquals(1, game.turn)
        game.run(2f)
        // After the miss both cards turn face down again.
        assertTrue(game.visible.isEmpty())
        assertFalse(game.cardFrame(a).face || game.cardFrame(b).face)
        // The guest matches the remaining five pairs.
        for (face in cards.distinct().filter { it != cards[0] }) {
            cards.indices.filter { cards[it] == face }.forEach { game.flipAt(it) }
            game.run(0.8f)
        }
        assertTrue(game.over)
        // Host 1 point, guest 5; winner 2 and score 1000.
        assertArrayEquals(intArrayOf(1, 5), game.points)
        assertEquals(2, game.winner)
        assertEquals(1000, game.score)
    }

    @Test
    fun cardSizeSettingAndSizeMenuChooseTheDeck() {
        val storage = MemoryStorage().apply { write("settings.cardSize", "1") }
        val game = createGame(GameId.CARDS, Settings(storage), 1) as CardsGame
        game.press(Action.A)
        assertEquals(20, game.cards.size)
        game.press(Action.B)
        game.press(Action.RIGHT)
        game.press(Action.A)
        assertEquals(30, game.cards.size)
        assertEquals(6 * 5, game.columns * game.rows)
        // Every face appears exactly twice.
        assertTrue(game.cards.groupingBy { it }.eachCount().values.all { it == 2 })
    }
}
