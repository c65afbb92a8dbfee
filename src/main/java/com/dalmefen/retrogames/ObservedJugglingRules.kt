/*
 * Constants and small formulas for the juggling ball: gravity grows once the ball has bounced, and
 * a return adds the paddle offset to a fixed cross-court speed.
 */
package com.dalmefen.retrogames

object ObservedJugglingRules {
    const val X_SCALE = 1.125f
    const val Y_SCALE = 1.5f
    const val FIRST_DESCENT_GRAVITY = 201f
    const val BOUNCED_GRAVITY = 345f
    const val CATCH_Y = 288f
    const val BOUNCE_SCORE = 30
    const val CROSS_COURT_SPEED = 79.875f

    const val REBOUND_VELOCITY = -405f

    fun gravity(bounced: Boolean): Float = if (bounced) BOUNCED_GRAVITY else FIRST_DESCENT_GRAVITY

    // Trapezoidal step: the position advances by the mean of the old and new velocity.
    fun verticalStep(y: Float, velocity: Float, bounced: Boolean, dt: Float): Pair<Float, Float> {
        val next = velocity + gravity(bounced) * dt
        return y + (velocity + next) * .5f * dt to next
    }

    fun returnVelocity(x: Float, paddle: Float): Float {
        // For example, x 100 with paddle 90 gives 79.875 + 10 * 1.4 = 93.875.
        val base = if (x < 180f) CROSS_COURT_SPEED else -CROSS_COURT_SPEED
        return base + (x - paddle) * 1.4f
    }
}
