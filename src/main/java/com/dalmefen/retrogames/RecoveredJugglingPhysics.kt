/*
 * Supplies the jelly numbers: slot types, apex heights, spawn points, throw-back velocities,
 * release gating and grid snapping. returnedWithOffset turns a catch position into a throw into
 * the other half, and permitsRelease holds a waiting jelly back until another jelly's flight
 * allows it.
 */
package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.floor

object RecoveredJugglingPhysics {
    const val ROBOT_Y = -377.5f
    const val IKA_Y = -390f
    const val GROUND = -420f
    const val INITIAL_GRAVITY = 0.14897959f

    private val types = intArrayOf(0, 1, 2, 0, 1, 3, 0)
    fun type(slot: Int): Int = types[slot.coerceIn(0, types.lastIndex)]

    private val heights = floatArrayOf(750f, 500f, 625f, 625f)

    fun height(type: Int): Float = heights[type]

    /** Launch point for a jelly; x fans out from the side-specific base by the same-side queue. */
    fun spawn(left: Boolean, sameSideWaiting: Int, first: Boolean): Spawn {
        // Queue positions alternate around the base, so waiting 0, 1, 2, 3, 4 give columns 0, -1,
        // 1, -2, 2, each scaled by 120px and mirrored for the right side.
        val column = if (sameSideWaiting == 0) 0
        else ((sameSideWaiting - 1).let { if (it and 1 == 0) -1 else 1 } * ((sameSideWaiting - 1 ushr 1) + 1))
        val x = (if (left) -320f else 320f) + (if (left) 1f else -1f) * 120f * column
        return Spawn(x, 310f, INITIAL_GRAVITY, if (first) 0 else 140)
    }

    private val rotateSpeed = floatArrayOf(1f, 0.6f, 0.6f, 0.55f)
    private val rotateDecay = floatArrayOf(0.9995f, 0.997f, 0.999f, 0.998f)

    fun spinDecay(type: Int): Float = rotateDecay[type]

    fun returned(x: Float, y: Float, type: Int, unitRandom: Float): Return =
        returnedWithOffset(x, y, type, unitRandom * 400f - 200f)

    fun returnedWithOffset(x: Float, y: Float, type: Int, offset: Float): Return {
        val sign = if (x < 0f) 1 else -1
        // Aims across the centre by 640 plus offset, clamped inside the opposite half; for example
        // x=-300 with offset 0 gives 340.
        val targetX = (x + (if (x < 0f) 640f else -640f) + offset)
            .coerceIn(if (x < 0f) 130f else -510f, if (x < 0f) 510f else -130f)
        val dx = targetX - x
        // With gravity 2vy/140, the continuous arc peaks at height(type) above GROUND at frame 70
        // and comes back to y at frame 140, when dx is covered.
        val vy = (height(type) - (y - GROUND)) * 4f / 140f
        val vx = dx / 140f
        return Return(vx, vy, (vy + vy) / 140f, rotateSpeed[type] * abs(dx) / 640f * sign)
    }

    fun permitsRelease(waitX: Float, wait: Int, delay: Int, otherX: Float, otherY: Float, otherVx: Float, otherType: Int): Boolean {
        if (wait > 450) return true
        val side = if (waitX < 0f) -1 else 1
        val otherDir = if (otherVx < 0f) -1 else 1
        if (otherDir != side && !(otherVx == 0f && otherX.let { if (it < 0f) -1 else 1 } == side)) return true
        // The required fraction of the other jelly's apex rises from 0.85 to 1 over 270 frames
        // after delay+180; for example, 135 frames in gives 0.925.
        val progress = (wait - delay - 180).coerceAtLeast(0) / 270f
        val apexFraction = 0.85f + 0.14999998f * progress
        return apexFraction * height(otherType) >= otherY - GROUND
    }

    /** Snaps a position to the 5px display grid, shifted half a cell for odd body sizes. */
    fun displayPosition(x: Float, y: Float, bodyWidth: Float, bodyHeight: Float): Pair<Float, Float> {
        val ux = floor((x + 640f) / 5f) * 5f - 640f + if (bodyWidth.toInt() and 1 != 0) 2.5f else 0f
        val uy = floor((y + 480f) / 5f) * 5f - 480f + if (bodyHeight.toInt() and 1 == 0) 0f else 2.5f
        return ux to uy
    }

    data class Spawn(val x: Float, val y: Float, val gravity: Float, val delay: Int)
    data class Return(val vx: Float, val vy: Float, val gravity: Float, val spinSpeed: Float)
}
