package com.dalmefen.retrogames

/** Note layout and scrolling geometry for Original Beatz 2. */
object OriginalBeatz2Drawing {
    private val glyphs =
        listOf(
            Glyph("Tone_A", 42, 42),
            Glyph("Tone_B", 42, 42),
            Glyph("Tone_A_Big", 58, 58),
            Glyph("Tone_B_Big", 58, 58),
            Glyph("Tone_AB", 50, 112),
            Glyph("Tone_A_Big_B", 58, 114),
            Glyph("Tone_A_B_Big", 58, 114),
            Glyph("Tone_AB_Big", 58, 114),
        )

    const val HIT_X = -340f
    const val CENTER_Y = -150f

    const val NOTATION_HEIGHT = 130f

    data class Glyph(
        val texture: String,
        val width: Int,
        val height: Int,
    )

    fun glyph(kind: Int): Glyph = glyphs[kind.takeIf { it in glyphs.indices } ?: 0]

    /**
     * Vertical position of a note: kinds 0 and 2 sit above the center line, kinds 1 and 3 below it.
     */
    fun noteY(kind: Int): Float =
        when (kind) {
            0, 2 -> CENTER_Y + 32.5f
            1, 3 -> CENTER_Y - 32.5f
            else -> CENTER_Y
        }

    fun noteX(
        sample: Int,
        clock: Double,
        bpm: Float?,
    ): Float {
        val pixelsPerMillisecond = ((if (bpm != null) bpm * 0.5 else 50.0) / 10000.0).toFloat()
        val millisecondsFromHit = sample - 1750 - clock
        return (HIT_X + millisecondsFromHit * pixelsPerMillisecond).toInt().toFloat()
    }

    /** Whether x lies within the visible screen width. */
    fun visible(x: Float): Boolean = x > -640f && x < 640f

    /** Whether a note at x has not yet scrolled past the left edge. */
    fun activeAfterScroll(x: Float): Boolean = x > -641f
}
