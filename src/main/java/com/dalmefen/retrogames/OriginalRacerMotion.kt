/*
 * Simulates one racer's velocity, facing and drift charge, one tick at a time. Each tick turns the
 * unit facing vector, splits the velocity into its component along the facing and a lateral
 * remainder, then either releases stored drift charge or applies per-component friction before
 * clamping to the top speed. Velocity is kept with Y flipped relative to the Y-down space used by
 * positions and contact code, so setSourceVelocity and wallContactDisplacement negate Y on entry
 * and exit.
 */
package com.dalmefen.retrogames

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

internal class OriginalRacerMotion {
    var vx = 0f
        private set

    var vy = 0f
        private set

    var facingX = 0f
        private set

    var facingY = -1f
        private set

    var charge = 0
        private set

    var spriteFrame = 0
        private set

    val speed: Float
        get() = OriginalRacerMath.length(vx, vy)

    val heading: Float
        get() = atan2(facingY, facingX)

    fun reset(initialHeading: Float) {
        vx = 0f; vy = 0f
        facingX = cos(initialHeading); facingY = sin(initialHeading)
        charge = 0; spriteFrame = 0
    }

    fun resetSourceGrid() {
        vx = 0f; vy = 0f
        // Grid start: stationary and facing straight up.
        facingX = 0f; facingY = -1f
        charge = 0; spriteFrame = 0
    }

    fun tick(
        turnDirection: Float,
        accelerating: Boolean,
        drifting: Boolean,
        itemType: Int,
        eaten: Int,
        rivalSpeedFactor: Float? = null,
        controlsEnabled: Boolean = true,
    ) {
        // Item type 1 counts as holding accelerate even without input, but only while controls are
        // enabled.
        val accelInput = controlsEnabled && (accelerating || itemType == 1)
        // A rival factor replaces the player formula. For the player, each eaten counts 0.08 and
        // item 1 adds 0.2, with the bonus capped at 0.8; for example, eaten 3 with item 1 gives
        // 1.44, so maxSpeedValue is 14.4.
        val maxSpeed = rivalSpeedFactor
            ?: (1f + min(0.08f * eaten + if (itemType == 1) 0.2f else 0f, 0.8f))
        val maxSpeedValue = maxSpeed * 10f
        // The else branch covers the whole sum, so rivals get a multiplier of 2. The player with
        // no eaten and item 2 gets 0.12 * 3 = 0.36 per tick, or 0.04 * 3 while drifting.
        val accel = (if (drifting) 0.04f else 0.12f) *
            (if (rivalSpeedFactor != null) 2f else 1f + 0.08f * eaten + when (itemType) {
                1 -> 0.2f
                2 -> 2f
                else -> 0f
            })
        val steeringAmount = if (rivalSpeedFactor != null) 2f else 1f + 0.08f * eaten + when (itemType) {
            1 -> 0.2f
            2 -> 2f
            else -> 0f
        }
        val turn = turnDirection * OriginalRacerRules.steeringDegrees(speed, maxSpeedValue, steeringAmount, drifting, accelInput) * 0.017453292f
        val rotated = OriginalRacerMath.rotatedFacing(facingX, facingY, turn)
        facingX = rotated.x; facingY = rotated.y
        // Projects the velocity onto the freshly turned facing, so turning redirects only the
        // forward share while the lateral share stays separate for friction or drift release.
        val dot = vx * facingX + vy * facingY
        var outX = facingX * dot; var outY = facingY * dot
        val latX = vx - outX; val latY = vy - outY
        if (accelInput) { outX += facingX * accel; outY += facingY * accel }
        val outWeight = OriginalRacerMath.length(outX, outY)
        val latWeight = OriginalRacerMath.length(latX, latY)
        // A stored charge is released on the first tick that accelerates without drifting. The
        // fraction charge/20 sets how much of the total speed is redirected along the facing and
        // how much lateral motion is removed; a full charge of 20 points all speed forward and
        // drops the lateral part.
        if (!drifting && accelInput && charge > 0) {
            val fraction = charge / 20f
            val speedOnAxis = max(speed * fraction, if (facingX * outX + facingY * outY > 0f) outWeight else 0f)
            vx = facingX * speedOnAxis + (1f - fraction) * latX
            vy = facingY * speedOnAxis + (1f - fraction) * latY
            charge = 0
        } else {
            // Friction subtracts a fixed amount from each component's length and clamps at zero.
            // Components shorter than 0.001 are zeroed outright, which avoids dividing by a
            // near-zero length.
            val outFriction = if (accelInput) 0f else if (drifting) 0.02f else 0.1f
            val latFriction = if (drifting) 0.02f else 0.5f
            val outScale = if (outWeight > 0.001f) max(outWeight - outFriction, 0f) / outWeight else 0f
            val latScale = if (latWeight > 0.001f) max(latWeight - latFriction, 0f) / latWeight else 0f
            vx = outScale * outX + latScale * latX
            vy = outScale * outY + latScale * latY
        }
        val finalSpeed = speed
        // Rescales both components by the same ratio, so direction is kept while speed is capped.
        if (finalSpeed > maxSpeedValue) { vx *= maxSpeedValue / finalSpeed; vy *= maxSpeedValue / finalSpeed }
        // The charge update runs after the release branch, so a released charge already reset to 0
        // stays at 0 on that tick.
        charge = OriginalRacerRules.driftCharge(charge, drifting)
        spriteFrame = OriginalRacerRules.spriteFrame(charge, spriteFrame)
    }

    /**
     * Uses the push-out direction as the wall normal. The normal share of velocity is reversed at
     * 0.7 strength with at least 2 units along the normal, and the tangential share keeps 0.9; for
     * example, vx -5 against normal (1, 0) becomes 3.5. A zero push leaves velocity unchanged.
     */
    fun wallContactDisplacement(dx: Float, dy: Float) {
        // The reflection runs in Y-down space, so the Y components are flipped on the way in and out.
        val sourceDisplacementY = -dy
        val sourceVelocityY = -vy
        val lengthSquared = OriginalRacerMath.squared(dx, sourceDisplacementY)
        if (lengthSquared <= 0f) return
        val inverse = OriginalRacerMath.inverseLength(lengthSquared)
        val nx = dx * inverse; val ny = sourceDisplacementY * inverse
        val dot = vx * nx + sourceVelocityY * ny
        val normalX = nx * dot; val normalY = ny * dot
        var moveX = -0.7f * normalX; var moveY = -0.7f * normalY
        val tanX = (vx - normalX) * 0.9f; val tanY = (sourceVelocityY - normalY) * 0.9f
        if (OriginalRacerMath.length(moveX, moveY) < 2f) { moveX = nx * 2f; moveY = ny * 2f }
        vx = moveX + tanX; vy = -(moveY + tanY)
    }

    fun slow(factor: Float) { vx *= factor; vy *= factor }

    fun setSourceVelocity(velocity: RacerVector) { vx = velocity.x; vy = -velocity.y }

    /**
     * Since facing is kept unit length, this sets the speed to exactly 10 along the facing.
     */
    fun jetStart() { vx = facingX * 10f; vy = facingY * 10f }
}
