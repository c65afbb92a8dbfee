/*
 * Constants for the hopping game and its score rule of four points per tenth of a second.
 */
package com.dalmefen.retrogames

import kotlin.ranges.coerceAtMost

internal object OriginalHoppingRules {
    const val scorePerTenth = 4
    const val maxSeconds = 99.98333f
    const val crystalSeconds = 1.05f
    const val approximateGroundBounce = -400f
    const val approximateSquidGravity = 980f
    const val READY_ANIMATION_TICKS = 120
    const val COUNTDOWN_TICKS = 2 * 60 + 1

    /**
     * The epsilon keeps a time such as 2.3 s from flooring to 22 tenths if the product lands just
     * below 23, so it scores 23 × 4 = 92.
     */
    fun scoreForSeconds(seconds: Double): Int =
        if (!seconds.isFinite() || seconds <= 0.0) 0
        else (Math.floor((seconds + .000001) * 10.0) * scorePerTenth)
            .coerceAtMost(Int.MAX_VALUE.toDouble()).toInt()
}
