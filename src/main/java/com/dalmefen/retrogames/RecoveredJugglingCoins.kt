/*
 * Helpers for falling juggling coins: spawn height, miss test, width by coin kind, per-frame
 * motion and end-of-round clearing. Clearing turns a pending round with no active normal coins and
 * no misses into a perfect result that spawns up to two rare coins.
 */
package com.dalmefen.retrogames

object RecoveredJugglingCoins {
    const val BODY_SIZE = 165f
    const val GRAVITY = 0.08f
    const val NORMAL_SCORE = 15
    const val RARE_SCORE = 100

    data class Birth(val slot: Int, val x: Float)
    data class Clear(
        val pending: Boolean,
        val perfect: Boolean,
        val births: List<Birth>,
    )
    data class Step(val x: Float, val y: Float, val velocity: Float)

    /**
     * With the defaults, this is 1 × 1 × 165 × 0.5 + 480 = 562.5.
     */
    fun birthY(height: Float = BODY_SIZE, scale: Float = 1f, base: Float = 1f): Float =
        base * scale * height * 0.5f + 480f

    fun missed(y: Float, height: Float = BODY_SIZE, scale: Float = 1f, base: Float = 1f): Boolean =
        RecoveredRaidersMath.fused(base * scale * height, 0.5f, y) < -480f

    fun width(rare: Boolean): Float = if (rare) 120f else 70f

    fun clear(
        pending: Boolean,
        misses: Int,
        normalModes: List<Int>,
        rareModes: List<Int>,
    ): Clear {
        // While a normal coin is still active, or nothing is pending, the pending flag is returned
        // unchanged.
        if (!pending || normalModes.any { it != 0 }) {
            return Clear(pending, perfect = false, births = emptyList())
        }
        // Any miss ends the pending round without a perfect.
        if (misses != 0) {
            return Clear(pending = false, perfect = false, births = emptyList())
        }
        val births = mutableListOf<Birth>()
        // Each of x = -320 and x = 320 takes the first rare slot with mode 0 and marks it 3. For
        // example, [0, 5, 0] gives births at slot 0 and slot 2, and a single free slot gives one
        // birth.
        val slots = rareModes.toMutableList()
        for (x in listOf(-320f, 320f)) {
            val empty = slots.indexOfFirst { it == 0 }
            if (empty >= 0) {
                slots[empty] = 3
                births += Birth(empty, x)
            }
        }
        return Clear(pending = false, perfect = true, births = births)
    }

    /**
     * Position moves by the old velocity before gravity applies: y = 100 and v = 2 give y = 102
     * and v = 1.92.
     */
    fun step(x: Float, y: Float, velocity: Float): Step =
        Step(x + 0f, y + velocity, velocity - GRAVITY)
}
