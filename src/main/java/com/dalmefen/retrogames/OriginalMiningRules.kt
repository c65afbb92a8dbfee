/*
 * Holds the mining constants, turns distances travelled into scores and formats the countdown
 * timer; the countdown digit is taken from OriginalRaidersCountdown.
 */
package com.dalmefen.retrogames

import kotlin.math.floor

/** Mining distance, timer and result constants. */
object OriginalMiningRules {
    const val APPROXIMATE_PIXELS_PER_POINT = 3.84f
    const val PLAYER_Y = 45f
    const val INITIAL_SECONDS = 40f
    const val COUNTDOWN_TICKS = 121
    const val READY_ANIMATION_TICKS = 120
    const val CRYSTAL_SECONDS = 1.0
    const val MAX_SECONDS = 50.0
    const val RESULT_WAIT_TICKS = 60
    const val OBSERVED_RESULT_RANK = "S"
    const val OBSERVED_RESULT_SCORE = 12943

    fun scoreForDistance(normalizedPixels: Float): Int =
        floor(normalizedPixels.coerceAtLeast(0f) / APPROXIMATE_PIXELS_PER_POINT).toInt()

    /** Score from the native distance travelled: `distance / 60 / 0.256`. */
    fun scoreForNativeDistance(nativeDistance: Float, initialDistance: Float = 0f): Int =
        ((nativeDistance - initialDistance).coerceAtLeast(0f) / 60f / .256f).toInt()

    fun countdownDigit(ticks: Int): Int = OriginalRaidersCountdown.digit(ticks)

    fun timerText(seconds: Float): String {
        // The small epsilon keeps a float just under a tenth from dropping a digit. For example,
        // 5.25 gives 52 tenths and so "05.2", with the seconds padded to two digits.
        val tenths = floor(seconds.coerceAtLeast(0f) * 10f + .0001f).toInt()
        return "${tenths / 10}".padStart(2, '0') + "." + (tenths % 10)
    }
}
