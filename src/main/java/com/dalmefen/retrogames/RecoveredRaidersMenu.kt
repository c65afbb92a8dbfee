/*
 * Computes a centred menu box from the screen size and draws its frame, title, rows and footer
 * entries through a Painter and the Raiders bitmap font. layout() comes first: the Layout it
 * returns carries the scale and the header, row and footer heights that frame(), row() and
 * footer() read to place things, so one menu should use one Layout throughout. All text is
 * uppercased and has a few dash and dot marks replaced before it is measured or drawn.
 */
package com.dalmefen.retrogames

import kotlin.math.min

/** Shared menu layout and drawing for the Raiders-style menus. */
object RecoveredRaidersMenu {
    private const val NORMALIZED_WIDTH = 700
    const val WHITE = -0x1
    const val BLACK = -0x1000000
    const val YELLOW = -0x100

    fun applies(id: GameId) = id in setOf(GameId.MINING, GameId.HOPPING, GameId.JUGGLING, GameId.LANDING)

    data class Layout(
        val x: Float,
        val y: Float,
        val width: Float,
        val height: Float,
        val scale: Float,
        val header: Float,
        val row: Float,
        val footer: Float,
        val capacity: Int,
    ) {
        // The footer band starts below the last row slot, counted from capacity rather than from
        // how many rows are actually drawn.
        val footerY: Float get() = y + header + row * capacity
        fun rowY(index: Int): Float = y + header + row * index
    }

    /**
     * Scale fits a 700-unit-wide design to the screen, and each band height is the larger of its
     * scaled design value and a screen-relative minimum. Example: 1280x960, not round or compact,
     * with footer: scale 1, row 70, header 100, footer 70, height 100+280+70+16 = 466, x 290, y
     * 247.
     */
    fun layout(width: Float, height: Float, round: Boolean, compact: Boolean, footer: Boolean): Layout {
        val shortSide = min(width, height)
        // Portrait means height at least 1.35 times the width, so 400x540 counts.
        val portrait = height >= width * 1.35f
        val scale = when {
            round -> shortSide * 0.78f / NORMALIZED_WIDTH
            !compact && portrait -> width * 0.9f / NORMALIZED_WIDTH
            !compact -> min(width / 1280f, height / 960f)
            else -> shortSide * 0.90f / NORMALIZED_WIDTH
        }
        val capacity = if (round) 3 else 4
        val row = maxOf(
            70f * scale,
            when {
                round -> 40f * shortSide / 360f
                !compact -> if (portrait) width * 48f / 400f else 0f
                else -> 48f * shortSide / 360f
            },
        )
        val header = maxOf(
            100f * scale,
            when {
                round -> 48f * shortSide / 360f
                !compact -> if (portrait) width * 60f / 400f else 0f
                else -> 56f * shortSide / 360f
            },
        )
        val footerHeight = if (footer) {
            maxOf(
                70f * scale,
                when {
                    round -> 40f * shortSide / 360f
                    compact -> 48f * shortSide / 360f
                    portrait -> width * 48f / 400f
                    else -> 0f
                },
            )
        } else 0f
        // 16 scaled units of padding sit below the footer.
        val menuHeight = header + row * capacity + footerHeight + 16f * scale
        return Layout(
            x = (width - NORMALIZED_WIDTH * scale) / 2f,
            y = (height - menuHeight) / 2f,
            width = NORMALIZED_WIDTH * scale,
            height = menuHeight,
            scale = scale,
            header = header,
            row = row,
            footer = footerHeight,
            capacity = capacity,
        )
    }

    private fun label(value: String): String = value.uppercase()
        .replace('·', '/')
        .replace('–', '-')
        .replace('—', '-')

    fun text(p: Painter, value: String, cx: Float, cy: Float, em: Float, color: Int = WHITE) {
        val s = label(value)
        OriginalRaidersFont.draw(p, s, cx - OriginalRaidersFont.measure(s, em) / 2f, cy + em * 0.25f, em, color = color)
    }

    fun frame(p: Painter, g: Layout, title: String) {
        // The white box is drawn first and the black box inset over it, leaving a border b thick;
        // reversing the order would hide the border.
        val b = 5f * g.scale
        p.rect(g.x, g.y, g.width, g.height, WHITE)
        p.rect(g.x + b, g.y + b, g.width - b * 2f, g.height - b * 2f, BLACK)
        // The title size starts at 80 scaled units and shrinks so the label fits the box width
        // minus 40 units, taking each glyph as 0.8 em wide.
        val em = min(80f * g.scale, (g.width - g.scale * 40f) / (label(title).length.coerceAtLeast(1) * 0.8f))
        text(p, title, g.x + g.width / 2f, g.y + g.header / 2f, em)
    }

    fun row(p: Painter, g: Layout, value: String, index: Int, focused: Boolean) {
        val y = g.rowY(index)
        val textX = g.x + 160f * g.scale
        val textWidth = g.width - 190f * g.scale
        val words = label(value).split(' ')
        val lines = mutableListOf("")
        // The per-line character budget takes glyphs as 0.8 em at the 50-unit base size: at scale
        // 1, textWidth is 510, giving 12 characters.
        val maxCharacters = (textWidth / (50f * g.scale * 0.8f)).toInt().coerceAtLeast(1)
        // Word-wrap onto at most two lines; overflow stays on the second line.
        for (word in words) {
            if (lines.last().isNotEmpty() && lines.last().length + 1 + word.length > maxCharacters && lines.size < 2) lines += ""
            lines[lines.lastIndex] = if (lines.last().isEmpty()) word else "${lines.last()} $word"
        }
        // The size is capped by the base size, by the widest line fitting textWidth, and by all
        // lines fitting the row height.
        val em = min(
            50f * g.scale,
            min(
                textWidth / (lines.maxOf { it.length }.coerceAtLeast(1) * 0.8f),
                g.row * 0.8f / (lines.size * 0.8f),
            ),
        )
        val step = em * 0.8f
        // Lines are spaced 0.8 em apart and centred on the middle of the row.
        lines.forEachIndexed { i, line ->
            OriginalRaidersFont.draw(
                p,
                line,
                textX,
                y + g.row / 2f + (i - (lines.size - 1) / 2f) * step + em * 0.25f,
                em,
            )
        }
        // The cursor is an 80-unit square centred vertically in the row, to the left of the text.
        if (focused) p.image("raiders-result-cursor", g.x + 60f * g.scale, y + g.row / 2f - 40f * g.scale, 80f * g.scale, 80f * g.scale)
    }

    fun footer(p: Painter, g: Layout, value: String, x: Float, width: Float, focused: Boolean) {
        val safeWidth = width - 16f * g.scale
        // The size fits the value into the given slot width less 16 scaled units of margin.
        val em = min(38f * g.scale, safeWidth / (value.length.coerceAtLeast(1) * 0.8f))
        text(p, value, x + width / 2f, g.footerY + g.footer / 2f, em, if (focused) YELLOW else WHITE)
    }
}
