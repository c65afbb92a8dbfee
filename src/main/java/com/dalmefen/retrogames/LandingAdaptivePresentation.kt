/*
 * Draws the landing screens between stages: a stage-clear score panel, a "GET READY" stage card
 * and a hint line near the bottom, all scaled by layout.unit. panel chooses where the box goes.
 * Round or compact layouts, or too little room below the playfield, get a box centred over the
 * field, and other layouts get a full-width box under it. score and stage paint the same bordered
 * background into that box and then lay out their text relative to it. A box of zero height makes
 * both draw nothing.
 */
package com.dalmefen.retrogames

import kotlin.math.min

object LandingAdaptivePresentation {
    private const val INK = -0xEFE6E2
    private const val ACCENT = -0x8F202C

    private data class Panel(val x: Float, val y: Float, val width: Float, val height: Float)

    private fun panel(layout: RaidersLayout): Panel {
        /**
         * The free area starts 24 units below the field and keeps 64 units clear at the bottom of
         * the screen.
         */
        val top = layout.top + layout.fieldHeight + layout.unit * 24f
        val availableHeight = layout.height - top - layout.unit * 64f
        /**
         * For example, on a 1000 by 2000 layout the threshold is 520. With 400 available, the
         * compact box is chosen at 750 wide and 520 high.
         */
        val compact = layout.round || layout.compact ||
            availableHeight < min(layout.width, layout.height) * .52f
        return if (compact) {
            val width = min(layout.width, layout.height) * .75f
            val height = min(layout.width, layout.height) * .52f
            // Centres the box horizontally and on the vertical midpoint of the field.
            Panel(
                (layout.width - width) / 2f,
                layout.top + layout.fieldHeight / 2f - height / 2f,
                width,
                height
            )
        } else {
            val width = layout.width - layout.unit * 32f
            Panel(
                layout.unit * 16f,
                top,
                width,
                min(availableHeight, layout.width * .78f).coerceAtLeast(0f)
            )
        }
    }

    /**
     * Subtracts half the measured text width from centerX, so the text centres on it horizontally.
     * y passes through unchanged.
     */
    private fun Painter.centered(
        text: String,
        centerX: Float,
        y: Float,
        size: Float,
        color: Int = Palette.white
    ) {
        OriginalRaidersFont.draw(
            this,
            text,
            centerX - OriginalRaidersFont.measure(text, size) / 2f,
            y,
            size,
            color = color
        )
    }

    private fun Painter.background(box: Panel, unit: Float) {
        // The ink rect is inset one unit inside the accent rect, which leaves a one-unit accent
        // border. Radii of 8 and 7 units keep the corners concentric.
        rect(box.x, box.y, box.width, box.height, ACCENT, unit * 8f)
        rect(
            box.x + unit,
            box.y + unit,
            box.width - unit * 2f,
            box.height - unit * 2f,
            INK,
            unit * 7f
        )
    }

    fun score(
        p: Painter,
        layout: RaidersLayout,
        flow: RecoveredLandingResultFlow,
        stage: Int,
        value: LandingPresentation.Breakdown
    ) {
        if (!flow.visible) return
        val box = panel(layout)
        if (box.height <= 0f) return
        val unit = layout.unit
        // The title sits at 1.1 rows and score rows at 2.3 plus their index, so index 4 lands at
        // 6.3 of 7.4 rows. For a 740-high box, rows are 100 high and text is at most 76, or 22
        // units if smaller.
        val rowHeight = box.height / 7.4f
        val size = min(unit * 22f, rowHeight * .76f)
        p.background(box, unit)
        p.centered(
            "STAGE ${stage.toString().padStart(2, '0')} CLEAR",
            layout.width / 2f,
            box.y + rowHeight * 1.1f,
            size,
            ACCENT
        )
        val rows = RecoveredLandingResultPresentation.scoreRows(flow, value)
        rows.forEachIndexed { index, row ->
            if (!row.visible) return@forEachIndexed
            val y = box.y + rowHeight * (2.3f + index)
            val margin = box.width * .09f
            // The fifth row gets a rule 0.83 rows above its baseline and an accent-coloured value,
            // which sets it apart from the rows above.
            if (index == 4) {
                p.line(
                    box.x + margin, y - rowHeight * .83f,
                    box.x + box.width - margin, y - rowHeight * .83f,
                    ACCENT,
                    unit
                )
            }
            // Labels align to the left margin, and values align to the right by subtracting their
            // measured width.
            OriginalRaidersFont.draw(p, row.label, box.x + margin, y, size)
            OriginalRaidersFont.draw(
                p,
                row.value,
                box.x + box.width - margin - OriginalRaidersFont.measure(row.value, size),
                y,
                size,
                color = if (index == 4) ACCENT else Palette.white
            )
        }
    }

    fun stage(p: Painter, layout: RaidersLayout, stage: Int) {
        val box = panel(layout)
        if (box.height <= 0f) return
        p.background(box, layout.unit)
        p.centered(
            "GET READY",
            layout.width / 2f,
            box.y + box.height * .30f,
            layout.unit * 18f,
            Palette.muted
        )
        // Stage 3 becomes "STAGE 03", while numbers of three or more digits stay as they are.
        val text = "STAGE ${stage.toString().padStart(2, '0')}"
        // The size shrinks with text length, at about 0.8 of a size per character plus one. "STAGE
        // 03" (8 chars) uses box.width / 7.4, capped at 38 units.
        p.centered(
            text,
            layout.width / 2f,
            box.y + box.height * .63f,
            min(layout.unit * 38f, box.width / (text.length * .8f + 1f)),
            ACCENT
        )
    }

    fun hint(p: Painter, layout: RaidersLayout, text: String) {
        // This is drawn apart from any panel, 20 units above the bottom of the layout.
        p.centered(
            text,
            layout.width / 2f,
            layout.height - layout.unit * 20f,
            layout.unit * 15f,
            ACCENT
        )
    }
}
