/*
 * Lays out and draws a centered pop-up menu for the four games that `applies` accepts, with every
 * size scaled from the shorter screen side. `layout` builds a `Layout` that holds the box, header,
 * row and footer sizes. `frame`, `row` and `footer` read their positions from that `Layout` and
 * draw through `text`. `text` uses `OriginalBeatzFont` for BEATZ and the "classic-font" sheet for
 * the other games. `musicBackdrop` draws a separate screen with the song title and a strip of
 * player pads.
 */
package com.dalmefen.retrogames

object ClassicPortMenu {
    fun applies(id: GameId): Boolean = id in listOf(GameId.JUMP, GameId.RACER, GameId.BALL, GameId.BEATZ)

    fun layout(width: Float, height: Float, round: Boolean, wear: Boolean, footer: Boolean): Layout {
        // One unit is a 400th of the shorter side, so an 800x1200 screen gives unit 2.
        val unit = minOf(width, height) / 400f
        val rows = if (round) 3 else 4
        val rowHeight = unit * 44f
        val headerHeight = unit * 46f
        val footerHeight = if (footer) unit * 38f else 0f
        // With unit 1, four rows and a footer, the height is 46 + 4*44 + 38 + 12 = 272.
        val menuHeight = headerHeight + rows * rowHeight + footerHeight + unit * 12f
        // On non-wear rectangles the width is capped at 1.1 times the short side, so 1000x500
        // gives min(920, 550) = 550.
        val menuWidth = when {
            round -> minOf(width, height) * 0.78f
            wear -> minOf(width, height) * 0.90f
            else -> minOf(width * 0.92f, minOf(width, height) * 1.1f)
        }
        // The box is centered on both axes, and the offset goes negative when the box is larger
        // than the screen.
        return Layout((width - menuWidth) / 2f, (height - menuHeight) / 2f, menuWidth, menuHeight, unit,
            headerHeight, rowHeight, footerHeight, rows)
    }

    fun text(p: Painter, id: GameId, label: String, x: Float, y: Float, height: Float, maxWidth: Float) {
        // BEATZ hands its own font the y value moved down by half the height, then returns.
        if (id == GameId.BEATZ) { OriginalBeatzFont.draw(p, label, x, y + height / 2f, height, maxWidth); return }
        val text = OriginalBeatzFont.display(label)
        // Glyph cells keep the font sheet's aspect ratio; the sheet has 16 glyphs per row starting at ' '.
        val size = minOf(height, maxWidth / maxOf(1, text.length) * 24f / 24.150944f)
        val cell = size * 24.150944f / 24f
        // The left edge puts the string's middle at x, and y is the vertical center of the glyphs.
        val left = x - text.length * cell / 2f
        repeat(text.length) { index ->
            val code = text[index].code - 32
            val row = code / 16
            val column = code % 16
            // Sheet cells sit 10 apart and 8x8 of each is sampled; 'A' gives code 33, so row 2,
            // column 1, source (10, 20).
            p.imageRegion("classic-font", left + index * cell, y - size / 2f, cell, size, column * 10f, row * 10f, 8f, 8f)
        }
    }

    fun musicBackdrop(p: Painter, width: Float, height: Float, g: Layout, track: Int) {
        p.rect(0f, 0f, width, height, 0xFF000000.toInt())
        // Out-of-range track numbers are clamped to the first or last song.
        val song = OriginalBeatzTracks.all[track.coerceIn(0, OriginalBeatzTracks.all.lastIndex)]
        // The header sits 50 units above the menu but never closer than 28 units to the top.
        val headerY = maxOf(g.unit * 28f, g.y - g.unit * 50f)
        OriginalBeatzFont.draw(p, song.title, width / 2f, headerY, g.unit * 18f, width * 0.72f,
            0.61206555f, 0.61206555f, 0.02899118f)
        OriginalBeatzFont.draw(p, song.artist, width / 2f, headerY + g.unit * 25f, g.unit * 12f,
            width * 0.68f, 0.21763763f, 0.61206555f, 0f)
        // A row of 16 player pads along the bottom.
        val pad = g.unit * 12f
        val start = (width - pad * 16f) / 2f
        repeat(16) { p.image("beatz-player", start + it * pad, height - g.unit * 55f, pad, pad) }
    }

    fun frame(p: Painter, id: GameId, g: Layout, title: String, width: Float) {
        // The black band spans the full screen width but only the menu's height.
        p.rect(0f, g.y, width, g.height, 0xFF000000.toInt())
        text(p, id, title, g.x + g.width / 2f, g.y + g.header / 2f,
            g.unit * 24f, g.width)
    }

    fun row(p: Painter, id: GameId, g: Layout, value: String, index: Int, focused: Boolean) {
        // A 42-unit margin leaves room for the ">" cursor.
        val width = g.width - g.unit * 42f
        val base = 17f * g.unit
        val words = OriginalBeatzFont.display(value).replace('\n', ' ').split(' ')
        // This is how many characters fit on one line at the base glyph size.
        val widthLimit = maxOf(1, (width / base).toInt())
        val lines = mutableListOf("")
        for (word in words) {
            // Words wrap into at most two lines, and once a second line exists every remaining
            // word goes onto it.
            if (lines.last().isNotEmpty() && lines.last().length + word.length + 1 > widthLimit && lines.size < 2) lines += ""
            lines[lines.lastIndex] = if (lines.last().isEmpty()) word else "${lines.last()} $word"
        }
        val longest = lines.maxOf { it.length }
        // The glyph is limited by the base size, by the longest line's width, and by both lines
        // fitting in 80% of the row at 1.2 line spacing.
        val glyph = minOf(base, width / maxOf(1, longest), (g.row * 0.80f) / (lines.size * 1.2f))
        val cy = g.rowY(index) + g.row / 2f
        lines.forEachIndexed { i, line ->
            text(p, id, line, g.x + g.width / 2f,
                cy + (i - (lines.size - 1) / 2f) * glyph * 1.2f, glyph, width)
        }
        if (focused) text(p, id, ">", g.x + g.unit * 10f, cy, g.unit * 16f, g.unit * 20f)
    }

    fun footer(p: Painter, id: GameId, g: Layout, label: String, x: Float, width: Float, focused: Boolean) =
        text(p, id, if (focused) ">$label" else label, x + width / 2f, g.footerY + g.footer / 2f,
            g.unit * 12f, width - g.unit * 6f)

    data class Layout(val x: Float, val y: Float, val width: Float, val height: Float, val unit: Float,
                      val header: Float, val row: Float, val footer: Float, val capacity: Int) {
        fun rowY(index: Int): Float = y + header + index * row
        // The footer always sits below `capacity` rows, even when fewer rows are drawn.
        val footerY: Float get() = y + header + capacity * row
    }
}
