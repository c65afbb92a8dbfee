/*
 * Moves a point 50 units away from the player over 60 frames while y bobs from a squared sine. It
 * uses the same landing counter and pose rule as the clear flow. From frame 60 on, it sets
 * nextPhase to 2 and returns true on every call.
 */
package com.dalmefen.retrogames

import kotlin.math.sin

class RecoveredLandingGoalHop(val baseX: Float, val baseY: Float, playerX: Float) {
    /**
     * If baseX equals playerX, direction is -1.
     */
    val direction = if (baseX <= playerX) -1.0f else 1.0f

    var frame = 0
        private set
    var x = baseX
        private set
    var y = baseY
        private set
    var poseFrame = 0.0f
        private set
    var nextPhase: Int? = null
        private set

    var counter = 0
        private set

    val sineArgument: Float get() = frame * RecoveredLandingPhysics.TWO_PI / 60.0f

    /** Returns true once the hop has reached frame 60. */
    fun update(sine: Float = sin(sineArgument.toDouble()).toFloat()): Boolean {
        // At frame 30 the offset is 25 units, and at frame 60 it is 50.
        x = baseX + direction * frame * 50.0f / 60.0f
        y = RecoveredRaidersMath.fused(sine * sine, 20.0f, baseY)
        if (y == baseY) counter = 4
        // The also block decrements counter only when counter is not negative.
        poseFrame = if (counter < 0) 1.0f else 24.0f.also { counter -= 1 }
        val finished = frame >= 60
        if (finished) nextPhase = 2
        frame += 1
        return finished
    }
}
