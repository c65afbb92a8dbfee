/*
 * Computes layout for the rhythm game's lanes, touch pads and button selector, and draws them
 * through a Painter. The geometry classes scale every position from a unit equal to the shorter
 * viewport side divided by 360. The drawing functions take that geometry and emit rects, circles,
 * lines and text. cue2 turns a note type into upper and lower dot counts, which note2 draws as
 * green circles on the upper row and pink diamonds on the lower row. touchAction2 splits the
 * screen into quadrants in the same order as TouchPads2.actions.
 */
package com.dalmefen.retrogames

import kotlin.math.abs

object RhythmPresentation {
    const val GREEN = 0xFF55EE00.toInt()
    const val PINK = 0xFFFF329A.toInt()
    private const val INK = 0xFF171122.toInt()

    data class Cue(val upper: Int, val lower: Int)
    class Lane2(val width: Float, val height: Float) {
        // One unit per 360th of the shorter side, so a 1280x720 viewport gives unit 2.
        val unit = minOf(width, height) / 360f
        val centerY = height * .50f
        val rowGap = unit * 40f
        val upperY = centerY - rowGap / 2f
        val lowerY = centerY + rowGap / 2f
        val radius = unit * 14f
        // The hit line sits at 300/1280 of the width, so 300 at width 1280.
        val hitX = width * 300f / 1280f
        // Wide viewports scroll by width alone; narrower ones also follow the shorter side.
        val scrollScale = if (width >= height * 1.5f) width / 1280f else maxOf(width / 1280f, minOf(width, height) / 640f)

        // Same as lowerY plus 49 units, placing feedback just under the lower row.
        val feedbackY = centerY + rowGap / 2f + unit * 49f
        // Capped at 83% of the height so the score stays on screen when feedbackY runs low.
        val scoreY = minOf(height * .83f, feedbackY + unit * 55f)
        // Source x of -340 lands exactly on hitX; with scrollScale 1, source x 0 lands 340 pixels
        // to its right.
        fun x(sourceX: Float): Float = hitX + (sourceX + 340f) * scrollScale
    }

    class TouchPads2(val width: Float, val height: Float) {
        val unit = minOf(width, height) / 360f
        /**
         * Even indices are left boxes and indices below 2 are top boxes, each 88x56 units centred
         * ±82, ±88 units from the middle; at 1280x720 box 0 starts at x = 640 - 164 - 88 = 388.
         */
        val boxes = (0..3).map { Box(width / 2f + (if (it % 2 == 0) -82 else 82) * unit - unit * 44f, height / 2f + (if (it < 2) -88 else 88) * unit - unit * 28f, unit * 88f, unit * 56f) }
        /**
         * Index-aligned with boxes, and with the quadrants that touchAction2 returns.
         */
        val actions = listOf(Action.ZL, Action.ZR, Action.UP, Action.A)
        val legendY = height / 2f + 125f * unit
        val chordY = height / 2f + 142f * unit
    }

    class Selector(val width: Float, val height: Float) {
        /**
         * A negative side is clamped so unit is never negative; a unit of 0 makes hit return null.
         */
        val unit = minOf(width, height).coerceAtLeast(0f) / 360f
        val left = (width - unit * 360f) / 2f
        val top = (height - unit * 360f) / 2f
        /**
         * Boxes are in the 360-unit design square, each given as its centre minus half its size.
         */
        val buttons = listOf(Box(106f - 52f, 156f - 24f, 96f, 48f), Box(262f - 52f, 156f - 24f, 96f, 48f), Box(180f - 128f, 214f - 24f, 256f, 48f), Box(121f - 55f, 272f - 24f, 110f, 48f), Box(239f - 55f, 272f - 24f, 110f, 48f))

        fun hit(x: Float, y: Float): Int? {
            if (unit <= 0f || !x.isFinite() || !y.isFinite()) return null
            // Maps the touch into design units and returns the first button index containing it,
            // or null when none does.
            return buttons.indexOfFirst { it.contains((x - left) / unit, (y - top) / unit) }.takeIf { it >= 0 }
        }

        /**
         * Inverse of the mapping in hit: turns a design-space box into screen pixels.
         */
        fun physical(box: Box) = Box(left + box.x * unit, top + box.y * unit, box.width * unit, box.height * unit)
    }

