/*
 * Provides a single-rounded multiply-add plus per-step updates for a ball under gravity and for a
 * clamped, wrapping or bouncing animation frame.
 */
package com.dalmefen.retrogames

import kotlin.math.abs

object RecoveredRaidersMath {
    data class BallStep(val x: Float, val y: Float, val velocityX: Float, val velocityY: Float, val wait: Int)
    data class AnimationStep(val frame: Float, val speed: Float)
    fun fused(a: Float, b: Float, c: Float): Float {
        val p = a.toDouble() * b; val s = p + c.toDouble(); val am = s - p; var err = p - (s - am) + (c.toDouble() - am)
        var result = s.toFloat()
        /**
         * p is exact in double and err is the remainder s lost; when s lies midway between two
         * floats, err picks the side the true sum rounds to.
         */
        if (err > 0 && result.toDouble() < s && abs(result) <= Float.MAX_VALUE && s == (result.toDouble() + Math.nextUp(result)) * .5) result = Math.nextUp(result)
        else if (err < 0 && result.toDouble() > s && abs(result) <= Float.MAX_VALUE && s == (result.toDouble() + Math.nextDown(result)) * .5) result = Math.nextDown(result)
        return result
    }
    fun ballStep(x: Float, y: Float, vx: Float, vy: Float, gravity: Float, speed: Float, mode: Int, wait: Int): BallStep =
        if (mode == 2) BallStep(x, y, vx, vy, wait + 1) else BallStep(x + speed * vx, y + speed * vy, vx, fused(-gravity, speed, vy), wait)
    fun animationStep(frame: Float, speed: Float, delta: Float, duration: Int, mode: Int): AnimationStep {
        if (speed == 0f) return AnimationStep(frame, speed)
        // Mode 0 clamps and stops, 1 wraps, 2 reflects and reverses: frame 38, speed 1, delta 2,
        // duration 39 gives 1 or 38.
        val next = fused(speed, delta, frame); if (speed > 0f && next >= duration) return when (mode) { 0 -> AnimationStep(duration.toFloat(), 0f); 1 -> AnimationStep(next - duration, speed); 2 -> AnimationStep(duration - next + duration, -speed); else -> AnimationStep(next, speed) }
        if (speed < 0f && next <= 0f) return when (mode) { 0 -> AnimationStep(0f, 0f); 1 -> AnimationStep(next + duration, speed); 2 -> AnimationStep(-next, -speed); else -> AnimationStep(next, speed) }
        return AnimationStep(next, speed)
    }
}
