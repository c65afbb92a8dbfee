/*
 * Supplies the asset names, timings and drawing routines for a card-matching screen laid out on a
 * 360-unit square canvas. All drawing goes through a `Painter`, and every routine builds image
 * keys by joining a "cards-" prefix with a state, size or number. `geometry` places the cards, and
 * `matchEffect` and `focus` scale their overlays from each rectangle's width relative to the
 * 49-unit base card. `flipFrame` turns elapsed time into which side to show and at what width.
 */
package com.dalmefen.retrogames

object OriginalCardsPresentation {
    const val musicAsset = "omok-FloralLife.flac"
    val textureNames = listOf(
        "cards-backgrnd", "cards-backgrnd2", "cards-basic", "cards-effect0", "cards-effect1",
        "cards-effect2", "cards-win", "cards-lose", "cards-draw", "cards-readyOn", "cards-readyOff",
    ) + (0 until 15).map { "cards-card-$it" } + (0 until 3).map { "cards-card-back$it" } +
        (0 until 16).map { "cards-number-$it" } + listOf("btReady", "btStart", "btDraw", "btAbsten")
            .flatMap { base -> listOf("normal", "mouseOver", "disabled", "pressed").map { "cards-$base-$it" } }
    val soundAssets = mapOf(
        201 to "cards-Enter.wav", 202 to "cards-Ready.wav", 203 to "cards-Open.wav",
        204 to "cards-Match.wav", 205 to "cards-NoMatch.wav", 206 to "cards-Timer.wav",
        207 to "cards-Win.wav", 208 to "cards-Loose.wav", 209 to "cards-Draw.wav",
    )
    const val FLIP_SECONDS = 0.736f
    const val MATCH_EFFECT_SECONDS = 1.84f
    const val MISS_TOTAL_SECONDS = 1.84f
    const val MISS_CLOSE_AT = 1.1040001f
    const val REFERENCE_TIME_SCALE = 1.84f

    data class CardRect(val x: Float, val y: Float, val width: Float, val height: Float) {
        /**
         * The test is half-open, so a point on the right or bottom edge falls outside the
         * rectangle.
         */
        fun contains(px: Float, py: Float) = px >= x && py >= y && px < x + width && py < y + height
    }

    data class FlipFrame(val face: Boolean, val width: Float)

    /**
     * A face card is drawn mirrored and chosen by `id`, while a back is chosen by `size`.
     */
    fun drawCard(p: Painter, face: Boolean, id: Int, size: Int, x: Float, y: Float, w: Float, h: Float) {
        if (face) p.imageMirrored("cards-card-$id", x, y, w, h)
        else p.image("cards-card-back$size", x, y, w, h)
    }

    // First half shrinks the old side, second half grows the new side.
    fun flipFrame(age: Float, opening: Boolean): FlipFrame {
        // Clamping holds negative ages at the start and anything past 0.736 seconds at the final
        // full-width new side. For example, age 0.184 gives progress 0.25, which is the old side
        // at width 0.5.
        val progress = (age / FLIP_SECONDS).coerceIn(0f, 1f)
        return if (progress < 0.5f) FlipFrame(!opening, 1f - progress * 2f)
        else FlipFrame(opening, (progress - 0.5f) * 2f)
    }

    fun matchEffect(p: Painter, r: CardRect, size: Int) {
        // The overlay is 60 by 72 at base size and starts 6 left and 5 above the card, so it
        // surrounds a 49 by 62 card.
        val scale = r.width / 49f
        p.image("cards-effect$size", r.x - 6f * scale, r.y - 5f * scale, 60f * scale, 72f * scale)
    }

    fun geometry(columns: Int, rows: Int): List<CardRect> {
        // The column step is 56 and a card is 49 wide, which leaves a 7-unit gap; rows step 68 for
        // a 62-tall card. The final gap is dropped, hence the minus 7 and minus 6.
        val totalWidth = columns * 56 - 7
        val totalHeight = rows * 68 - 6
        // For 4 columns and 3 rows, the totals are 217 and 198, and scale = min(1.521, 1.525) =
        // 1.521. That gives left = 15 and top ≈ 40.45, so the tighter axis fills its box exactly.
        val scale = minOf(330f / totalWidth, 302f / totalHeight)
        val left = (360f - totalWidth * scale) / 2f
        val top = 40f + (302f - totalHeight * scale) / 2f
        // Cards are numbered row by row: index % columns is the column and index / columns is the
        // row.
        return List(columns * rows) { i ->
            CardRect(
                left + (i % columns) * 56f * scale, top + (i / columns) * 68f * scale,
                49f * scale, 62f * scale,
            )
        }
    }

    fun focus(p: Painter, r: CardRect) {
        val scale = r.width / 49f
        p.image("cards-effect0", r.x - 6f * scale, r.y - 5f * scale, 60f * scale, 72f * scale)
    }

    fun number(p: Painter, n: Int, x: Float, y: Float, scale: Float = 1f) {
        // Values outside 0..15 throw `IllegalArgumentException`, because only sixteen number
        // images exist.
        require(n in 0..15)
        val width = if (n >= 10) 24 else if (n in listOf(1, 5, 7)) 15 else 16
        // `x` is the horizontal center, since half the scaled width is subtracted.
        p.image("cards-number-$n", x - width * scale / 2f, y, width * scale, 21f * scale)
    }

    fun panel(p: Painter, title: String) {
        p.rect(0f, 0f, 360f, 360f, 0xFFFFFFFF.toInt())
        p.imageRegion("cards-backgrnd", 10f, 34f, 340f, 278f, 394f, 0f, 340f, 278f)
        p.rect(26f, 51f, 308f, 25f, 0xFFE9F5FA.toInt())
        p.text(title, 180f, 68f, 15f, 0xFF294E63.toInt(), centered = true)
        p.rect(18f, 87f, 324f, 140f, 0xFFFFFFFF.toInt())
    }

    fun button(p: Painter, label: String, x: Float, y: Float, width: Float, selected: Boolean, enabled: Boolean = true) {
        // Ready and Start keep a 96:29 aspect ratio, and the other buttons use 43:18.
        val height = if (label == "btReady" || label == "btStart") width * 29f / 96f else width * 18f / 43f
        // Disabled wins over selected, yet the highlight lines below are still drawn when a
        // disabled button is selected.
        val stateName = when {
            !enabled -> "disabled"
            selected -> "mouseOver"
            else -> "normal"
        }
        p.image("cards-$label-$stateName", x, y, width, height)
        if (selected) {
            p.line(x - 3f, y - 3f, x + width + 3f, y - 3f, 0xFFE3A52A.toInt(), 2f)
            p.line(x - 3f, y + height + 3f, x + width + 3f, y + height + 3f, 0xFFE3A52A.toInt(), 2f)
        }
    }

    fun textButton(p: Painter, text: String, x: Float, y: Float, width: Float, selected: Boolean) {
        val base = x - 2f
        // The border is 2 units larger on every side than the inner fill drawn next.
        p.rect(base, y - 2f, width + 4f, 39f, if (selected) 0xFFE3A52A.toInt() else 0xFF7199B0.toInt(), 3f)
        p.rect(x, y, width, 35f, 0xFFD7ECF7.toInt(), 2f)
        p.text(text, x + width / 2f, y + 23f, 14f, OriginalMapleMenu.INK, true)
    }
}