    /**
     * Each count is the dots on that row; 0 means no mark on the row.
     */
    fun cue2(type: Int): Cue = when (type) {
        0 -> Cue(1, 0)
        1 -> Cue(0, 1)
        2 -> Cue(2, 0)
        3 -> Cue(0, 2)
        4 -> Cue(1, 1)
        5 -> Cue(2, 1)
        6 -> Cue(1, 2)
        7 -> Cue(2, 2)
        else -> error("Unknown source rhythm note $type")
    }

    fun touchAction2(x: Float, y: Float, width: Float, height: Float): Action? {
        // Touches outside the viewport or with non-finite coordinates give no action.
        if (width <= 0f || height <= 0f || !x.isFinite() || !y.isFinite() || x !in 0f..width || y !in 0f..height) return null
        // A touch exactly on a midline counts as right or bottom.
        return if (y < height / 2f) if (x < width / 2f) Action.ZL else Action.ZR
        else if (x < width / 2f) Action.UP else Action.A
    }

    // Draws a diamond as a stack of horizontal strips.
    private fun diamond(p: Painter, x: Float, y: Float, r: Float, color: Int) {
        // Uses about one strip per pixel of diameter and at least 4, so r = 14 gives 28 strips 1
        // pixel tall.
        val rows = maxOf(4, kotlin.math.ceil(r * 2f).toInt())
        val pitch = r * 2f / rows
        repeat(rows) { row ->
            val localY = -r + (row + .5f) * pitch
            val half = r - abs(localY)
            // Each strip is 0.2 taller than the pitch so neighbouring strips overlap and leave no
            // gaps.
            p.rect(x - half, y + localY - pitch / 2f, half * 2f, pitch + .2f, color)
        }
    }
    private fun mark(p: Painter, x: Float, y: Float, r: Float, color: Int, dots: Int, lower: Boolean, filled: Boolean = true) {
        // Filled marks put dark dots on a coloured body; hollow marks put coloured dots inside a
        // 4-pixel ring.
        val fill = if (filled) INK else color
        if (lower) {
            diamond(p, x, y, r + 2f, color)
            if (!filled) diamond(p, x, y, r - 2f, INK)
        } else {
            p.circle(x, y, r + 2f, color)
            if (!filled) p.circle(x, y, r - 2f, INK)
        }
        // A count of 1 gives one centred dot; any other count gives two dots at ±0.32 r.
        if (dots == 1) p.circle(x, y, r * .22f, fill)
        else {
            p.circle(x - r * .32f, y, r * .19f, fill)
            p.circle(x + r * .32f, y, r * .19f, fill)
        }
    }
    fun note2(p: Painter, type: Int, x: Float, g: Lane2) {
        val cue = cue2(type)
        // A line joins the two rows only when the note needs both.
        if (cue.upper > 0 && cue.lower > 0) p.line(x, g.upperY, x, g.lowerY, 0xFFFAF3DF.toInt(), 3f * g.unit)
        if (cue.upper > 0) mark(p, x, g.upperY, g.radius, GREEN, cue.upper, false)
        if (cue.lower > 0) mark(p, x, g.lowerY, g.radius, PINK, cue.lower, true)
    }
    /**
     * Replaces the alpha byte with the clamped alpha, so alpha 0.5 gives 0x7F.
     */
    private fun noteColor(alpha: Float, rgb: Int): Int = ((alpha.coerceIn(0f, 1f) * 255f).toInt() shl 24) or (rgb and 0x00FFFFFF)
    fun note1(p: Painter, type: Int, filled: Boolean, x: Float, y: Float, radius: Float, alpha: Float = 1f) {
        val white = noteColor(alpha, 0xFFF8F8F8.toInt())
        val yellow = noteColor(alpha, 0xFFEEEE00.toInt())
        // Type 2 draws a shrunken circle and diamond side by side; types other than 0 to 2 draw
        // nothing.
        when (type) {
            0 -> mark(p, x, y, radius, white, 1, false, filled)
            1 -> mark(p, x, y, radius, yellow, 1, true, filled)
            2 -> {
                p.line(x - radius * .58f, y, x + radius * .58f, y, white, 2f)
                mark(p, x - radius * .58f, y, radius * .66f, white, 1, false, filled)
                mark(p, x + radius * .58f, y, radius * .66f, yellow, 1, true, filled)
            }
        }
    }
    fun touchPads2(p: Painter, g: TouchPads2, active: List<Boolean>) {
        g.boxes.forEachIndexed { i, b ->
            val lower = i >= 2
            val color = if (lower) PINK else GREEN
            // A list shorter than the boxes counts the missing pads as not active.
            p.rect(b.x, b.y, b.width, b.height, color, g.unit * 7f); p.rect(b.x + g.unit, b.y + g.unit, b.width - g.unit * 2f, b.height - g.unit * 2f, if (active.getOrElse(i) { false }) 0xFF45314F.toInt() else if (lower) 0xFF291523.toInt() else 0xFF192717.toInt(), g.unit * 6f)
            // The colour's RGB bytes become the 0..1 channels the font expects.
            mark(p, b.centerX, b.centerY - 8f * g.unit, 10f * g.unit, color, 1, lower, active.getOrElse(i) { false }); OriginalBeatz2Font.draw(p, if (lower) "Pink" else "Green", b.centerX, b.centerY + 20f * g.unit, 11f * g.unit, b.width - 8f * g.unit, (color shr 16 and 255) / 255f, (color shr 8 and 255) / 255f, (color and 255) / 255f)
        }
        OriginalBeatz2Font.draw(p, "1 dot: either side", g.width / 2f, g.legendY, 11f * g.unit, 210f * g.unit); OriginalBeatz2Font.draw(p, "2 dots: both sides", g.width / 2f, g.chordY, 11f * g.unit, 190f * g.unit)
    }
    fun lane2(p: Painter, g: Lane2) {
        // The band reaches 8 units past the marks on both rows.
        val top = g.upperY - g.radius - g.unit * 8f; val bottom = g.lowerY + g.radius + g.unit * 8f
        p.rect(0f, top, g.width, bottom - top, 0xFF23152E.toInt()); p.line(0f, g.upperY, g.width, g.upperY, 0xFF375424.toInt(), 2f * g.unit); p.line(0f, g.lowerY, g.width, g.lowerY, 0xFF5D2449.toInt(), 2f * g.unit)
        p.line(g.hitX, top, g.hitX, bottom, 0xFFFAF3DF.toInt(), 2f * g.unit); mark(p, g.hitX, g.upperY, g.radius + g.unit * 3f, GREEN, 1, false, false); mark(p, g.hitX, g.lowerY, g.radius + g.unit * 3f, PINK, 1, true, false)
    }
    /**
     * The white disc is covered by a dark disc 2 units smaller, leaving a ring that grows with
     * heldScale.
     */
    fun lane1(p: Painter, width: Float, height: Float, hitX: Float, y: Float, heldScale: Float) { val unit = minOf(width, height) / 360f; val h = unit * 46f; p.rect(0f, y - h / 2f, width, h, 0xFF191722.toInt()); p.line(0f, y, width, y, 0xFF858190.toInt(), maxOf(1f, 2f * unit)); p.line(hitX, y - h / 2f, hitX, y + h / 2f, 0xFFF8F8F8.toInt(), maxOf(1f, 2f * unit)); p.circle(hitX, y, 18f * unit * heldScale, 0xFFF8F8F8.toInt()); p.circle(hitX, y, (18f * heldScale - 2f) * unit, 0xFF191722.toInt()) }

    fun touchTargets1(p: Painter, width: Float, height: Float, leftHeld: Boolean, rightHeld: Boolean) {
        val unit = minOf(width, height) / 360f
        val y = height * .515f + 60f * unit
        val offset = 55f * unit
        for (index in 0..1) {
            val x = width * .5f + (if (index == 0) -offset else offset)
            // Index 0 and 1 double as note1 types, giving a white circle on the left and a yellow
            // diamond on the right.
            note1(p, index, if (index == 0) leftHeld else rightHeld, x, y, 14f * unit)
            OriginalBeatzFont.draw(p, if (index == 0) "TAP LEFT" else "TAP RIGHT", x, y + 27f * unit, 9f * unit, 95f * unit)
        }
    }
    /**
     * contains includes the edges.
     */
    data class Box(val x: Float, val y: Float, val width: Float, val height: Float) { val centerX get() = x + width / 2f; val centerY get() = y + height / 2f; fun contains(px: Float, py: Float) = px in x..(x + width) && py in y..(y + height) }
}
