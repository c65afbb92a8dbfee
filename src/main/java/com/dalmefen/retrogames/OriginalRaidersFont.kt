package com.dalmefen.retrogames

/**
 * Fixed-pitch text for the raiders games, drawn with the machine font. Each character takes 0.8
 * of the horizontal em; lower case is drawn as upper case.
 */
object OriginalRaidersFont {
    private const val ADVANCE = 0.8f

    fun measure(text: String, size: Float): Float = text.length * size * ADVANCE

    /**
     * x is the left edge. pixelHeight is the horizontal em and yEm the vertical one, which sets
     * the glyph height; each character is centred in its cell.
     */
    fun draw(
        painter: Painter,
        text: String,
        x: Float,
        baseline: Float,
        xEm: Float,
        yEm: Float = xEm,
        color: Int = 0xFFFFFFFF.toInt()
    ) {
        text.forEachIndexed { index, character ->
            painter.text(character.uppercaseChar().toString(), x + (index + 0.5f) * xEm * ADVANCE, baseline, yEm, color, centered = true)
        }
    }
}
