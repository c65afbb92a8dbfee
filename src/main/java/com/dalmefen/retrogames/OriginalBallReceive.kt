/*
 * Distance helpers: the squared length is summed in double, and inverseLength returns its
 * reciprocal square root for normalising.
 */
package com.dalmefen.retrogames

import kotlin.math.sqrt

object OriginalBallReceive {
    fun squared(dx: Float, dy: Float): Float = (dx.toDouble() * dx + dy * dy).toFloat()

    // Inverse square root refined by one Newton-Raphson step
    fun inverseLength(squared: Float): Float {
        // Zero or negative input returns 0 instead of dividing.
        if (squared <= 0f) return 0f
        val estimate = 1.0 / sqrt(squared.toDouble())
        val square = (estimate * estimate).toFloat()
        val half = (0.5 * estimate).toFloat()
        val correction = (3.0 - square.toDouble() * squared).toFloat()
        return correction * half
    }
}
