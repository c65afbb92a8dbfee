/*
 * Tracks a gold piece's position, step counter and display coordinates. Construction and reset
 * leave it disabled and hidden at counter 0, and spawn enables it at counter 1. After that, each
 * advanceActor call stores the previous position and raises the counter. While the counter is
 * below 3 the piece hops upward; from then on it steps along the unit direction to the target,
 * with a gain that eases from 0 to 35.
 */
package com.dalmefen.retrogames

import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Gold piece that hops up, then accelerates towards a target, with an optional 5-unit display snap.
 */
class RecoveredHoppingGold {
    /** Snaps [value] to a 5-unit grid measured from [origin]. */
    private fun snapped(value: Float, origin: Float): Float = floor((value + origin) / 5f) * 5f - origin

    data class State(
        val x: Float = 0f,
        val y: Float = 0f,
        val oldX: Float = 0f,
        val oldY: Float = 0f,
        val mode: Int = 0,
        val counter: Int = 0,
        val enabled: Boolean = false,
        val visible: Boolean = false,
        val displayX: Float = 0f,
        val displayY: Float = 0f,
        val scaleX: Float = 1f,
        val scaleY: Float = 1f,
    )

    var state = State()
    val clock = RecoveredHoppingAnimation.Clock(31, true)

    init { reset() }

    fun reset(initialX: Float = 0f, initialY: Float = 0f) {
        // Display coordinates snap to a 5-unit grid offset by 640 and 480, so an initialX of 12
        // displays as floor(652/5)*5-640 = 10.
        state = state.copy(
            x = initialX,
            y = initialY,
            mode = 0,
            counter = 0,
            enabled = false,
            visible = false,
            displayX = snapped(initialX, 640f),
            displayY = snapped(initialY, 480f),
            scaleX = 1f,
            scaleY = 1f,
        )
        clock.apply { frame = 0f; speed = 1f; flags = 0x0800; loopByte = 1 }
    }

    fun spawn(x: Float, y: Float) {
        state = state.copy(
            x = x,
            y = y,
            mode = 3,
            counter = 1,
            enabled = true,
            visible = true,
            displayX = snapped(x, 640f),
            displayY = snapped(y, 480f),
        )
    }

    fun advanceActor(targetX: Float, targetY: Float, snap: Boolean = true) {
        if (!state.enabled) return
        state = state.copy(oldX = state.x, oldY = state.y)
        // The old position is saved before this check, so a piece with counter 0 still reports
        // oldX equal to x.
        if (state.counter < 1) return
        val counter = state.counter + 1
        var x = state.x
        var y = state.y
        if (counter < 3) {
            // Initial upward hop along a circular ease curve.
            val phase = counter / 3f
            // Starting from spawn, only counter 2 reaches this branch: phase 2/3 gives
            // (1-sqrt(8/9))*15, about 0.86 units upward.
            y -= (1f - sqrt(1f - (phase - 1f) * (phase - 1f))) * 15f
            x += 0f
        } else {
            var dx = targetX - x
            var dy = targetY - y
            var length = sqrt(RecoveredRaidersMath.fused(dx, dx, dy * dy))
            // A near-zero distance gives a zero direction, so the piece stays put instead of
            // dividing by a tiny length.
            if (length <= Float.fromBits(0x29CC_CCCD)) {
                dx = 0f
                dy = 0f
            } else {
                // Rescale before normalizing when the squared length overflowed.
                if (length == Float.POSITIVE_INFINITY) {
                    dx *= Float.fromBits(0x1F35_04F4)
                    dy *= Float.fromBits(0x1F35_04F4)
                    length = sqrt(RecoveredRaidersMath.fused(dx, dx, dy * dy))
                }
                dx *= 1f / length
                dy *= 1f / length
            }
            // At counter 13 the phase is 0.5, so the gain is (1-sqrt(0.75))*35, about 4.7. The
            // gain stays at 35 from counter 23 onward.
            val phase = min(1f, (counter - 3) / 20f)
            val gain = (1f - sqrt(1f - phase * phase)) * 35f
            x += dx * gain
            y += dy * gain
        }
        state = state.copy(
            x = x,
            y = y,
            counter = counter,
            displayX = if (snap) snapped(x, 640f) else x,
            displayY = if (snap) snapped(y, 480f) else y,
        )
    }
}
