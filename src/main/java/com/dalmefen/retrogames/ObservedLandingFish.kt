/*
 * Computes a sprite's back-and-forth x position around an anchor and a three-frame pose from
 * elapsed time or ticks.
 */
package com.dalmefen.retrogames

import kotlin.math.abs

object ObservedLandingFish {
    data class State(val x: Float, val y: Float, val mirrored: Boolean)

    const val SPEED = 19.5f
    fun gate(anchor: OriginalLandingMaps.Point, seconds: Float): State {
        // At zero seconds travel is 60, so x equals anchor.x; x bounces within 60 either side.
        val travel = (seconds.coerceAtLeast(0f) * SPEED + 60f) % 240f
        return State(anchor.x - 60f + abs(travel - 120f), anchor.y, travel >= 120f)
    }

    fun pose(ticks: Long): Int = when ((ticks.coerceAtLeast(0) % 23).toInt()) {
        in 0..7 -> 0
        in 8..15 -> 1
        else -> 2
    }
}
