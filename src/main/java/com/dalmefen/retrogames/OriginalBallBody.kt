/*
 * Steps a ball under gravity of 0.1 per tick. It handles a thin barrier between x -3 and 3 below y
 * -140, ground bounces at y -200, and the conditions that request state 3. serve chooses a launch
 * velocity by trial, using landingX to predict parabolic crossings and serveAccepted to filter
 * them.
 */
package com.dalmefen.retrogames

import kotlin.math.sqrt

/** Ball movement and death decisions. */
class OriginalBallBody(val kind: Int) {
    var x = 100f; var y = 150f; var vx = 0f; var vy = 0f
    var previousX = x; var previousY = y
    var state = 2
    var requestedState = -1
    var deathTicks = 0
    var bounces = 0
    var attacked = false
    var received = false
    var frozen = false
    var bounced = false
    val radius get() = OriginalBallRules.ballRadius(kind)

    fun step() {
        requestedState = -1; bounced = false
        if (frozen) return
        // Taken before gravity is applied, so a ball lying on the ground with vy 0 still counts as
        // touching it this tick.
        val previousGround = y - radius <= -200f && vy <= 0
        vy -= 0.1f
        if (y - radius < -140f) {
            if (x + radius > -3f && previousX + radius <= -3f) {
                vx *= -0.1f; vy *= 0.1f
                x = -3f - radius
            } else if (x - radius < 3f && previousX - radius >= 3f) {
                vx *= -0.1f; vy *= 0.1f
                x = 3f + radius
            } else if (previousY - radius >= -140f &&
                x + radius > -3f && x - radius <= 3f) {
                // A landing on the barrier's top keeps at least 0.5 sideways speed away from the
                // centre; vx 2 at x -1 becomes 0.2, then -0.5.
                vx *= 0.1f; if (kotlin.math.abs(vx) < 0.5f) vx = if (x <= 0f) -0.5f else 0.5f
                vy *= -0.1f; y = -140f + radius
            }
        }
        if (previousGround) {
            // Falls faster than 0.5 rebound at 60 percent, so vy -2 becomes 1.2; slower falls stop
            // dead, and only a rebound inside x ±640 sets bounced.
            val audible = vy < -0.5f; vy = if (audible) vy * -0.6f else 0f
            vx *= 0.6f; y = -200f + radius
            bounces++; bounced = audible && x > -640f && x < 640f
        }
        if (state == 2 &&
            (x < -640f || x > 640f || received && !attacked && x > 40f ||
                previousGround && x < 0f || bounces >= 3)) {
            requestedState = 3; deathTicks = 60
        }
        previousX = x; previousY = y; x += vx; y += vy
    }

    /**
     * Keeps -6, 1 unless one of up to 100 random candidates passes serveAccepted; the first one
     * that passes is used.
     */
    fun serve(random: JumpRandom) {
        vx = -6f; vy = 1f
        repeat(100) {
            val serveX = (-4.0 + random.fraction() * 2.0).toFloat()
            val serveY = (2.0 + random.fraction() * 0.5).toFloat()
            if (serveAccepted(serveX, serveY)) {
                vx = serveX; vy = serveY
                return
            }
        }
    }

    /**
     * Solves y + vy·t - 0.05·t² = targetY for the later root. A negative discriminant collapses to
     * the apex time, and a non-positive time gives null.
     */
    private fun landingX(velocityX: Float, velocityY: Float, targetY: Float): Float? {
        val drop = 2f * (targetY - y); val root = (velocityY.toDouble() * velocityY + drop * -0.1f).toFloat()
        val time = (-velocityY - if (root > 0f) sqrt(root) else 0f) / -0.1f
        return if (time <= 0f) null else (velocityX.toDouble() * time + x).toFloat()
    }

    /**
     * Accepts only a path that is a radius left of the barrier when it falls to the barrier top
     * plus one diameter, and that reaches the ground no further left than one diameter inside x
     * -640.
     */
    internal fun serveAccepted(velocityX: Float, velocityY: Float): Boolean {
        val machineCrossing = landingX(velocityX, velocityY, -140f + 2f * radius) ?: return false
        if (machineCrossing > -3f - radius) return false
        val groundCrossing = landingX(velocityX, velocityY, -200f)
        return groundCrossing != null && groundCrossing >= 2f * radius - 640f
    }
}
