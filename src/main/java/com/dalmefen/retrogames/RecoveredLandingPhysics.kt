/*
 * Advances a lander Body by one step and resolves its collisions with rectangles given by centre
 * and size, treating the lander as a circle of RADIUS. Body is immutable, so flight, contact and
 * terrain each return a new copy and leave the input unchanged. flight applies jets, gravity,
 * linear drag and spin damping. overlaps tests the circle against a rectangle. contact resolves a
 * single rectangle, with optional softening. terrain uses Contacts to push the body out of each
 * rectangle in sequence and then reflects its velocity once, off the combined normal.
 */
package com.dalmefen.retrogames

import kotlin.math.cos
import kotlin.math.sin

/** Rigid-body physics for the lander: thrust, gravity, drag and rectangle contacts. */
object RecoveredLandingPhysics {
    const val RADIUS = 37.5f
    val INERTIA = Float.fromBits(1137897473)
    val TWO_PI = Float.fromBits(1086918619)

    data class Body(val x: Float, val y: Float, val vx: Float, val vy: Float, val angle: Float, val omega: Float, val counter: Int = 0)
    data class Rect(val x: Float, val y: Float, val width: Float, val height: Float)

    /**
     * sine and cosine default to values from body.angle; a caller passing its own must keep them
     * consistent with that angle.
     */
    fun flight(
        body: Body,
        left: Boolean,
        right: Boolean,
        delta: Float = 1f,
        sine: Float = sin(body.angle),
        cosine: Float = cos(body.angle),
    ): Body {
        var vx = body.vx
        var vy = body.vy
        var omega = body.omega
        // forwardX/forwardY are the thrust (0, 2.5) rotated to the body's angle; each jet adds it and the matching torque.
        val forwardX = RecoveredRaidersMath.fused(cosine, 0f, -2.5f * sine)
        val forwardY = RecoveredRaidersMath.fused(sine, 0f, 2.5f * cosine)
        // Direction 1 is the left jet and -1 the right one; the lever arm is 37.5 along the body's
        // rotated x axis. The torque is the cross product of lever and thrust. With both jets
        // firing the thrust doubles and the two torques cancel, because the levers are opposite.
        fun jet(direction: Float) {
            val leverX = RecoveredRaidersMath.fused(direction * cosine, 37.5f, (-sine) * 0f)
            val leverY = RecoveredRaidersMath.fused(direction * sine, 37.5f, cosine * 0f)
            vx = RecoveredRaidersMath.fused(forwardX * 0.02f, delta, vx)
            vy = RecoveredRaidersMath.fused(forwardY * 0.02f, delta, vy)
            omega = RecoveredRaidersMath.fused(RecoveredRaidersMath.fused(leverX, forwardY, -(leverY * forwardX)) / INERTIA * 0.01f, delta, omega)
        }
        if (left) jet(1f)
        if (right) jet(-1f)
        // Gravity is applied after the jets, at -0.035 per unit of delta.
        vy += -0.035f * delta
        // Position uses the velocity after thrust and gravity but before drag, so the drag only
        // affects the next step.
        val nextX = body.x + vx * delta
        val nextY = body.y + vy * delta
        val linear = RecoveredRaidersMath.fused(delta, -0.01f, 1f)
        vx *= linear; vy *= linear
        // Angular damping is lightest while the counter runs and strongest with no jet firing.
        val spin = when {
            body.counter > 0 -> RecoveredRaidersMath.fused(-0.014f, delta, 1f)
            left || right -> RecoveredRaidersMath.fused(-0.02f, delta, 1f)
            else -> RecoveredRaidersMath.fused(-0.05f, delta, 1f)
        }
        omega *= spin
        // Kotlin's % keeps the sign of the dividend, so a negative angle stays negative after
        // wrapping.
        val nextAngle = RecoveredRaidersMath.fused(omega, delta, body.angle) % TWO_PI
        // The counter drops by one per call and stays at 0 once there; for example, 3 becomes 2.
        return Body(nextX, nextY, vx, vy, nextAngle, omega, (body.counter.coerceAtLeast(1)) - 1)
    }

    fun overlaps(body: Body, rect: Rect): Boolean {
        // Clamping the centre to the rectangle gives its nearest point, and a centre inside the
        // rectangle yields distance 0.
        val nearestX = body.x.coerceIn(rect.x - rect.width * 0.5f, rect.x + rect.width * 0.5f)
        val nearestY = body.y.coerceIn(rect.y - rect.height * 0.5f, rect.y + rect.height * 0.5f)
        val dx = body.x - nearestX; val dy = body.y - nearestY
        return RecoveredRaidersMath.fused(dx, dx, dy * dy) <= RADIUS * RADIUS
    }

