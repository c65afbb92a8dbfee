/*
 * Moves each axis toward its target by a time-based exponential blend. Call sample once per frame,
 * and call reset to forget the last time.
 */
package com.dalmefen.retrogames

import kotlin.math.exp

/**
 * Exponential smoothing of a two-axis input; the returned values are clamped to [-1, 1].
 */
class MotionFilter(private val timeConstant: Float = 0.025f) {
    var x = 0f; private set
    var y = 0f; private set
    private var previous: Double? = null

    fun reset() { x = 0f; y = 0f; previous = null }

    fun sample(targetX: Float, targetY: Float, seconds: Double): Pair<Float, Float> {
        val last = previous
        previous = seconds
        // The first sample assumes 1/60 s, which gives a blend of about 0.49; backward time counts
        // as 0 and gaps are capped at 0.1 s.
        val dt = if (last == null) 1f / 60f else (seconds - last).toFloat().coerceIn(0f, 0.1f)
        val blend = 1f - exp(-dt / timeConstant)
        x += (targetX - x) * blend
        y += (targetY - y) * blend
        return x.coerceIn(-1f, 1f) to y.coerceIn(-1f, 1f)
    }
}
