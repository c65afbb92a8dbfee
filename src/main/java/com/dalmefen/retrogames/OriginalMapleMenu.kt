/*
 * Computes placements for a fixed-art menu used by OMOK and CARDS and paints it through a Painter.
 * layout picks one of two shapes: a wide landscape layout that scales a 734x429 background to fit,
 * or a compact window centred in the space and sized from its width, height and flags. frame
 * paints the background, title and game decorations from that Layout. rowRect cuts the Layout's
 * row band into cells, and button paints one labelled button in such a cell, so layout must run
 * before the others.
 */
package com.dalmefen.retrogames

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/** Original sub-game menu resources and placements. */
object OriginalMapleMenu {
    const val INK = 0xFF204D66.toInt()

    fun applies(id: GameId) = id == GameId.OMOK || id == GameId.CARDS

    data class Layout(
        val x: Float, val y: Float, val w: Float, val h: Float, val scale: Float,
        val rowX: Float, val rowY: Float, val rowW: Float, val rowH: Float,
        val columns: Int, val capacity: Int, val footerY: Float, val footerH: Float, val wide: Boolean
    )

    fun layout(width: Float, height: Float, round: Boolean, wear: Boolean, grid: Boolean, footer: Boolean) =
        if (!wear && width >= height * 1.25f) {
            /**
             * Fits the 734x429 art into 94% of the width and 92% of the height; for 1000x600 this
             * is min(1.2807, 1.2867) = 1.2807.
             */
            val scale = min(width * .94f / 734f, height * .92f / 429f)
            val x = (width - 734f * scale) / 2f
            val y = (height - 429f * scale) / 2f
            val columns = if (grid) 2 else 1
            Layout(x, y, 734f * scale, 429f * scale, scale,
                x + 405f * scale, y + 159f * scale, 316f * scale, if (grid) 31f * scale else 26f * scale,
                columns, if (grid) 6 else if (round) 3 else 4, y + 371f * scale, 26f * scale, true)
        } else {
            val base = min(width, height)
            val compactW = if (round) base * .78f else if (wear) base * .90f else min(width * .92f, 560f)
            val scale = compactW / 340f
            // Button height is never below 36 scaled units; off wear it grows with width, up to a
            // factor of 1.5 of 44.
            val buttonH = max(36f * scale, if (wear) base * 40f / 360f else min(width / 400f, 1.5f) * 44f)
            val header = if (round) base * 48f / 360f else 48f * scale
            // Extra header space for the decorations drawn by frame, reserved only for a grid on a
            // non-round screen.
            val modePad = if (grid && !round) 62f * scale else 0f
            val footerH = if (footer) max(34f * scale, if (wear) base * 38f / 360f else min(width / 400f, 1.5f) * 42f) else 0f
            val columns = if (grid) 2 else 1
            val capacity = if (grid) 6 else if (round) 3 else 4
            // Rows are rounded up, so 6 slots in 2 columns give 3 rows and 3 slots in one column
            // give 3.
            val rows = ceil(capacity.toFloat() / columns)
            val h = header + modePad + rows * buttonH + footerH + 12f * scale
            val x = (width - compactW) / 2f
            val y = (height - h) / 2f
            Layout(x, y, compactW, h, scale, x + 12f * scale, y + header + modePad,
                compactW - 24f * scale, buttonH, columns, capacity, y + h - footerH - 8f * scale, footerH, false)
        }

    private fun prefix(id: GameId) = if (id == GameId.OMOK) "omok" else "cards"

    /**
     * Draws the window as a nine-slice from the source region starting at x 394, with 8-pixel
     * corners kept at 8 scaled units and the edges stretched. A white rectangle (-1, i.e.
     * 0xFFFFFFFF) fills the whole area first.
     */
    private fun window(p: Painter, name: String, g: Layout) {
        val c = 8f * g.scale
        p.rect(g.x, g.y, g.w, g.h, -1)
        repeat(3) { iy -> repeat(3) { ix ->
            if (ix == 1 && iy == 1) return@repeat
            val dx = when (ix) { 0 -> g.x; 1 -> g.x + c; else -> g.x + g.w - c }
            val dy = when (iy) { 0 -> g.y; 1 -> g.y + c; else -> g.y + g.h - c }
            val dw = if (ix == 1) g.w - 2f * c else c
            val dh = if (iy == 1) g.h - 2f * c else c
            val sx = 394f + when (ix) { 0 -> 0f; 1 -> 8f; else -> 332f }
            val sy = when (iy) { 0 -> 0f; 1 -> 8f; else -> 421f }
            val sw = if (ix == 1) 324f else 8f
            val sh = if (iy == 1) 413f else 8f
            p.imageRegion(name, dx, dy, dw, dh, sx, sy, sw, sh)
        } }
    }

