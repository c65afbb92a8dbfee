/*
 * Steps a player-controlled character one tick at a time from its position, vertical velocity,
 * stick axis and jump button, and returns the new position and velocity. A queued jump is held for
 * a few ticks until the character is grounded. Holding the button just after takeoff greatly
 * reduces gravity for a short time. Y grows downward, with FLOOR as the lowest point.
 */
package com.dalmefen.retrogames

import kotlin.ranges.coerceIn

class RecoveredHoppingBot {

    data class Step(val x: Float, val y: Float, val velocityY: Float)

    var horizontalVelocity = 0f
        private set
    var highJumpFrame = 0
        private set
    private var jumpBuffer = -1

    fun queueJump() { jumpBuffer = 0 }
    fun cancelInput() { jumpBuffer = -1; highJumpFrame = 0 }

    fun tick(x: Float, y: Float, velocityY: Float, axis: Float, jumpHeld: Boolean): Step {
        var velocity = velocityY
        val grounded = y >= FLOOR && velocity >= 0f
        // A queued jump stays valid for four ticks: the counter reaches 1 to 4 on those ticks,
        // then drops at 5.
        if (jumpBuffer >= 0) {
            jumpBuffer += 1
            if (jumpBuffer > 4) jumpBuffer = -1 else if (grounded) {
                velocity = -371.25f
                highJumpFrame = 1
                jumpBuffer = -1
            }
        }
        // highJumpFrame is 2 to 10 during this window, so gravity is reduced for at most nine
        // ticks, ending early if the button is released.
        if (highJumpFrame > 0) {
            highJumpFrame += 1
            if (highJumpFrame > 10 || !jumpHeld) highJumpFrame = 0
        }

        val target = axis.coerceIn(-1f, 1f) * 11.5f
        horizontalVelocity = when {
            // The velocity moves toward the target by at most 6 per tick. For example, from 0 to
            // full right it goes 6, then 11.5.
            horizontalVelocity < target -> minOf(target, horizontalVelocity + 6f)
            horizontalVelocity > target -> maxOf(target, horizontalVelocity - 6f)
            else -> target
        }
        val nextX = (x + horizontalVelocity * X_SCALE).coerceIn(29.53125f, 330.46875f)

        val nextY = minOf(FLOOR, y + velocity / 60f)
        // Full gravity adds 29.25 per tick, and the reduced rate adds 1.4625.
        velocity += (if (highJumpFrame > 0) 0.05f else 1f) * 29.25f
        // Landing clears downward velocity, so the next grounded check passes.
        if (nextY >= FLOOR && velocity >= 0f) velocity = 0f
        return Step(nextX, nextY, velocity)
    }
    companion object {
        const val FLOOR = 312f
        const val X_SCALE = 90f / 320f
        const val Y_SCALE = 120f / 320f
    }
}
