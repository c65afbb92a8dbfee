/*
 * Steps three looping 15-frame clocks whose speed is max(v, 0) / 13.5 × 1.8. boosting picks
 * whether drill or coast gets that speed, and debris always does.
 */
package com.dalmefen.retrogames

class RecoveredMiningAnimation {
    var effectType = 0f
        private set

    data class Clock(var frame: Float = 0f, var speed: Float = 0f) {
        fun tick() {
            val step = RecoveredRaidersMath.animationStep(frame, speed, 1f, 15, 1)
            frame = step.frame
            speed = step.speed
        }
    }

    val drill = Clock()
    val coast = Clock()
    val debris = Clock()

    fun advance(nativeSpeed: Float, boosting: Boolean, clockBeforeActor: Boolean = false) {
        // When set, the tick uses the previous speeds, so a new speed shows only from the next
        // call.
        if (clockBeforeActor) tick()
        val speed = (if (0f <= nativeSpeed) nativeSpeed / 13.5f else 0f) * 1.8f
        (if (boosting) drill else coast).speed = speed
        debris.speed = speed
        effectType = if (boosting) 2f else 1f
        if (!clockBeforeActor) tick()
    }

    private fun tick() {
        drill.tick()
        coast.tick()
        debris.tick()
    }
}
