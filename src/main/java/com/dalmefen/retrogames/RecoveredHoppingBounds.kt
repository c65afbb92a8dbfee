/*
 * Keeps a robot body and a squid body inside the play area, working on immutable Body copies.
 * constrain first runs the squid through slope against a right-hand sloped wall and its mirror on
 * the left. It then clamps the robot between x -535 and 535 and above y -420, and finally clamps
 * the squid sideways, reversing vx at each side. grounded repeats the robot's floor test.
 */
package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

object RecoveredHoppingBounds {
    /**
     * Uses the same fused floor expression that constrain clamps against, with <= so a body
     * sitting exactly at -420 still counts as grounded.
     */
    fun grounded(bot: Body): Boolean =
        RecoveredRaidersMath.fused(bot.scale * 85f, -0.5f, bot.y) <= -420f

    fun constrain(bot: Body, squid: Body, gold: Boolean): Pair<Body, Body> {
        var nextSquid = squid
        // Gold squids are tested with a 120 by 100 box instead of 85 by 70, the same sizes the
        // coin code uses for the squid shape.
        val width = if (gold) 120f else 85f
        val height = if (gold) 100f else 70f
        // Right wall from (465, 150) down to (525, -75), tested with the point built from +0.5 on
        // both axes.
        nextSquid = slope(
            nextSquid,
            RecoveredRaidersMath.fused(nextSquid.scale * width, 0.5f, nextSquid.x),
            RecoveredRaidersMath.fused(nextSquid.scale * height, 0.5f, nextSquid.y),
            465f,
            150f,
            525f,
            -75f
        )
        // Mirror of the right wall, tested with the -0.5 horizontal offset instead.
        nextSquid = slope(
            nextSquid,
            RecoveredRaidersMath.fused(nextSquid.scale * width, -0.5f, nextSquid.x),
            RecoveredRaidersMath.fused(nextSquid.scale * height, 0.5f, nextSquid.y),
            -465f,
            150f,
            -525f,
            -75f
        )

        var nextBot = bot
        val botWidth = 160f * nextBot.scale
        if (RecoveredRaidersMath.fused(botWidth, -0.5f, nextBot.x) < -535f) {
            nextBot = nextBot.copy(x = RecoveredRaidersMath.fused(botWidth, 0.5f, -535f))
        }
        if (535f < RecoveredRaidersMath.fused(botWidth, 0.5f, nextBot.x)) {
            nextBot = nextBot.copy(x = RecoveredRaidersMath.fused(botWidth, -0.5f, 535f))
        }
        if (RecoveredRaidersMath.fused(nextBot.scale * 85f, -0.5f, nextBot.y) < -420f) {
            nextBot = nextBot.copy(y = RecoveredRaidersMath.fused(nextBot.scale * 85f, 0.5f, -420f))
        }

        // Once the squid reaches y 150, the height of the wall tops, its side limit shrinks from
        // 545 to 485; this test always uses width 120, even for non-gold squids.
        val elevated = 150f <= RecoveredRaidersMath.fused(nextSquid.scale * 120f, 0.5f, nextSquid.y)
        val limit = if (elevated) 485f else 545f
        val squidWidth = nextSquid.scale * 120f
        if (RecoveredRaidersMath.fused(squidWidth, -0.5f, nextSquid.x) < -limit) {
            // Each side hit reflects vx and places the squid back against the limit.
            nextSquid = nextSquid.copy(x = squidWidth * 0.5f - limit, vx = -nextSquid.vx)
        }
        if (limit < RecoveredRaidersMath.fused(squidWidth, 0.5f, nextSquid.x)) {
            nextSquid = nextSquid.copy(x = RecoveredRaidersMath.fused(squidWidth, -0.5f, limit), vx = -nextSquid.vx)
        }
        return nextBot to nextSquid
    }

    // Pushes the squid back off the sloped wall running from (tx, ty) to (bx, by).
    private fun slope(
        squid: Body,
        px: Float,
        py: Float,
        tx: Float,
        ty: Float,
        bx: Float,
        by: Float
    ): Body {
        // Line through the two wall points; for the right wall slope = (-75 - 150) / (525 - 465) =
        // -3.75, for the left wall +3.75.
        val slope = (by - ty) / (bx - tx)
        val intercept = RecoveredRaidersMath.fused(-tx, slope, ty)
        // Acts only when py lies between the two end heights, in either order, and the line's
        // value at px is not >= py.
        if ((ty <= py && py <= by || py <= ty && by <= py) &&
            !(RecoveredRaidersMath.fused(px, slope, intercept) >= py)
        ) {
            // x where the line reaches height py, shifted by the gap between squid.x and the test
            // point so that point lands on the line.
            val pushX = (py - intercept) / slope + (squid.x - px)
            // normalX takes the sign of slope, so it is negative for the right wall and positive
            // for the left.
            val normalX = (if (slope >= 0f) 1f else -1f) /
                sqrt(RecoveredRaidersMath.fused(abs(slope), abs(slope), 1f))
            return when {
                // A nonzero vx pointing the other way from normalX is reflected.
                squid.vx != 0f && (squid.vx < 0f) != (normalX < 0f) ->
                    squid.copy(x = pushX, vx = -squid.vx)

                squid.vy <= 0f ->
                    squid.copy(x = pushX)

                else -> {
                    // While rising, speed is kept but the horizontal direction is pushed at least
                    // as far toward normalX as normalX itself.
                    val speed = sqrt(RecoveredRaidersMath.fused(squid.vx, squid.vx, squid.vy * squid.vy))
                    // At or below the threshold, inverse is 0, so both direction components become
                    // zero instead of dividing by a near-zero speed.
                    val inverse = if (speed <= Float.fromBits(701287629)) 0f else 1f / speed
                    val directionX = squid.vx * inverse
                    val directionY = squid.vy * inverse
                    val horizontal = if (normalX < 0f) min(normalX, directionX) else max(normalX, directionX)
                    squid.copy(x = pushX, vx = speed * horizontal, vy = speed * directionY)
                }
            }
        }
        return squid
    }

    data class Body(
        val x: Float,
        val y: Float,
        val vx: Float,
        val vy: Float,
        val scale: Float = 1f
    )
}
