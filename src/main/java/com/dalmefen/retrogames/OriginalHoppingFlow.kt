/*
 * Draws the hopping game's overlays by phase: the countdown digit while counting down, and the
 * results panel during TIME_UP or RESULT. Score, focus, prior best and cursor state from the game
 * are passed straight through to the panel renderer.
 */
package com.dalmefen.retrogames

internal object OriginalHoppingFlow {
    const val countdownSeconds = 2.0
    const val resultDelaySeconds = 1.0

    fun render(p: Painter, game: HoppingGame, width: Float, height: Float) {
        if (game.phase == HoppingGame.Phase.COUNTDOWN)
            OriginalRaidersCountdown.render(
                p, width, height, game.countdownDigit
            )
        if (game.phase == HoppingGame.Phase.TIME_UP || game.phase == HoppingGame.Phase.RESULT) {
            // Until the result decision marks the panel visible, nothing is drawn in these phases.
            if (!game.resultDecision.panelVisible) return
            RecoveredRaidersResult.render(
                p,
                GameId.HOPPING,
                game.score,
                game.resultFocus,
                game.resultFrame,
                width, height,
                game.roundPresentation,
                game.compactPresentation,
                game.priorBestScore,
                game.resultDecision.cursorVisible,
                game.resultDecision.cursorMask
            )
        }
    }
}
