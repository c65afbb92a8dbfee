package com.dalmefen.retrogames

import kotlin.math.PI
import kotlin.math.atan2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RacerGameTest {
    // Throttle held, steering toward the middle of the start edge two pairs ahead. Table y is
    // -game.y, and heading is in the motion's y-down space, so the facing angle is -heading.
    private fun steer(game: RacerGame, input: Input) {
        val walls = OriginalRacerGeometry.walls(game.stage)
        val here = RacerVector(game.x, -game.y)
        val gate = walls[minOf(walls.indexOfFirst { here in it }.coerceAtLeast(0) + 2, walls.lastIndex)]
        val target = (gate.leftStart + gate.rightStart) * 0.5f
        val error = Math.IEEEremainder((atan2(target.y - here.y, target.x - here.x) + game.heading).toDouble(), 2 * PI)
        input.held.clear(); input.held += Action.A
        if (error > 0.03) input.held += Action.LEFT else if (error < -0.03) input.held += Action.RIGHT
    }

    @Test
    fun firstCourseIsDrivenOverTheStartLineToTheFinishInTime() {
        val game = createGame(GameId.RACER, Settings(MemoryStorage()), 7) as RacerGame
        val input = Input()
        var crossedStart = false
        var ticks = 0
        while (game.phase != RacerGame.Phase.CLEAR && game.phase != RacerGame.Phase.MISS && ticks++ < 60 * 60) {
            steer(game, input); game.update(1f / 60f, input)
            if (game.phase == RacerGame.Phase.RACING && -game.y > 0f) crossedStart = true
        }
        assertTrue(crossedStart)
        assertEquals(RacerGame.Phase.CLEAR, game.phase)
        assertTrue(game.remaining > 0f && game.status.startsWith("Stage 1 clear"))
    }

    @Test
    fun everyCourseIsAClosedChainOfPairsAroundItsGrid() {
        assertEquals(25, OriginalStages.races.size)
        for (stage in 1..25) {
            val walls = OriginalRacerGeometry.walls(stage)
            val race = OriginalStages.races[stage - 1]
            assertTrue(walls.size >= 4 && race.rows.size <= walls.size - 1 && race.seconds > 0)
            // The player and the six rivals line up at native y -32 inside pair 0.
            assertTrue((0..6).all { RacerVector(OriginalRacerRules.gridX(it) * .1f, -3.2f) in walls[0] })
            walls.zipWithNext().forEach { (a, b) -> assertTrue(a.leftEnd == b.leftStart && a.rightEnd == b.rightStart) }
            // Left is the -x side heading +y: across the pair, left to right is clockwise of forward.
            assertTrue(walls.all { (it.leftEnd + it.rightEnd - it.leftStart - it.rightStart) cross (it.rightStart - it.leftStart + it.rightEnd - it.leftEnd) < 0f })
        }
    }
}
