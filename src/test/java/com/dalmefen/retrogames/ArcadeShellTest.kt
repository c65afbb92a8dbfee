/*
 * Drives an ArcadeShell as the view would, with a fixed clock and in-memory storage: frames are
 * rendered to build hit targets, taps land on a target's centre, and time advances in 1/60 s
 * updates. Covers menu navigation, persisted settings and initials, records after a finished run,
 * restart, and the cards game's records.
 */
package com.dalmefen.retrogames

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ArcadeShellTest {
    // As ArcadeActivity builds it: clock in ms.
    private fun shell(storage: Storage = MemoryStorage(), id: GameId = GameId.FLAPPY) = ArcadeShell(id, storage) { 1_000L }

    // Draws a frame, as ArcadeView does, and returns the labels of the hit targets it made.
    private fun ArcadeShell.labels(): List<String> {
        // Targets come from the latest render, so taps must follow a call to labels.
        render(RecordingPainter(), 400f, 700f)
        return targets.map { it.label }
    }

    // A tap that lifts where it landed, as ArcadeView's touch handling sends it.
    private fun ArcadeShell.tapLabel(label: String) {
        val t = targets.first { it.label == label }
        pointerDown(0, t.x + t.w / 2f, t.y + t.h / 2f)
        pointerUp(0, t.x + t.w / 2f, t.y + t.h / 2f)
    }

    private fun ArcadeShell.key(action: Action) {
        press(action)
        release(action)
    }

    /**
     * 60 updates per second: 1.5 s is 90 updates.
     */
    private fun ArcadeShell.run(seconds: Float) = repeat((seconds * 60f).toInt()) { update(1f / 60f) }

    // Leave the title, flap once when ready, then let the bird fall.
    private fun ArcadeShell.flapOnceAndFall() {
        run(1f)
        key(Action.A)
        run(1.5f)
        key(Action.A)
        run(10f)
    }

    @Test
    fun homePlayPauseResumeRestartMainMenu() {
        val shell = shell()
        assertTrue("Play" in shell.labels())
        shell.tapLabel("Play")
        assertEquals(Screen.PLAY, shell.screen)
        val game = shell.game
        shell.key(Action.BACK)
        assertEquals(Screen.PAUSE, shell.screen)
        shell.labels()
        shell.tapLabel("Resume")
        assertEquals(Screen.PLAY, shell.screen)
        assertSame(game, shell.game)
        shell.key(Action.BACK)
        shell.labels()
        shell.tapLabel("Restart")
        assertEquals(Screen.PLAY, shell.screen)
        assertNotSame(game, shell.game)
        shell.key(Action.BACK)
        shell.labels()
        shell.tapLabel("NEXT")
        shell.labels()
        shell.tapLabel("Main menu")
        assertEquals(Screen.HOME, shell.screen)
    }

    @Test
    fun settingsRowsCycleAndAreReadBackFromStorage() {
        val storage = MemoryStorage()
        val shell = shell(storage)
        shell.labels()
        shell.tapLabel("Settings")
        // All but the last target are taken as the settings rows.
        val before = shell.labels().dropLast(1)
        before.forEach { row -> shell.tapLabel(row); shell.labels() }
        val after = shell.labels().dropLast(1)
        // Every row's label must change after one tap.
        before.zip(after).forEach { (old, new) -> assertNotEquals(old, new) }
        val reopened = shell(storage)
        reopened.labels()
        reopened.tapLabel("Settings")
        // A new shell over the same storage shows the values chosen before.
        assertEquals(after, reopened.labels().dropLast(1))
    }

    @Test
    fun finishedRunIsRecordedUnderTheEditedInitials() {
        val storage = MemoryStorage()
        val shell = shell(storage)
        shell.labels()
        shell.tapLabel("Local records")
        shell.labels()
        shell.tapLabel("PLAYER AAA")
        shell.key(Action.UP)
        shell.key(Action.RIGHT)
        shell.key(Action.DOWN)
        shell.key(Action.A)
        shell.key(Action.A)
        // UP turns A into B, RIGHT moves to the second slot, and DOWN wraps A back to 9.
        assertEquals("B9A", storage.read("player.initials"))
        shell.key(Action.BACK)
        shell.labels()
        shell.tapLabel("Play")
        shell.flapOnceAndFall()
        assertTrue(shell.game!!.over)
        // The results panel's records button.
        shell.key(Action.RIGHT)
        shell.key(Action.A)
        shell.update(1f / 60f)
        assertEquals(Screen.SCORES, shell.screen)
        assertTrue("1. B9A  0" in shell.labels())
        assertEquals("B9A", shell(storage).playerInitials)
    }

    @Test
    fun restartAfterACrashPutsThePipesBackWhereANewRoundHasThem() {
        val shell = shell()
        shell.labels()
        shell.tapLabel("Play")
        shell.flapOnceAndFall()
        val game = shell.game as FlappyGame
        assertTrue(game.over)
        // The results panel's restart button, then the fade into the new round.
        shell.key(Action.A)
        shell.run(1f)
        // Restart resets the same game object rather than making a new one.
        assertSame(game, shell.game)
        assertEquals(OriginalFlappySimulation(0).pipes, game.simulation.pipes)
    }

    @Test
    fun cardsMatchRecordIsFoundFromTheHomeMenusLocalRecords() {
        val storage = MemoryStorage().apply { write("settings.ai", "0") }
        val shell = shell(storage, GameId.CARDS)
        shell.labels()
        shell.tapLabel("Play")
        val game = shell.game as CardsGame
        repeat(3) { shell.key(Action.A) } // 12 cards, guest ready, host starts
        shell.run(game.previewDuration + 0.1f)
        // The host turns up every pair in a row.
        for (face in game.cards.distinct()) {
            for (i in game.cards.indices.filter { game.cards[it] == face }) {
                // Moves right until the column matches, then down until the row matches; the
                // cursor is a row-major index, and the repeat counts cap the presses at one row or
                // column.
                repeat(game.columns) { if (game.cursor % game.columns != i % game.columns) shell.key(Action.RIGHT) }
                repeat(game.rows) { if (game.cursor / game.columns != i / game.columns) shell.key(Action.DOWN) }
                shell.key(Action.A)
            }
            // Gives the game 0.8 s between pairs.
            shell.run(0.8f)
        }
        assertTrue(game.over)
        val home = shell(storage, GameId.CARDS)
        home.labels()
        home.tapLabel("Local records")
        assertTrue(home.labels().any { it.startsWith("1.  AAA") })
    }
}
