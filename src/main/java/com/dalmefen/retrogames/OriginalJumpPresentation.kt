/*
 * Runs the post-play screen flow as an integer state machine: each step call maps the player's
 * state to an Event and moves from 0 to the states entered on MISS (1), GOAL (2), GAME_OVER (3) or
 * CONGRATULATIONS (4). step reads playerTicks, which playerStep keeps, and sceneTicks counts calls
 * since the last state change.
 */
package com.dalmefen.retrogames

import kotlin.math.pow

internal class OriginalJumpPresentation {
    enum class Event { NONE, MISS, GOAL, RETRY, ADVANCE, GAME_OVER, CONGRATULATIONS, FINISH }

    var state = 0
        private set
    var sceneTicks = 0
        private set
    var playerTicks = 0
        private set

    fun reset() {
        state = 0
        sceneTicks = 0
        playerTicks = 0
    }

    fun step(playerState: Int, lives: Int, lastStage: Boolean, stage: Int = 1): Event {
        var next = state
        val event = when (state) {
            0 -> when (playerState) {
                1 -> { next = 1; Event.MISS }
                2 -> { next = 2; Event.GOAL }
                else -> Event.NONE
            }
            // Example: playerTicks 61 with lives 1 gives GAME_OVER, while lives 2 gives RETRY and
            // goes back to 0.
            1 -> when {
                playerTicks <= 60 -> Event.NONE
                lives == 1 -> { next = 3; Event.GAME_OVER }
                else -> { next = 0; Event.RETRY }
            }
            2 -> when {
                playerTicks <= 120 -> Event.NONE
                lastStage -> { next = 4; Event.CONGRATULATIONS }
                else -> { next = 0; Event.ADVANCE }
            }
            // Above stage 5 this state keeps returning NONE, and because FINISH leaves the state
            // unchanged it repeats on each later call.
            3 -> if (stage <= 5 && sceneTicks > 120) Event.FINISH else Event.NONE
            else -> if (sceneTicks > 120) Event.FINISH else Event.NONE
        }
        if (next != state) {
            state = next
            sceneTicks = 0
        } else {
            sceneTicks++
        }
        if (event == Event.RETRY || event == Event.ADVANCE) playerTicks = 0
        return event
    }

    fun playerStep(previousState: Int, currentState: Int) {
        playerTicks = if (previousState != currentState) 0 else playerTicks + 1
    }

    companion object {
        /** Miss tint that fades to black over 40 ticks. */
        fun deathTint(ticks: Int): Float {
            // Ticks 20 gives 0.5, which the gamma turns into about 0.22, and 40 or more gives 0.
            val brightness = ((40f - ticks.toFloat()) / 40f).coerceAtLeast(0f)
            // Applies a 2.2 gamma to the linear brightness.
            return brightness.pow(2.2f)
        }
    }
}
