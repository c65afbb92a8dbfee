/*
 * Plays a shrinking back-and-forth offset. start aims a target along (vx, vy) with length
 * 18·vy/maxSpeed, and each advance moves the current offset toward it, passing every move to
 * translate so the caller can shift its view. On each arrival the target flips to the opposite
 * side at a shorter length until it is cleared.
 */
package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.sqrt

class RecoveredMiningCamera {
    var targetX = 0f
    var targetY = 0f
    var currentX = 0f
    var currentY = 0f
    var counter = 0

    private fun length(x: Float, y: Float): Float =
        sqrt(RecoveredRaidersMath.fused(x, x, y * y))

    private fun normal(x: Float, y: Float): Pair<Float, Float> {
        var unitX = x
        var unitY = y
        var magnitude = length(unitX, unitY)
        // Vectors this short are treated as zero
        if (magnitude <= Float.fromBits(701287629)) return 0f to 0f
        if (magnitude == Float.POSITIVE_INFINITY) {
            // Scale down before measuring again to avoid overflow
            unitX *= Float.fromBits(523568372)
            unitY *= Float.fromBits(523568372)
            magnitude = length(unitX, unitY)
        }
        val inverse = 1f / magnitude
        return unitX * inverse to unitY * inverse
    }

    fun start(vx: Float, vy: Float, maxSpeed: Float) {
        val magnitude = 18f * vy / maxSpeed
        val unit = normal(vx, vy)
        targetX = unit.first * magnitude
        targetY = unit.second * magnitude
        currentX = 0f
        currentY = 0f
        counter = 0
    }

    fun advance(translate: (Float, Float) -> Unit) {
        // Idle once both the target and the offset are zero.
        if (targetX == 0f && targetY == 0f && currentX == 0f && currentY == 0f) return
        val deltaX = targetX - currentX
        val deltaY = targetY - currentY
        var unit = normal(deltaX, deltaY)
        // A step is half the target length, so a fresh target (0, 18) is reached by moving 9 and
        // then 9.
        var step = length(targetX, targetY) / 2f
        val distance = length(deltaX, deltaY)
        if (step == 0f) step = distance
        if (distance <= step) {
            step = distance
            // Arrival k reverses the target at (10 − k)/10 of its length, compounding: 18, then
            // −16.2, then 12.96; the tenth arrival clears it. This call's move still uses the old
            // direction and lands exactly on the old target.
            if (++counter < 10) {
                val magnitude = length(targetX, targetY)
                val reverse = normal(-targetX, -targetY)
                val factor = (10 - counter) / 10f
                targetX = reverse.first * magnitude * factor
                targetY = reverse.second * magnitude * factor
            } else {
                targetX = 0f
                targetY = 0f
            }
        }
        val moveX = unit.first * step
        val moveY = unit.second * step
        currentX += moveX
        currentY += moveY
        translate(moveX, moveY)
        // Snap back to the origin once the offset is negligible
        if (abs(currentX) <= Float.fromBits(872415232) && abs(currentY) <= Float.fromBits(872415232)) {
            translate(-currentX, -currentY)
            currentX = 0f
            currentY = 0f
        }
    }
}
