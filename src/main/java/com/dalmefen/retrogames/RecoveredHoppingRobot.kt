/*
 * Advances a hopping robot by one frame and returns a new State. A hit-stop counter can freeze the
 * step first. When enabled, the step handles buffered jumps, a held high jump and horizontal
 * acceleration. It then moves the position and applies gravity, and sets vertical speed to zero
 * once RecoveredHoppingBounds reports ground. onBeforeIntegrate may replace the state that sets
 * the gold flag and seeds the result.
 */
package com.dalmefen.retrogames

import kotlin.math.absoluteValue
import kotlin.math.max

/** Hopping Robot movement step. */
object RecoveredHoppingRobot {
    data class State(
        val x: Float = -300f,
        val y: Float = -390f,
        val vx: Float = 0f,
        val vy: Float = 0f,
        val highJumpCounter: Int = 0,
        val jumpBuffer: Int = -1,
        val hitStopCounter: Int = -1,
        val gold: Boolean = false,
        val enabled: Boolean = true,
    )

    fun update(
        s: State,
        axis: Float,
        heldMask: Int,
        pressed: Boolean,
        onJump: (() -> Unit)? = null,
        onBeforeIntegrate: ((State) -> State)? = null,
    ): State {
        // Hit stop freezes the robot for one frame, then movement resumes in the same step.
        var hitStop = s.hitStopCounter
        if (hitStop >= 0) { hitStop++; if (hitStop <= 1) return s.copy(hitStopCounter = hitStop); hitStop = -1 }

        var highJump = s.highJumpCounter
        var jumpBuffer = s.jumpBuffer
        var vx = s.vx
        var vy = s.vy

        fun grounded(x: Float, y: Float): Boolean = RecoveredHoppingBounds.grounded(
            RecoveredHoppingBounds.Body(x, y, vx, vy, if (s.gold) 1.4f else 1f),
        )
        fun jump() { vy = if (s.gold) 20f else 16.5f; highJump = 1; jumpBuffer = -1; onJump?.invoke() }

        if (s.enabled) {
            // A press in the air stores 0 here. The next four frames count 1 to 4 and each checks
            // for ground, so landing within them still jumps. At 5 the press is dropped.
            if (jumpBuffer >= 0) { jumpBuffer++; if (jumpBuffer > 4) jumpBuffer = -1 else if (grounded(s.x, s.y)) jump() }
            if (pressed) if (grounded(s.x, s.y)) jump() else jumpBuffer = 0
            // Held bits 0 or 1 keep the high jump for at most ten frames. Meanwhile gravity drops
            // to 5 percent, so 1.3 becomes 0.065.
            if (highJump > 0) { highJump++; if (highJump > 10 || heldMask and 3 == 0) highJump = 0 }

            val speed = if (s.gold) 15f else 11.5f
            val dir = when {
                heldMask and (1 shl 18) != 0 -> -1f
                heldMask and (1 shl 19) != 0 -> 1f
                else -> axis
            }

            // Input at or below float epsilon counts as none. Axis 0.5 gives a normal target of
            // 5.75.
            val target = if (dir.absoluteValue > 1.1920929E-7f) dir.absoluteValue * speed else 0f
            val accel = if (target == 0f) 0f else if (dir < 0f) -6f else 6f
            // Below target, speed gains 6 and is clamped. Above target, it loses 6 but not past
            // target, keeping its sign: vx 20 with target 11.5 gives 14.
            vx = if (vx.absoluteValue <= target) (vx + accel).coerceIn(-target, target) else
                max(target, vx.absoluteValue - 6f).let { if (vx < 0f) -it else it }
        }

        val integrated = s.copy(vx = vx, vy = vy, highJumpCounter = highJump, jumpBuffer = jumpBuffer)
        val physics = onBeforeIntegrate?.invoke(integrated) ?: s
        /**
         * Position moves by the velocity from before gravity.
         */
        var nx = s.x + vx
        var ny = s.y + vy
        var gravity = if (physics.gold) 1.6f else 1.3f
        if (highJump > 0) gravity *= 0.05f
        vy -= gravity
        if (RecoveredHoppingBounds.grounded(RecoveredHoppingBounds.Body(nx, ny, vx, vy, if (physics.gold) 1.4f else 1f))) vy = 0f

        return physics.copy(x = nx, y = ny, vx = vx, vy = vy, highJumpCounter = highJump, jumpBuffer = jumpBuffer, hitStopCounter = hitStop)
    }
}
