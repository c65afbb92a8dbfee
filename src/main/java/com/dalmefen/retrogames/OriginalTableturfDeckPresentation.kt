/*
 * Draws the Tableturf deck screens onto a Painter in a fixed 360-by-360 coordinate space, with
 * every position and size given as absolute numbers. Each screen entry point (selector, editor)
 * calls background first and then layers panels, buttons and card patterns on top, so later rects
 * cover earlier ones. Pattern and detail read only a card's grid, cell count, cost, name, number
 * and texture, looking cards up by number through OriginalTableturfData. The editor reads a
 * TableturfDeckEditor's state and branches on its view; none of this code changes that state.
 */
package com.dalmefen.retrogames

import kotlin.math.min

internal object OriginalTableturfDeckPresentation {
    private const val dark = 0xFF27272C.toInt()
    private const val white = 0xFFF7F7F0.toInt()
    private const val purple = 0xFF56309B.toInt()
    private const val yellow = 0xFFE6EF17.toInt()

    fun background(p: Painter, title: String) {
        p.rect(0f, 0f, 360f, 360f, 0xFF686477.toInt())
        // Eight translucent vertical stripes 58 units apart, starting at x=-30, alternate between
        // two colours by index parity.
        repeat(8) { i ->
            p.rect(i * 58f - 30f, 0f, 25f, 360f, if (i % 2 == 0) 0x14252341 else 0x147D6C99)
        }
        p.rect(0f, 0f, 360f, 40f, purple)
        p.text(title, 24f, 28f, 21f, white)
    }

    fun button(p: Painter, label: String, x: Float, y: Float, w: Float, h: Float = 34f, focus: Boolean = false) {
        p.rect(x, y, w, h, if (focus) yellow else dark, 5f)
        // Font size shrinks for long labels as w divided by about .59 units per character plus
        // one, capped at 14; "Switch here" in a 100-wide button gives 100/7.49 ≈ 13.4.
        p.text(label, x + w / 2f, y + h * .67f, minOf(14f, w / (label.length * .59f + 1f)), if (focus) dark else white, true)
    }

    fun pattern(p: Painter, card: TurfCard?, x: Float, y: Float, w: Float, h: Float, focus: Boolean = false, dim: Boolean = false) {
        // One-unit frame drawn first and then mostly covered by the dark body; it turns yellow
        // when focused.
        p.rect(x - 1f, y - 1f, w + 2f, h + 2f, if (focus) yellow else 0xFF8B8993.toInt(), 3f)
        p.rect(x, y, w, h, dark, 2f)
        // Cell side fits eight cells into the width less 4 and the height less 11, keeping a
        // bottom strip for the count and cost pips; a 57x36 slot gives min(6.6, 3.125) = 3.125,
        // and the grid is then centred horizontally.
        val cell = min((w - 4f) / 8f, (h - 11f) / 8f)
        val left = x + (w - cell * 8f) / 2f
        val top = y + 2f
        for (iy in 0 until 8) for (ix in 0 until 8) {
            // A null card or a null grid renders every cell as empty.
            val value = card?.sourceGrid?.get(iy * 8 + ix) ?: '.'
            val color = when (value) {
                '#' -> if (dim) 0xFF7A8026.toInt() else yellow
                'S' -> if (dim) 0xFF8C602D.toInt() else 0xFFFFAF21.toInt()
                else -> 0xFF35353D.toInt()
            }
            // Each square is half a unit smaller than its cell to leave gaps, but never below .5.
            p.rect(left + ix * cell, top + iy * cell, (cell - .5f).coerceAtLeast(.5f), (cell - .5f).coerceAtLeast(.5f), color)
        }
        if (card != null) {
            p.text(card.cells.size.toString(), x + 3f, y + h - 1f, 9f, white)
            // One 2x4 pip per cost point, placed leftward from the right edge 3 units apart.
            repeat(card.cost) { index ->
                p.rect(x + w - 3f - (index + 1) * 3f, y + h - 6f, 2f, 4f, if (dim) 0xFF7A8026.toInt() else yellow)
            }
        } else p.text("+", x + w / 2f, y + h * .64f, 17f, white, true)
    }

    fun selector(p: Painter, library: TableturfDeckLibrary, focus: Int, message: String) {
        background(p, "Select a Deck")
        p.rect(14f, 48f, 202f, 254f, 0xDD24232B.toInt(), 9f)
        repeat(16) { index ->
            val x = 20f + index / 8 * 96
            val y = 55f + index % 8 * 30
            val selected = index == focus
            // Decks that fail TableturfDeckLibrary.valid get greyed text unless selected.
            val complete = TableturfDeckLibrary.valid(library.cards(index))
            p.rect(x, y, 92f, 26f, if (selected) yellow else 0xFF38373F.toInt(), 3f)
            p.text(
                library.name(index),
                x + 46f,
                y + 18f,
                if (index == 0) 10f else 12f,
                if (selected) dark else if (complete) white else 0xFFA7A3AD.toInt(),
                true
            )
        }
        val cards = library.cards(focus)
        p.text("${cards.size}/15", 278f, 65f, 15f, white, true)
        repeat(15) { slot ->
            pattern(p, OriginalTableturfData.byNumber[cards.getOrNull(slot)], 224f + slot % 3 * 40f, 76f + slot / 3 * 42f, 37f, 39f)
        }
        p.text(message, 180f, 309f, 10f, white, true)
        button(p, "Back", 22f, 319f, 88f)
        button(p, "Edit", 126f, 319f, 100f)
        // Battle is always highlighted on this screen, whatever the focused deck.
        button(p, "Battle", 242f, 319f, 96f, focus = true)
    }

