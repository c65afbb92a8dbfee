/*
 * Plays the ball game's first stage with a simple scripted player and checks it clears, then
 * checks each stage's goal is reachable from its layout and that sunfish fragments appear only
 * once their sunfish is hit.
 */
package com.dalmefen.retrogames

import kotlin.math.hypot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BallGameTest {
    // Waits under the falling ball, jumps once it comes down and spikes it within reach.
    private fun play(game: BallGame, input: Input) {
        input.held.clear()
        val ball = game.ball; val player = game.player
        if (player.state == 0 && ball.state == 2) {
            // Steps the ball forward with 0.1 gravity per step until it drops below -150, to
            // predict where it lands.
            var x = ball.x; var y = ball.y; var vy = ball.vy
            while (y > -150f) { vy -= .1f; x += ball.vx; y += vy }
            // Moves only when more than 3 off the predicted point, so the player does not jitter.
            if (x - 6f - player.x > 3f) input.held += Action.RIGHT else if (x - 6f - player.x < -3f) input.held += Action.LEFT
        }
        // Holds A on the ground once the ball is coming down below 215.
        if (player.state == 2 && player.grounded && ball.vy < 0f && ball.y < 215f) input.held += Action.A
        // In the air, presses A when the ball is within its radius plus 24 of the player.
        if (player.state == 2 && !player.grounded && hypot(player.x - ball.x, player.y - ball.y) < ball.radius + 24f) game.press(Action.A)
    }

    @Test
    fun firstStageIsClearedBySpikingTheReceivedBall() {
        val game = createGame(GameId.BALL, Settings(MemoryStorage()), 3) as BallGame
        val input = Input()
        var ticks = 0
        // At most 3600 ticks, one minute of play.
        while (game.stage == 1 && ticks++ < 60 * 60) { play(game, input); game.update(1f / 60f, input) }
        assertEquals(2, game.stage)
        assertTrue(game.score > 0)
    }

    @Test
    fun everyGoalIsReachableAndSunfishFragmentsWaitForTheirSunfish() {
        assertEquals(30, OriginalStages.balls.size)
        for (stage in 1..30) {
            val goal = OriginalStages.balls[stage - 1].goal
            // The points of a stage's layout must add up to at least its goal.
            assertTrue(goal > 0 && OriginalBallRules.layout(stage).sumOf { OriginalBallRules.points(it.kind) } >= goal)
        }
        val game = BallGame(Settings(MemoryStorage()), 3, 8)
        val sunfish = game.targets.first { it.kind == OriginalBallRules.SUNFISH }
        val fragments = game.targets.filter { it.parent == sunfish.id && it.kind == OriginalBallRules.FRAGMENT }
        // Four fragments start inactive.
        assertTrue(fragments.size == 4 && fragments.none { it.active })
        val ball = OriginalBallBody(0).apply { x = sunfish.x; y = sunfish.y; vx = 10f; attacked = true }
        OriginalBallInteractions.contact(sunfish, ball, game.targets)
        // An attacked contact removes the sunfish and activates every fragment.
        assertTrue(!sunfish.active && fragments.all { it.active })
    }
}
