/*
 * Maps ticks since the bird died to the game-over screen: the banner bounces in from tick 34, the
 * results panel slides up from tick 93, and the score counts up from tick 122. Best, new-best,
 * medal and buttons settle from tick 152. Apart from the banner table it keeps no state, so each
 * Results value depends only on the three arguments.
 */
package com.dalmefen.retrogames

import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

internal object OriginalFlappyPresentation {
    // Per-tick vertical offsets for the game-over banner's bounce-in.
    private val bannerOffsets: IntArray = IntArray(60).also { offsets ->
        var offset = -1
        // Offset starts at -1 with velocity -2, so truncation gives -3, -4, -5, -6, -7 before
        // velocity turns positive and pulls it back. Once the offset reaches zero or above, every
        // remaining entry is 0.
        var velocity = -2f
        for (index in offsets.indices) {
            if (offset < 0) {
                offset = (offset + velocity).toInt()
                velocity += 0.25f
            } else {
                offset = 0
            }
            offsets[index] = offset
        }
    }

    /**
     * The panel eases from y 504 toward 193 (504 - 311) over 30 ticks. The shown score is score ×
     * tick/30 truncated, so a score of 20 at tick 15 shows 10. Medal is null below 10, 3 for
     * 10–19, and falls to 0 at 40 and up. Buttons appear at 153, or at 123 when the score is 0.
     */
    fun results(death: Int, score: Int, best: Int): Results {
        val bannerTick = (death - 33).coerceIn(0, 60)
        val panelVisible = death >= 93
        val scoreTick = (death - 122).coerceIn(0, 30)
        val scoreReady = death >= 152
        return Results(
            bannerY = if (death < 34) 0 else bannerOffsets[(death - 34).coerceAtMost(59)],
            bannerAlpha = if (death < 34) 0f else quintOut(bannerTick, 60),
            panelVisible = panelVisible,
            panelY = if (panelVisible) {
                (504f + quintOut((death - 92).coerceAtMost(30), 30) * -311f).toInt()
            } else {
                0
            },
            shownScore = if (panelVisible) {
                if (scoreTick == 30) score else (score * (scoreTick * 0.03333333333333333f)).toInt()
            } else {
                0
            },
            best = if (!panelVisible) {
                0
            } else if (scoreReady && score > best) {
                score
            } else {
                best
            },
            newBest = scoreReady && score > best,
            medal = if (!scoreReady || score < 10) {
                null
            } else {
                when {
                    score >= 40 -> 0
                    score >= 30 -> 1
                    score >= 20 -> 2
                    else -> 3
                }
            },
            buttons = death >= if (score > 0) 153 else 123
        )
    }

    /**
     * Progress is truncated to whole hundredths before easing. Tick 30 of 60 gives -0.5, so 1 +
     * (-0.5)^5 = 0.96875; any tick at or past duration returns exactly 1.
     */
    fun quintOut(tick: Int, duration: Int): Float {
        if (tick >= duration) return 1f
        val progress = (tick * (1f / duration) * 100f).toInt().coerceIn(0, 100) / 100.0 - 1.0
        return (progress * progress * progress * progress * progress + 1.0).toFloat()
    }

    /**
     * Same hundredth quantisation as quintOut but cubed: tick 30 of 60 gives 1 + (-0.5)^3 = 0.875.
     */
    fun cubicOut(tick: Int, duration: Int): Float {
        if (tick >= duration) return 1f
        val progress = (tick * (1f / duration) * 100f).toInt().coerceIn(0, 100) / 100.0 - 1.0
        return (progress * progress * progress + 1.0).toFloat()
    }

    data class Results(
        val bannerY: Int,
        val bannerAlpha: Float,
        val panelVisible: Boolean,
        val panelY: Int,
        val shownScore: Int,
        val best: Int,
        val newBest: Boolean,
        val medal: Int?,
        val buttons: Boolean
    )
}