    private fun detail(p: Painter, card: TurfCard?, x: Float, y: Float, w: Float, h: Float) {
        if (card == null) {
            p.text("Empty", x + w / 2f, y + 30f, 17f, white, true)
            return
        }
        p.text("No. ${card.number}", x + w / 2f, y + 12f, 11f, white, true)
        val cleanName = card.name.replace('\n', ' ')
        val nameSize = minOf(13f, w / (cleanName.length * .52f + 1f))
        p.text(cleanName, x + w / 2f, y + 29f, nameSize, white, true)
        // Card art keeps its 512x720 aspect ratio.
        val imageHeight = (h - 59f).coerceAtLeast(1f)
        val imageWidth = min(w, imageHeight * 512f / 720f)
        val actualHeight = imageWidth * 720f / 512f
        p.rect(x + (w - imageWidth) / 2f, y + 34f, imageWidth, actualHeight, 0xFFA7A5AF.toInt(), 5f)
        p.image(card.texture, x + (w - imageWidth) / 2f, y + 34f, imageWidth, actualHeight)
        p.text("${card.cells.size} ink · ${card.cost} SP", x + w / 2f, y + h, 11f, white, true)
    }

    fun editor(p: Painter, e: TableturfDeckEditor, library: TableturfDeckLibrary) {
        background(p, library.name(e.slot))
        when (e.view) {
            TableturfDeckEditor.View.DECK -> {
                repeat(15) { index ->
                    pattern(p, OriginalTableturfData.byNumber[e.draft[index]], 20f + index % 3 * 61f, 54f + index / 3 * 39f, 57f, 36f, focus = index == e.cursor)
                }
                detail(p, e.focusedCard, 215f, 49f, 124f, 169f)
                p.text("Total ${e.totalInk}", 277f, 241f, 15f, white, true)
                p.text(e.message, 180f, 254f, 10f, white, true)
                // A negative swapSource means no swap is pending; once a swap starts, the
                // highlight moves from Choose to Switch here.
                button(p, "Choose", 18f, 259f, 100f, focus = e.swapSource < 0)
                button(p, "Cut", 128f, 259f, 100f)
                button(p, if (e.swapSource < 0) "Switch" else "Switch here", 238f, 259f, 100f, focus = e.swapSource >= 0)
                button(p, "Use starter", 18f, 302f, 100f)
                button(p, "Save ${e.filled}/15", 128f, 302f, 100f, focus = e.complete)
                button(p, "Finish", 238f, 302f, 100f)
            }
            TableturfDeckEditor.View.COLLECTION -> {
                // This view requires a focused card; a null here throws.
                val card = e.focusedCard!!
                p.image(card.texture, 25f, 43f, 48f, 67.5f)
                val cleanName = card.name.replace('\n', ' ')
                val nameSize = minOf(16f, 240f / (cleanName.length * .55f + 1f))
                p.text("No. ${card.number} · ${card.cells.size} ink · ${card.cost} SP", 85f, 60f, 13f, white)
                p.text(cleanName, 85f, 81f, nameSize, white)
                p.text(e.message, 85f, 104f, 11f, white)
                repeat(12) { slot ->
                    val index = e.collectionPage * 12 + slot
                    // Indices from 162 up are skipped, so the last of the 14 pages shows only 6
                    // patterns.
                    if (index >= 162) return@repeat
                    val current = OriginalTableturfData.cards[index]
                    // Cards already in the draft are dimmed, except the one in the cursor's slot,
                    // which stays bright.
                    pattern(p, current, 26f + slot % 4 * 78f, 125f + slot / 4 * 53f, 72f, 47f, focus = index == e.collectionCursor, dim = e.draft.contains(current.number) && current.number != e.draft[e.cursor])
                }
                p.text("Sort by Number · ${e.collectionPage + 1}/14", 180f, 294f, 11f, white, true)
                button(p, "< Page", 24f, 301f, 88f)
                button(p, "Back", 128f, 301f, 104f)
                button(p, "Page >", 248f, 301f, 88f)
            }
            TableturfDeckEditor.View.FINISH -> {
                p.text("Finish editing?", 180f, 86f, 22f, white, true)
                p.text("${e.filled}/15 cards · Total ${e.totalInk}", 180f, 108f, 13f, white, true)
                listOf("Save deck", "Discard changes", "Keep editing").forEachIndexed { index, label ->
                    button(p, label, 72f, 122f + index * 55f, 216f, 46f, e.finishFocus == index)
                }
            }
        }
    }
}
