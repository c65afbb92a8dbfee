/*
 * Resolves what happens when an attacking ball or a released fragment touches a target. Both the
 * ball and the enemies are changed in place, and the result is a BallTargetContact, or null when
 * nothing is hit. contact tests whether the ball and enemy radii overlap, then branches on target
 * kind: urchins respond according to the ball's kind, sunfish release their fragments, and every
 * other kind dies for points. fragmentContact lets any active fragment within 27 units destroy
 * kinds 0 and 1.
 */
package com.dalmefen.retrogames

import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

object OriginalBallInteractions {
    /** Resolves a contact between an attacking ball and a target. */
    fun contact(
        target: OriginalBallEnemy,
        ball: OriginalBallBody,
        targets: List<OriginalBallEnemy>
    ): BallTargetContact? {
        if (!target.active || ball.state == 3 ||
            !ball.attacked || target.kind == OriginalBallRules.FRAGMENT
        ) return null
        val distance = hypot((ball.x - target.x).toDouble(), (ball.y - target.y).toDouble()).toFloat()
        val contactDistance = ball.radius + OriginalBallRules.enemyRadius(target.kind)
        if (distance >= contactDistance) return null

        when (target.kind) {
            OriginalBallRules.URCHIN -> when (ball.kind) {
                // A kind 0 ball loses to an urchin: the ball enters state 3 directly with 60 death
                // ticks, and the urchin survives.
                0 -> {
                    ball.state = 3
                    ball.deathTicks = 60
                    return BallTargetContact(sound = 208)
                }
                1 -> {
                    target.die()
                    // Kind 1 kills the urchin and bounces back at a tenth of its speed, while
                    // other kinds go on at half speed. Both cases end in an empty
                    // BallTargetContact.
                    ball.vx *= -0.1f
                    ball.vy *= -0.1f
                }
                else -> {
                    target.die()
                    ball.vx *= 0.5f
                    ball.vy *= 0.5f
                }
            }
            OriginalBallRules.SUNFISH -> {
                // The sunfish is only deactivated, not killed, so it gets no death flight and
                // awards no points.
                target.active = false
                val speed = hypot(ball.vx.toDouble(), ball.vy.toDouble()).toFloat()
                val baseX = if (speed == 0f) 1f else ball.vx / speed
                val baseY = if (speed == 0f) 0f else ball.vy / speed
                // Fragments fan out around the ball's direction, 30 degrees apart.
                targets.filter { it.kind == OriginalBallRules.FRAGMENT && it.parent == target.id }
                    .forEachIndexed { index, fragment ->
                        val angle = 0.017453292f * (45f - index * 30f)
                        // Fragments start at the sunfish with speed 8, turned from the ball's
                        // direction by 45, 15, -15 degrees in list order. A motionless ball counts
                        // as moving along +x, giving the first fragment about 5.66, 5.66.
                        fragment.x = target.x
                        fragment.y = target.y
                        fragment.active = true
                        fragment.vx = (cos(angle) * baseX - sin(angle) * baseY) * 8f
                        fragment.vy = (sin(angle) * baseX + cos(angle) * baseY) * 8f
                    }
            }
            else -> {
                target.die()
                return BallTargetContact(OriginalBallRules.points(target.kind))
            }
        }
        return BallTargetContact()
    }

    /** Destroys an active normal target that an active fragment touches. */
    fun fragmentContact(
        target: OriginalBallEnemy,
        targets: List<OriginalBallEnemy>
    ): BallTargetContact? {
        if (!target.active || target.kind !in 0..1) return null
        val hitByFragment = targets.any {
            it.active && it.kind == OriginalBallRules.FRAGMENT && hypot(
                (it.x - target.x).toDouble(), (it.y - target.y).toDouble()
            ).toFloat() < 27f
        }
        if (!hitByFragment) return null
        target.die()
        return BallTargetContact(OriginalBallRules.points(target.kind))
    }
}