    fun frame(p: Painter, id: GameId, g: Layout, title: String, grid: Boolean) {
        val name = prefix(id) + "-backgrnd"
        val s = g.scale
        if (g.wide) {
            p.image(name, g.x, g.y, g.w, g.h)
            p.rect(g.x + 404f * s, g.y + 155f * s, 322f * s, 117f * s, -1)
            p.rect(g.x + 506f * s, g.y + 18f * s, 215f * s, 21f * s, 0xFFE9F5FA.toInt())
            // Shrinks the title so that length times 0.56 times the size fits 208 scaled units,
            // capped at 14; a 20-character title at scale 1 gives min(14, 18.57) = 14.
            val fit = min(14f * s, 208f * s / (title.length.coerceAtLeast(1) * .56f))
            p.text(title, g.x + 613.5f * s, g.y + 32f * s, fit, INK, true)
            if (id == GameId.OMOK) {
                OmokPresentation.piece(p, 1, g.x + 182f * s, g.y + 159f * s, 2f * s, 0)
                OmokPresentation.piece(p, 2, g.x + 207f * s, g.y + 209f * s, 2f * s, 0)
            } else {
                repeat(4) { i -> p.image("cards-card-${i + 1}", g.x + (74 + i * 60) * s, g.y + (150 + i % 2 * 20) * s, 49f * s, 62f * s) }
            }
            p.text(if (id == GameId.OMOK) "OMOK" else "MATCH CARDS", g.x + 564f * s, g.y + 308f * s, 17f * s, -1, true)
        } else {
            window(p, name, g)
            p.rect(g.x + 7f * s, g.y + 10f * s, g.w - 14f * s, 29f * s, 0xFFE9F5FA.toInt())
            p.imageRegion(name, g.x + 12f * s, g.y + 13f * s, 76f * s, 25f * s, 406f, 18f, 91f, 30f)
            val fit = min(14f * s, (g.w - 110f * s) / (title.length.coerceAtLeast(1) * .56f))
            p.text(title, g.x + g.w * .64f, g.y + 29f * s, fit, INK, true)
            // Decorations fit only when rows start below y + 70s. This holds when modePad is
            // reserved: 48s + 62s = 110s.
            if (grid && g.rowY > g.y + 70f * s) {
                if (id == GameId.OMOK) {
                    OmokPresentation.piece(p, 1, g.x + g.w * .38f, g.y + 74f * s, 1.6f * s, 0)
                    OmokPresentation.piece(p, 2, g.x + g.w * .62f, g.y + 74f * s, 1.6f * s, 0)
                } else {
                    repeat(3) { i ->
                        val cx = g.x + g.w / 2f + (-39f + 39f * i) * s
                        p.image("cards-card-back$i", cx - 17f * s, g.y + 47f * s, 34f * s, 43f * s)
                    }
                }
            }
        }
    }

    /**
     * Cells run row-major. At scale 1 with rowW 316 and 2 columns, each cell is 155 wide, and
     * index 3 lands at rowX + 161 and rowY + rowH. The height is cut by 4 scaled units to leave a
     * gap.
     */
    fun rowRect(g: Layout, index: Int): FloatArray {
        val gap = 6f * g.scale
        val width = (g.rowW - gap * (g.columns - 1)) / g.columns
        return floatArrayOf(
            g.rowX + (index % g.columns) * (width + gap),
            g.rowY + (index / g.columns) * g.rowH,
            width, g.rowH - 4f * g.scale)
    }

    fun button(p: Painter, id: GameId, label: String, x: Float, y: Float, w: Float, h: Float, focused: Boolean) {
        val prefix = prefix(id)
        val src = if (id == GameId.OMOK) "-btExit-" else "-btDraw-"
        val name = prefix + src + if (focused) "mouseOver" else "normal"
        // The corner size is held below 22% of the height and below w*4/43, so small buttons keep
        // their stretched middle.
        val c = min(h * .22f, w * 4f / 43f)
        repeat(3) { iy -> repeat(3) { ix ->
            val dx = when (ix) { 0 -> x; 1 -> x + c; else -> x + w - c }
            val dy = when (iy) { 0 -> y; 1 -> y + c; else -> y + h - c }
            val dw = if (ix == 1) w - 2f * c else c
            val dh = if (iy == 1) h - 2f * c else c
            // The source button is 43 wide (columns 0-3, 3-4 and 40-43) and 18 tall (rows 0-4,
            // 4-14 and 14-18).
            val sx = when (ix) { 0 -> 0f; 1 -> 3f; else -> 40f }
            val sy = when (iy) { 0 -> 0f; 1 -> 4f; else -> 14f }
            val sw = if (ix == 1) 1f else 3f
            val sh = if (iy == 1) 10f else 4f
            p.imageRegion(name, dx, dy, dw, dh, sx, sy, sw, sh)
        } }
        val fit = min(h * .43f, (w - 12f) / (label.length.coerceAtLeast(1) * .56f))
        // A dark shadow offset by one unit right and down is drawn first, then the white label
        // over it.
        p.text(label, x + w / 2f + 1f, y + h * .66f + 1f, fit, 0xFF713428.toInt(), true)
        p.text(label, x + w / 2f, y + h * .66f, fit, -1, true)
    }
}
