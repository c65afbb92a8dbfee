package com.dalmefen.retrogames

import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RaidersGamesTest {
    private val input = Input()

    // Steps the game at 60 Hz, as ArcadeView does, until done() or the time runs out.
    private fun <G : Game> G.play(seconds: Int, done: G.() -> Boolean, drive: G.() -> Unit = {}): G {
        repeat(seconds * 60) { if (done()) return this; drive(); update(1f / 60f, input) }
        return this
    }

    private fun settings() = Settings(MemoryStorage())

    @Test
    fun miningHoppingAndJugglingRunToTheirResultWithAScore() {
        val mining = (createGame(GameId.MINING, settings(), 3) as MiningGame).play(50, { phase == MiningGame.Phase.RESULT })
        assertEquals(MiningGame.Phase.RESULT, mining.phase)
        val hopping = (createGame(GameId.HOPPING, settings(), 3) as HoppingGame)
            .play(70, { phase == HoppingGame.Phase.RESULT }) { press(Action.A) }
        assertEquals(HoppingGame.Phase.RESULT, hopping.phase)
        // Each paddle chases the lowest fish on its side until a few catches have scored, then
        // the fish drop and the lives run out.
        val juggling = (createGame(GameId.JUGGLING, settings(), 3) as JugglingGame).play(300, { phase == JugglingGame.Phase.RESULT }) {
            if (score < 90) for (side in 0..1) balls.filter { !it.gem && (it.x < 180f) == (side == 0) }.maxByOrNull { it.y }?.let { movePaddle(side, it.x) }
        }
        assertEquals(JugglingGame.Phase.RESULT, juggling.phase)
        for (game in listOf(mining, hopping, juggling)) {
            assertTrue(game.id.name, game.over && game.score > 0)
            val frame = RecordingPainter().also { game.renderGameplay(it, 400f, 900f) }
            assertTrue(game.id.name, "SCORE" in frame.texts)
        }
    }

    @Test
    fun everyLandingMapParsesAndKeepsThePadsClear() {
        assertEquals(28, RecoveredLandingMaps.all.size)
        for (map in RecoveredLandingMaps.all) for (part in map.parts) {
            assertTrue("slot ${map.slot}", part.kind in 0..10 && part.kind != 5)
            if (part.kind == 0) assertTrue(part.style in 1..30)
            if (part.kind in 6..9) assertTrue(part.style in 1..7)
            val swingX = if (part.kind == 1) part.range * 20f else 0f
            // Nothing reaches over either pad (x beyond ±440) above the pads' underside (y -40).
            assertTrue("slot ${map.slot}", part.y + part.height / 2f <= -40f || abs(part.x) + part.width / 2f + swingX <= 440f)
        }
    }

    // Climbs to 250 while far from the goal pad, leaning toward it, then sinks onto it and lets
    // the bounces settle. Holding L tilts the bot anticlockwise, R clockwise, both lift.
    private fun LandingGame.steer() {
        val bodyX = x * 4f - 640f; val bodyY = 480f - y * 4f
        val vx = velocityX / 15f; val vy = -velocityY / 15f
        val dx = 560f - bodyX
        val wantVy = if (abs(dx) > 60f) ((250f - bodyY) * 0.02f).coerceIn(-2f, 2f) else -((bodyY - 37.5f) * 0.02f).coerceIn(0.3f, 1.2f)
        val wantAngle = (-((dx * 0.01f).coerceIn(-3f, 3f) - vx) * 0.5f).coerceIn(-0.5f, 0.5f)
        val error = wantAngle + angle
        input.held.clear()
        when {
            error > 0.08f -> input.held += Action.L
            error < -0.08f -> input.held += Action.R
            vy < wantVy -> input.held += setOf(Action.L, Action.R)
        }
    }

    @Test
    fun landingResultEndsWhenATapLandsOnTheLastLeavingFrame() {
        val flow = RecoveredLandingResultFlow(1200, 1)
        // Unskipped, entering ends at update 240 and leaving finishes at update 270.
        repeat(270) { assertFalse(flow.update(false)) }
        assertTrue(flow.update(true))
        assertEquals(1200, flow.award)
    }

    @Test
    fun landingClearsAStageOnTheGoalPadAndEndsWithItsScore() {
        // Stage 1 is always slot 0, open between the pads.
        val game = (createGame(GameId.LANDING, settings(), 3) as LandingGame).play(40, { phase == LandingGame.Phase.GOAL_HOP }) { steer() }
        assertEquals(LandingGame.Phase.GOAL_HOP, game.phase)
        assertEquals(1, game.stage)
        input.held.clear()
        // The result and the move to stage 2 run by themselves; stage 2 then runs out of time on
        // its launch pad.
        game.play(150, { phase == LandingGame.Phase.FINAL_RESULT })
        assertEquals(LandingGame.Phase.FINAL_RESULT, game.phase)
        assertEquals(2, game.stage)
        assertTrue(game.over && game.score >= 500)
    }
}
