/*
 * Plays the platform game through presses and updates. The first test jumps from the floor to a
 * higher platform, then stands still until every life is lost and the run restarts. The second
 * starts at stage 7 and loses every life to reach the continue prompt. It then answers yes or no
 * and checks the stage, the sound cue and the run record.
 */
package com.dalmefen.retrogames

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class JumpTest {
    /**
     * One Input shared by every update, so held buttons set here persist across run calls.
     */
    private val input = Input()

    private fun JumpGame.run(seconds: Float) = repeat((seconds * 60f).toInt()) { update(1f / 60f, input) }

    @Test
    fun runLandsOnAHigherPlatformThenLosesItsLivesAndRestarts() {
        val game = createGame(GameId.JUMP, Settings(MemoryStorage()), 5) as JumpGame
        game.run(0.5f)
        assertTrue(game.referenceState().grounded)
        val floor = game.y
        // A press event and a held A together make the jump; releasing both ends it.
        game.press(Action.A)
        input.held += Action.A
        game.run(1f)
        input.held -= Action.A
        game.release(Action.A)
        game.run(0.1f)
        // Cue 1 comes out of the jump.
        assertTrue(1 in game.drainFeedback())
        game.run(3f)
        assertTrue(game.referenceState().grounded && game.y > floor)
        // Standing still, the rising hazard takes each life; at stage 1 the run then restarts.
        var records = emptyList<JumpGame.FinishedRun>()
        val cues = mutableListOf<Int>()
        // Up to one minute of frames; updating stops at the first record.
        repeat(60 * 60) { if (records.isEmpty()) { game.update(1f / 60f, input); cues += game.drainFeedback(); records = game.drainRecords() } }
        // Three cues of 3 for the three lives lost.
        assertEquals(3, cues.count { it == 3 })
        assertEquals(listOf(JumpGame.FinishedRun(0, 1, false)), records)
        assertEquals(1, game.stage)
        assertEquals(3, game.lives)
    }

    @Test
    fun continuePromptAfterTheLastMissYesReturnsToTheCheckpointNoEndsTheRun() {
        // R answers yes, landing at stage 6 with sound 212; L answers no, back to stage 1 with
        // 213.
        for ((answer, stage, sound) in listOf(Triple(Action.R, 6, 212), Triple(Action.L, 1, 213))) {
            val game = JumpGame(Settings(MemoryStorage()), 5, initialStage = 7)
            // Updates until the prompt takes over, which stops further updates.
            repeat(60 * 60) { if (!game.usesMenuTouch) game.update(1f / 60f, input) }
            game.run(3f)
            assertTrue(game.usesMenuTouch)
            // Clears earlier cues so only the answer's sound is checked.
            game.drainFeedback()
            game.press(answer)
            game.update(1f / 60f, input)
            assertFalse(game.usesMenuTouch)
            assertTrue(sound in game.drainFeedback())
            assertEquals(stage, game.stage)
            assertEquals(3, game.lives)
            // Either answer records one finished run at stage 7.
            assertEquals(listOf(JumpGame.FinishedRun(0, 7, false)), game.drainRecords())
        }
    }
}
