/*
 * Holds one moving target. move patrols between the start and end points, die and moveDying fly a
 * killed enemy off screen, and moveFragment drifts a released fragment. As a data class, its
 * equality and hashCode cover the constructor properties, including the mutable position and
 * active flag, but not the death-flight fields declared in the body.
 */
package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.sqrt

data class OriginalBallEnemy(
    val id: Int,
    val kind: Int,
    var x: Float,
    var y: Float,
    val startX: Float,
    val startY: Float,
    val endX: Float,
    val endY: Float,
    val speed: Float,
    val parent: Int = 0,
    var direction: Int = 1,
    var active: Boolean = true,
    var vx: Float = 0f,
    var vy: Float = 0f,
) {
    var dying = false
        private set
    var deathVx = 0f
        private set
    var deathVy = 0f
        private set
    var rotation = 0f
        private set

    /** Deactivates the enemy and starts its death flight with a 5/5 impulse. */
    fun die() {
        active = false
        dying = true
        deathVx = 5f
        deathVy = 5f
        rotation = 0f
    }

    /** Moves a dying enemy under gravity until it leaves the screen. */
    fun moveDying() {
        if (!dying) return
        // Gravity is 0.3 per tick, so the first tick after die moves by 5 and 4.7, and y starts
        // falling on the 17th tick.
        deathVy -= 0.3f
        x += deathVx
        y += deathVy
        rotation -= 0.2f
        if (abs(x) > 1000f || abs(y) > 1000f) {
            dying = false
        }
    }

    /** Moves back and forth between the start and end points. */
    fun move() {
        val dx = endX - startX
        val dy = endY - startY
        val span = sqrt((dx.toDouble() * dx + dy.toDouble() * dy).toFloat())
        if (span == 0f) return
        val inverse = 1f / span
        val stepX = dx * inverse * speed * direction
        val stepY = dy * inverse * speed * direction
        x += stepX
        y += stepY
        // The enemy moves first, and then its direction flips when one more step would not bring
        // it closer to its target. From 0 to 10 at speed 4, it reaches 8, finds 12 no closer, and
        // turns back.
        val targetX = if (direction == 1) endX else startX
        val targetY = if (direction == 1) endY else startY
        val afterX = targetX - (x + stepX)
        val afterY = targetY - (y + stepY)
        val nowX = targetX - x
        val nowY = targetY - y
        if (sqrt((afterX.toDouble() * afterX + afterY.toDouble() * afterY).toFloat()) >=
            sqrt((nowX.toDouble() * nowX + nowY.toDouble() * nowY).toFloat())
        ) direction *= -1
    }

    fun moveFragment() {
        // Speed decays by 3 percent per tick. Passing x 12 or y -191 clamps the position and
        // reflects that velocity component.
        vx *= 0.97f
        vy *= 0.97f
        x += vx
        y += vy
        if (x < 12f) {
            x = 12f
            vx = -vx
        }
        if (y < -191f) {
            y = -191f
            vy = -vy
        }
    }
}
