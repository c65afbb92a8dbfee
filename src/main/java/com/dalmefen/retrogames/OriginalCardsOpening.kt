/*
 * Times a staggered card-flip animation. Each card starts STAGGER_SECONDS after the one before it
 * and runs one CYCLE_SECONDS cycle, split into fifths that narrow and widen the card.
 */
package com.dalmefen.retrogames

object OriginalCardsOpening {
    const val CYCLE_SECONDS = 1.84f
    const val STAGGER_SECONDS = 0.2024f
    const val FACE_READY_SECONDS = 0.736f

    data class Frame(val face: Boolean, val width: Float)

    fun duration(count: Int) =
        (count - 1).coerceAtLeast(0) * STAGGER_SECONDS + CYCLE_SECONDS

    fun frame(elapsed: Float, index: Int): Frame {
        // The fraction of this card's cycle that has passed: elapsed 0.5 for index 1 gives (0.5 -
        // 0.2024) / 1.84 ≈ 0.162, which is width ≈ 0.19 with the back showing.
        val age = (elapsed - index * STAGGER_SECONDS) / CYCLE_SECONDS
        if (age < 0f || age >= 0.999999f) return Frame(false, 1f)
        return when {
            age < 0.2f -> Frame(false, 1f - age / 0.2f)
            age < 0.4f -> Frame(true, (age - 0.2f) / 0.2f)
            age < 0.6f -> Frame(true, 1f)
            age < 0.8f -> Frame(true, 1f - (age - 0.6f) / 0.2f)
            else -> Frame(false, (age - 0.8f) / 0.2f)
        }
    }

    private const val HALF_TURN_SECONDS = 0.2f
}
