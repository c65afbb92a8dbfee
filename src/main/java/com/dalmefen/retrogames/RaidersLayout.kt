/*
 * Places a 4:3 game field on a screen of the given size, then paints a striped background, clips
 * and draws the field through a callback, and adds a HUD around it. Every layout value is fixed at
 * construction, so render and worldX share it and a new instance is needed when the size or mode
 * changes. In adaptive layouts, tall screens get a header above the field and a touch-control deck
 * below it. Round or compact screens get a smaller header and one bottom line for instructions or
 * feedback.
 */
package com.dalmefen.retrogames

import kotlin.math.ceil
import kotlin.math.min

data class RaidersLayout(
    val width: Float,
    val height: Float,
    val round: Boolean = false,
    val compact: Boolean = false
) {
    /**
     * True when round, compact, or at least 1.35 times as tall as wide; for example 1000x1400
     * qualifies but 1000x1300 does not.
     */
    val adaptive = round || compact || height >= width * 1.35f
    private val diameter = min(width, height)
    /**
     * Round screens use 78% of the shorter side; otherwise this is the widest 4:3 field that fits,
     * e.g. 1200x600 gives min(1200, 800) = 800, so an 800x600 field.
     */
    val fieldWidth = if (round) diameter * 0.78f else min(width, height * 4f / 3f)
    val fieldHeight = fieldWidth * 0.75f
    val left = (width - fieldWidth) / 2f
    val top = when {
        round -> height * 0.51f - fieldHeight / 2f
        compact -> (height - fieldHeight) / 2f
        // Tall screens put only 30% of the spare height above the field, leaving most of it below
        // for the control deck.
        adaptive -> (height - fieldHeight) * 0.30f
        else -> (height - fieldHeight) / 2f
    }
    /**
     * Scale relative to a 400-unit shorter side; all text sizes, gaps, radii and line widths are
     * multiples of it.
     */
    val unit = diameter / 400f

    /**
     * Clamps touches outside the field; with left = 100 and fieldWidth = 800, x = 500 maps to 180
     * and x = 0 maps to 0.
     */
    fun worldX(x: Float) = ((x - left) / fieldWidth * 360f).coerceIn(0f, 360f)

    fun render(
        p: Painter,
        id: GameId,
        score: Int,
        metric: String,
        label: String,
        timerFrames: Int? = null,
        rewardFeedback: String? = null,
        announcement: String? = null,
        showControls: Boolean = true,
        draw: (Painter, Float, Float, Boolean) -> Unit
    ) {
        if (width <= 0f || height <= 0f) return
        p.rect(0f, 0f, width, height, 0xFF10151C.toInt())
        val step = unit * 32f
        if (step > 0f) {
            for (line in 0..ceil(height / step).toInt()) {
                p.line(0f, line * step, width, line * step, 0xFF19232C.toInt(), unit)
            }
        }
        // The finally block restores the offset even if the callback throws. The callback's last
        // argument asks it to draw its own HUD, which is true only for non-adaptive layouts.
        p.push(left, top)
        try {
            p.clipRect(0f, 0f, fieldWidth, fieldHeight)
            draw(p, fieldWidth, fieldHeight, !adaptive)
        } finally {
            p.pop()
        }
        if (!adaptive) return
        val textColor = Palette.muted
        val accent = when (id) {
            GameId.MINING -> 0xFFF1C958.toInt()
            GameId.HOPPING -> 0xFF8EDD64.toInt()
            GameId.JUGGLING -> 0xFFEC9A64.toInt()
            else -> 0xFF70DFD4.toInt()
        }
        // Below 1,200 frames the metric takes the timer colour; otherwise it uses the game accent.
        val metricColor = if (timerFrames != null && timerFrames < 1_200) OriginalRaidersHud.timerColor(timerFrames) else accent
        val rewardColor = if (rewardFeedback != null && rewardFeedback.startsWith("-")) 0xFFFF4747.toInt() else 0xFFFFFF00.toInt()
        // An announcement takes precedence over the reward text, which gets a TIME prefix and
        // turns red when it starts with a minus sign.
        val feedback = announcement ?: rewardFeedback?.let { "TIME $it" }
        val feedbackColor = if (announcement != null) accent else rewardColor

        // Tall screens: header above the field and a touch-control deck below it
        if (!round && !compact) {
            val baseline = top * 0.7f
            renderText(p, label, width * 0.25f, baseline - unit * 31f, unit * 13f, textColor)
            renderText(p, "SCORE", width * 0.75f, baseline - unit * 31f, unit * 13f, textColor)
            renderText(p, metric, width * 0.25f, baseline, unit * 32f, metricColor)
            renderText(p, score.toString().padStart(5, '0'), width * 0.75f, baseline, unit * 32f)
            val deckTop = top + fieldHeight + unit * 24f
            val deckHeight = (height - deckTop - unit * 36f).coerceAtLeast(0f)
            // The deck is drawn only when it is at least 48 units tall.
            if (showControls && deckHeight >= unit * 48f) {
                val two = id == GameId.JUGGLING || id == GameId.LANDING
                val labels = when (id) {
                    GameId.MINING -> listOf("DRAG TO STEER")
                    GameId.JUGGLING -> listOf("LEFT PADDLE", "RIGHT PADDLE")
                    GameId.LANDING -> listOf("LEFT BOOST", "RIGHT BOOST")
                    else -> listOf("HOLD TO JUMP")
                }
                labels.forEachIndexed { index, text ->
                    val count = if (two) 2 else 1
                    // Two-label games split the width in halves, and each panel is inset 16 units
                    // on both sides.
                    val cell = width / count
                    p.rect(index * cell + unit * 16f, deckTop, cell - unit * 32f, deckHeight, 0xFF202E36.toInt(), unit * 16f)
                    renderText(p, text, (index + 0.5f) * cell, deckTop + deckHeight * 0.44f, unit * 16f, accent)
                    val controlHint = when (id) {
                        GameId.MINING -> "HOLD STILL / SECOND FINGER BOOST"
                        GameId.JUGGLING -> "DRAG TO MOVE"
                        GameId.LANDING -> "TOUCH + HOLD"
                        else -> "DRAG LEFT / RIGHT TO STEER"
                    }
                    renderText(p, controlHint, (index + 0.5f) * cell, deckTop + deckHeight * 0.68f,
                        unit * (if (two) 11f else 12f), textColor)
                }
                // On tall screens, feedback appears only as a badge inside the deck, once the deck
                // reaches 130 units.
                if (feedback != null && deckHeight >= unit * 130f) {
                    val size = unit * 20f
                    val badgeWidth = OriginalRaidersFont.measure(feedback, size) + unit * 28f
                    val badgeTop = deckTop + deckHeight * 0.13f
                    p.rect((width - badgeWidth) / 2f, badgeTop, badgeWidth, unit * 36f, 0xFF10191E.toInt(), unit * 8f)
                    renderText(p, feedback, width / 2f, badgeTop + unit * 25f, size, feedbackColor)
                    return
                }
            }
            return
        }

        // Round and compact screens put a smaller header above the field.
        val baseline = top * 0.66f
        renderText(p, metric, width * 0.32f, baseline, unit * 26f, metricColor)
        renderText(p, score.toString().padStart(5, '0'), width * 0.67f, baseline, unit * 26f)
        renderText(p, label, width * 0.32f, baseline - unit * 20f, unit * 10f, textColor)
        renderText(p, "SCORE", width * 0.67f, baseline - unit * 20f, unit * 10f, textColor)
        val instructions = when (id) {
            GameId.MINING -> "DRAG TO STEER"
            GameId.JUGGLING -> "DRAG EACH SIDE"
            GameId.LANDING -> "L  BOOST  R"
            else -> "HOLD + DRAG"
        }
        // Feedback replaces the instructions. With controls hidden, this line is drawn only when
        // there is feedback.
        if (showControls || feedback != null) renderText(
            p,
            feedback ?: instructions,
            width / 2f,
            height * (if (round) 0.86f else 0.95f),
            unit * (if (feedback != null) 17f else 13f),
            if (feedback != null) feedbackColor else accent
        )
    }

    /**
     * Centres the text on x using its measured width; y is passed through unchanged.
     */
    private fun renderText(painter: Painter, value: String, x: Float, y: Float, size: Float, color: Int = Palette.white) {
        OriginalRaidersFont.draw(painter, value, x - OriginalRaidersFont.measure(value, size) / 2f, y, size, color = color)
    }
}
