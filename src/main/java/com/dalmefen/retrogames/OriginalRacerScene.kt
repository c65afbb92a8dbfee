/*
 * Advances the race scene one tick as a state machine keyed on phase, returning the next phase,
 * ticks, lives, score and sounds to play. Staying in a phase increments ticks, and leaving one
 * resets them to 0. Phase 2 either retries the stage through phase 0 or ends at phase 4, phase 3
 * either moves to the next stage or ends at phase 5, and phases 4 and 5 ask the caller to reset.
 */
package com.dalmefen.retrogames

object OriginalRacerScene {
    data class Result(
        val phase: Int,
        val ticks: Int,
        val lives: Int,
        val score: Int,
        val reloadStage: Int = 0,
        val freshCourse: Boolean = false,
        val resetRequested: Boolean = false,
        val sounds: List<Int> = emptyList()
    )

    fun step(
        phase: Int,
        ticks: Int,
        bodyTicks: Int,
        stage: Int,
        lives: Int,
        score: Int,
        milliseconds: Float,
        rank: Int,
        yes: Boolean = false,
        no: Boolean = false
    ): Result {
        fun stay(sounds: List<Int> = emptyList()) =
            Result(phase, ticks + 1, lives, score, sounds = sounds)
        return when (phase) {
            // The countdown sound plays only on the tick where the digit first becomes
            // non-negative or changes, not on every tick that digit is shown.
            0 -> if (ticks > OriginalRacerRules.COUNTDOWN_TICKS) Result(1, 0, lives, score, sounds = listOf(OriginalRacerRules.SOUND_START)) else stay(
                if (OriginalRacerRules.countdownDigit(ticks) >= 0 &&
                    OriginalRacerRules.countdownDigit(ticks) != OriginalRacerRules.countdownDigit(ticks - 1)
                ) listOf(OriginalRacerRules.SOUND_COUNTDOWN) else emptyList()
            )
            // With one life left this is game over; otherwise a life is spent and the same stage
            // is passed as reloadStage.
            2 -> if (bodyTicks <= 60) stay() else if (lives == 1) {
                Result(4, 0, lives, score, sounds = listOf(OriginalRacerRules.SOUND_GAMEOVER))
            } else Result(0, 0, lives - 1, score, stage)
            3 -> if (bodyTicks <= 120) stay() else {
                val next = OriginalRacerRules.scoreAfterFinish(score, stage, milliseconds, rank)
                val nextLives = OriginalRacerRules.livesAfterFinish(lives, score, next)
                if (stage == 25) {
                    Result(5, 0, nextLives, next, sounds = listOf(OriginalRacerRules.SOUND_ALLCLEAR))
                } else {
                    // The positional arguments set reloadStage to the next stage and freshCourse
                    // to true.
                    Result(0, 0, nextLives, next, stage + 1, true)
                }
            }
            // Stages 1 to 5 get no continue choice and just wait to reset; from stage 13, yes
            // reloads stage 11.
            4 -> when {
                stage <= 5 -> stay().copy(resetRequested = ticks > 120)
                // Continue from the first stage of the current group of five.
                yes -> stay(listOf(OriginalRacerRules.SOUND_CONTINUE_YES)).copy(
                    reloadStage = (stage - 1) / 5 * 5 + 1,
                    freshCourse = true,
                    resetRequested = true
                )
                no -> stay(listOf(OriginalRacerRules.SOUND_CONTINUE_NO)).copy(resetRequested = true)
                else -> stay()
            }
            5 -> stay().copy(resetRequested = ticks > 120)
            else -> stay()
        }
    }
}