    fun contact(body: Body, rect: Rect, soft: Boolean): Body {
        val nearestX = body.x.coerceIn(rect.x - rect.width * 0.5f, rect.x + rect.width * 0.5f)
        val nearestY = body.y.coerceIn(rect.y - rect.height * 0.5f, rect.y + rect.height * 0.5f)
        val dx = body.x - nearestX; val dy = body.y - nearestY
        val distance = kotlin.math.sqrt(RecoveredRaidersMath.fused(dx, dx, dy * dy))
        // A centre inside the rectangle (distance 0) or a circle not touching it returns the body
        // unchanged.
        if (distance <= 0f || distance >= RADIUS) return body
        val inv = if (distance <= 9.094947E-14f) 0f else 1f / distance
        var normalX = dx * inv; var normalY = dy * inv
        // The body is pushed out along the normal until its distance from the rectangle is exactly
        // RADIUS.
        val px = body.x + normalX * (RADIUS - distance); val py = body.y + normalY * (RADIUS - distance)
        val normal = RecoveredRaidersMath.fused(body.vx, normalX, body.vy * normalY)
        // When the body is moving away or sliding along the surface, only its position is
        // corrected.
        if (normal >= 0f) return body.copy(x = px, y = py)
        normalX *= normal; normalY *= normal
        // The velocity is reflected as v − 2(v·n)n. For example, v = (0, -2) against n = (0, 1)
        // gives a dot product of -2 and a result of (0, 2).
        var vx = body.vx - (normalX + normalX); var vy = body.vy - (normalY + normalY)
        var omega = body.omega
        if (soft) {
            if (rect.x - rect.width * 0.5f < px) { vx *= 0.9f; vy *= 0.6f }
            // After softening, components no larger than 1.1920929E-7 are zeroed, so a resting
            // body really stops.
            if (kotlin.math.abs(vx) <= 1.1920929E-7f) vx = 0f
            if (kotlin.math.abs(vy) <= 1.1920929E-7f) vy = 0f
            omega *= 0.9f
        }
        return body.copy(x = px, y = py, vx = vx, vy = vy, omega = omega)
    }

    /** Pushes the body out of each rectangle in turn, then reflects its velocity off the summed contact normal. */
    fun terrain(body: Body, rectangles: List<Rect>): Body {
        val scene = Contacts(body)
        for (rect in rectangles) {
            scene.wall(rect)
        }
        return scene.finish()
    }

    /** Accumulates wall contacts: each one moves the body out of the rectangle and adds its normal. */
    class Contacts(var body: Body) {
        /**
         * These fields hold the running sum of unit contact normals and how many walls touched.
         */
        private var normalX = 0f; private var normalY = 0f; private var contacts = 0
        fun wall(rect: Rect) {
            val current = body
            val nearestX = current.x.coerceIn(rect.x - rect.width * 0.5f, rect.x + rect.width * 0.5f)
            val nearestY = current.y.coerceIn(rect.y - rect.height * 0.5f, rect.y + rect.height * 0.5f)
            val dx = current.x - nearestX; val dy = current.y - nearestY
            val distance = kotlin.math.sqrt(RecoveredRaidersMath.fused(dx, dx, dy * dy))
            if (distance <= 0f || distance >= RADIUS) return
            val inv = if (distance <= 9.094947E-14f) 0f else 1f / distance
            val ndx = dx * inv; val ndy = dy * inv
            // Later walls test the already moved body, so the order of the rectangles changes the
            // result.
            body = body.copy(x = ndx * (RADIUS - distance) + current.x, y = ndy * (RADIUS - distance) + current.y)
            normalX += ndx; normalY += ndy; contacts++
        }
        fun finish(): Body {
            var vx = body.vx; var vy = body.vy
            if (contacts > 0) {
                val length = kotlin.math.sqrt(RecoveredRaidersMath.fused(normalX, normalX, normalY * normalY))
                // Opposite normals cancel to near zero length, which makes inv 0 and skips any
                // reflection.
                val inv = if (length <= 9.094947E-14f) 0f else 1f / length
                val dx = normalX * inv; val dy = normalY * inv
                val normal = RecoveredRaidersMath.fused(vx, dx, vy * dy)
                // Velocity is reflected only when moving into the averaged normal. For example,
                // touching a floor and a wall sums (1,0) and (0,1) into the normal (0.707, 0.707).
                if (normal < 0f) { vx -= dx * normal + dx * normal; vy -= dy * normal + dy * normal }
            }
            return body.copy(vx = vx, vy = vy)
        }
    }
}
