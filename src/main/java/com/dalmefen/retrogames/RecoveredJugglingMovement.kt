/*
 * Advances horizontal movement by one frame: input sets a target speed of up to ±14.2, which
 * replaces velocity unless a slide is running. A dash starts a ±33 slide that loses 1.5 per frame,
 * and the returned fields feed the next call.
 */
package com.dalmefen.retrogames

import kotlin.math.abs

internal object RecoveredJugglingMovement {
    internal data class Step(
        val x: Float,
        val velocity: Float,
        val sliding: Boolean,
        val dashStarted: Boolean,
        val facingLeft: Boolean,
    )

    private fun direction(value: Float) = if (value < 0f) -1f else 1f

    fun step(
        x: Float,
        velocity: Float,
        sliding: Boolean,
        facingLeft: Boolean,
        axis: Float,
        dash: Boolean,
        digitalLeft: Boolean = false,
        digitalRight: Boolean = false,
    ): Step {
        var facing = facingLeft
        var vx = velocity
        var slide = sliding
        // Digital left beats right, and both beat the axis; a zero axis gives target 0 and keeps
        // the old facing.
        val target = when {
            digitalLeft -> {
                facing = true
                -14.2f
            }
            digitalRight -> {
                facing = false
                14.2f
            }
            axis == 0f -> axis * 14.2f
            else -> {
                facing = axis < 0f
                axis * 14.2f
            }
        }
        val moving = target != 0f
        if (!slide) {
            vx = target
        } else if (moving) {
            // Steering the same way as a slide ends it once speed has decayed to the target, while
            // steering against it brakes by 1.7 per frame.
            if (direction(target) == direction(vx)) {
                if (abs(vx) <= abs(target)) {
                    vx = target
                    slide = false
                }
            } else vx += if (vx < 0f) 1.7f else -1.7f
        }
        val started = moving && !slide && dash
        if (started) {
            vx = if (facing) -33f else 33f
            slide = true
        }
        // Position uses the velocity before slide friction, so a dash frame moves the full 33.
        val moved = x + vx
        if (slide) {
            val old = vx
            vx += if (old < 0f) 1.5f else -1.5f
            if (direction(vx) != direction(old)) {
                vx = 0f
                slide = false
            }
        }
        return Step(moved, vx, slide, started, facing)
    }
}
