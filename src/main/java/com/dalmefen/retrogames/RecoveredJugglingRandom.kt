package com.dalmefen.retrogames

/** Random draws for jelly returns and coin placement. */
internal object RecoveredJugglingRandom {
    fun returnOffset(random: RecoveredMiningSpawn.RandomState, shift: Float = 200f): Float {
        val min = -shift
        val max = shift
        // Uniform in [-shift, shift]; a negative shift always returns -shift.
        return if (min <= max) min + (max - min) * random.nextFloat() else min
    }

    /** Picks a side, then an x within that half, kept `margin` away from both edges. */
    fun coinX(random: RecoveredMiningSpawn.RandomState, margin: Float = 50f): Float {
        // The low bit of the word picks the side.
        val right = random.nextWord() and 1 == 0
        val min = margin + 82.5f
        // With margin 50, x spans 132.5 to 507.5.
        val max = 640f - margin - 82.5f
        val x = if (min <= max) min + (max - min) * random.nextFloat() else min
        return if (right) x else -x
    }
}
