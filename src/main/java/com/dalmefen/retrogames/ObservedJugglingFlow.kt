/*
 * Holds juggling phase timings and draws the phase overlays: the countdown digit during COUNTDOWN,
 * and the result panel during either result phase unless the result decision hides it.
 */
package com.dalmefen.retrogames

object ObservedJugglingFlow {
    const val READY_ANIMATION_TICKS = 120
    const val COUNTDOWN_TICKS = 121

    const val RESULT_WAIT_TICKS = 60

    fun countdown(ticks: Int): Int = OriginalRaidersCountdown.digit(ticks)
    fun fishPose(turns: Float): Int {
        val truncated = turns.toInt()
        // The double modulo keeps negative turns in 0..3, e.g. -5.7 truncates to -5, -5 % 4 = -1,
        // giving 3.
        return ((truncated % 4) + 4) % 4
    }

    fun render(p: Painter, game: JugglingGame, width: Float, height: Float) {
        if (game.phase == JugglingGame.Phase.COUNTDOWN) OriginalRaidersCountdown.render(p, width, height, game.countdownDigit)
        if (game.phase == JugglingGame.Phase.RESULT_WAIT || game.phase == JugglingGame.Phase.RESULT) {
            if (!game.resultDecision.panelVisible) return
            RecoveredRaidersResult.render(p, GameId.JUGGLING, game.score,
                game.resultFocus, game.resultFrame, width, height,
                game.roundPresentation, game.compactPresentation,
                game.priorBestScore, game.resultDecision.cursorVisible,
                game.resultDecision.cursorMask)
        }
    }
}
