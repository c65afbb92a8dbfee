/*
 * Normalizes text to a glyph set for character codes 32 to 95 and draws it as one tinted image per
 * character, centered on x with its bottom edge at y, shrinking all glyphs together to fit
 * maxWidth.
 */
package com.dalmefen.retrogames

internal object OriginalBeatzFont {
    const val SOURCE_WIDTH = 24.150944f
    const val SOURCE_HEIGHT = 24f
    val textureNames = (32..95).map { "beatz-glyph-$it" }

    fun display(text: String) = text.map {
        // Lowercase letters are shifted to uppercase because the glyph range ends at '_' and has
        // no lowercase.
        val upper = if (it in 'a'..'z') it - ('a' - 'A') else it
        // Any other character outside the range becomes a space, so every texture name built in
        // draw is one of textureNames.
        if (upper in ' '..'_') upper else ' '
    }.joinToString("")

    fun transportIcon(playing: Boolean, animation: Int, unlocked: Boolean = true) = when {
        !playing -> "beatz-stop"
        unlocked && animation < 90 -> "beatz-play"
        else -> "beatz-play2"
    }

    fun draw(
        p: Painter,
        text: String,
        x: Float,
        y: Float,
        height: Float,
        maxWidth: Float = Float.MAX_VALUE,
        red: Float = 1f,
        green: Float = 1f,
        blue: Float = 1f,
    ) {
        val safe = display(text)
        if (safe.isEmpty() || height <= 0f || maxWidth <= 0f) return
        // Example: two characters with height 24 and maxWidth 24 give 24/2*24/24.150944 ≈ 11.92,
        // so the width limit wins and each glyph is about 12 wide.
        val glyphHeight = minOf(height, maxWidth / safe.length * SOURCE_HEIGHT / SOURCE_WIDTH)
        val glyphWidth = glyphHeight * SOURCE_WIDTH / SOURCE_HEIGHT
        val start = x - safe.length * glyphWidth * 0.5f
        safe.forEachIndexed { index, character ->
            p.imageTintedRotated(
                "beatz-glyph-${character.code}",
                start + index * glyphWidth,
                y - glyphHeight,
                glyphWidth,
                glyphHeight,
                0f,
                red,
                green,
                blue,
                1f,
            )
        }
    }
}
