/*
 * Steps a stage-clear sequence one frame per update call. Frames 0–59 move the point along a curve
 * from the base to a target below the body. Frame 60 snaps it to the target and shows
 * congratulations. Frames 61–359 bob it vertically from a sine. The next call hides the message
 * and sets nextPhase to 9. Callers read x, y, poseFrame and congratulationsVisible after each
 * call.
 */
package com.dalmefen.retrogames

import kotlin.math.sin

class RecoveredLandingClearFlow(
    private val baseX: Float,
    private val baseY: Float,
    bodyX: Float,
    bodyY: Float,
    radius: Float,
    initialCounter: Int,
) {
    private val targetX = 0.0f + bodyX
    /**
     * The target sits 40 units plus the radius past bodyY.
     */
    private val targetY = 40.0f + radius + bodyY

    var frame = 0
        private set
    var x = baseX
        private set
    var y = baseY
        private set
    var counter = initialCounter
        private set
    var poseFrame = 24.0f
        private set
    var nextPhase: Int? = null
        private set

    var congratulationsVisible = false
        private set

    /**
     * This is zero at frame 60 and grows by TWO_PI/60 per frame, so a full TWO_PI passes every 60
     * frames.
     */
    val sineArgument: Float get() = (frame - 60) * RecoveredLandingPhysics.TWO_PI / 60.0f

    /** Returns true once the flow has finished and set its next phase. */
    fun update(sine: Float = if (frame in 61..359) sin(sineArgument.toDouble()).toFloat() else 0.0f): Boolean {
        // After nextPhase is set, calls change nothing and return false, so completion is reported
        // once.
        if (nextPhase != null) return false
        if (frame < 60) {
            // At frame 30, amount is 0.5, so x = 0.25·baseX + 0.5·controlX + 0.25·targetX.
            val amount = (frame / 60.0f).coerceIn(0.0f, 1.0f)
            val inverse = 1.0f - amount
            val controlX = (targetX + baseX) * 0.5f + 0.0f
            // The control point is the midpoint pushed 300 in y, which bends the path.
            val controlY = (targetY + baseY) * 0.5f + 300.0f
            x = inverse * inverse * baseX + (2.0f * inverse) * amount * controlX +
                amount * amount * targetX
            y = inverse * inverse * baseY + (2.0f * inverse) * amount * controlY +
                amount * amount * targetY
            poseFrame = 1.0f
        } else if (frame == 60) {
            congratulationsVisible = true
            x = targetX
            y = targetY
        } else if (frame < 360) {
            y = RecoveredRaidersMath.fused(sine * sine, 20.0f, targetY)
            // Each time y lands exactly on targetY, counter resets to 4. That gives five frames of
            // pose 24 (counter 4 down to 0) before pose 1 returns.
            if (y == targetY) {
                counter = 4
            }
            poseFrame = if (counter < 0) {
                1.0f
            } else {
                counter -= 1
                24.0f
            }
        } else {
            congratulationsVisible = false
            nextPhase = 9
        }
        // Branches test the frame before incrementing, so the first call handles frame 0.
        frame += 1
        return nextPhase != null
    }
}
