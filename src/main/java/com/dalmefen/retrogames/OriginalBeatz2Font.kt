package com.dalmefen.retrogames

/** Bitmap font for the Beatz2 UI, with per-pair kerning. */
object OriginalBeatz2Font {
    data class Glyph(
        val codepoint: Int,
        val left: Int,
        val top: Int,
        val width: Int,
        val height: Int,
        val advanceUnits: Int
    ) {
        val textureName: String
            get() = "beatz2-blitzmain-${codepoint.toString(16)}"
    }

    private val glyphRows = arrayOf(
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    )

    private val kerningRows = arrayOf(
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    )

    val glyphs: Map<Int, Glyph> = glyphRows
        .flatMap { it.split(*charArrayOf()) }
        .map { row ->
            val values = row.split(',').map { it.toInt() }
            Glyph(
                values[0],
                values[1],
                values[2],
                values[3],
                values[4],
                values[5]
            )
        }
        .associateBy { it.codepoint }
    private val kerning: Map<Long, Int> = kerningRows
        .flatMap { it.split(*charArrayOf()) }
        .associate { row ->
            val values = row.split(',').map { it.toInt() }
            pair(values[0], values[1]) to values[2]
        }
    val textureNames: List<String> = glyphs.values.filter { it.width > 0 && it.height > 0 }.map { it.textureName }

    /** Packs two codepoints into a single kerning key. */
    private fun pair(a: Int, b: Int): Long = (a.toLong() shl 32) or b.toLong()

    fun glyph(codepoint: Int): Glyph = glyphs[codepoint] ?: glyphs.getValue('?'.code)
    fun adjustment(first: Int, second: Int): Int = kerning[pair(first, second)] ?: 0

    fun measure(text: String, em: Float): Float {
        var width = 0
        var previous: Int? = null
        for (character in text) {
            val glyph = glyph(character.code)
            previous?.let { width += adjustment(it, glyph.codepoint) }
            width += glyph.advanceUnits
            previous = glyph.codepoint
        }
        return width * em / 1000f
    }

    fun drawBaseline(
        painter: Painter,
        text: String,
        left: Float,
        baseline: Float,
        emX: Float,
        emY: Float = emX,
        red: Float = 1f,
        green: Float = 1f,
        blue: Float = 1f,
        alpha: Float = 1f
    ) {
        if (emX <= 0f || emY <= 0f) return
        var cursor = left
        var previous: Int? = null
        for (character in text) {
            val glyph = glyph(character.code)
            previous?.let { cursor += adjustment(it, glyph.codepoint) * emX / 1000f }
            if (glyph.width > 0 && glyph.height > 0) {
                painter.imageTintedRotated(
                    glyph.textureName,
                    cursor + glyph.left * emX / 100f,
                    baseline + glyph.top * emY / 100f,
                    glyph.width * emX / 100f,
                    glyph.height * emY / 100f,
                    0f,
                    red,
                    green,
                    blue,
                    alpha
                )
            }
            cursor += glyph.advanceUnits * emX / 1000f
            previous = glyph.codepoint
        }
    }

    fun draw(
        painter: Painter,
        text: String,
        x: Float,
        y: Float,
        height: Float,
        maxWidth: Float = Float.MAX_VALUE,
        red: Float = 1f,
        green: Float = 1f,
        blue: Float = 1f,
        alpha: Float = 1f
    ) {
        if (text.isEmpty() || height <= 0f || maxWidth <= 0f) return
        val naturalWidth = measure(text, height)
        val drawHeight = if (naturalWidth > 0f) minOf(height, height * maxWidth / naturalWidth) else height
        val drawWidth = measure(text, drawHeight)
        drawBaseline(painter, text, x - drawWidth * 0.5f, y - drawHeight * 0.12f, drawHeight, drawHeight, red, green, blue, alpha)
    }
}
