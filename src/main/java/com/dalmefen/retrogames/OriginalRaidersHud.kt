/*
 * Draws the time, score and stage labels from a fixed table of panes laid out on a 320 by 240
 * grid. Each public call hands its text to field, which scales position and size to the target
 * width and height before drawing with OriginalRaidersFont. timeAndScore draws the timer and then
 * the score, and landing adds the stage counter after both.
 */
package com.dalmefen.retrogames

object OriginalRaidersHud {
    private val panes = mapOf(
        "T_Time_00" to TextPane(2.5f, 11.1875f, 75f, 12.5f, 12.5f, 1),
        "T_Time_01" to TextPane(52.5f, 11.1875f, 75f, 12.5f, 12.5f, 1),
        "T_Score_00" to TextPane(182.5f, 11.1875f, 75f, 12.5f, 12.5f, 2),
        "T_Score_01" to TextPane(267.5f, 11.1875f, 50f, 12.5f, 12.5f, 2),
        "T_Stage_00" to TextPane(2.5f, 236.1875f, 62.5f, 12.5f, 12.5f, 1),
        "T_Stage_01" to TextPane(62.5f, 236.1875f, 62.5f, 12.5f, 12.5f, 1)
    )

    /**
     * Picks the timer color by frame count: under 600 gives the first color, 600 to 1199 the
     * second, and 1200 or more gives white.
     */
    fun timerColor(frames: Int): Int {
        return when {
            frames < 600 -> 0xFFFF0707.toInt()
            frames < 1200 -> 0xFFAF4700.toInt()
            else -> 0xFFFFFFFF.toInt()
        }
    }

    fun timeAndScore(
        p: Painter,
        width: Float,
        height: Float,
        seconds: Float,
        score: Int,
        timeColor: Int? = null,
        frames: Int = (seconds.coerceAtLeast(0f) * 60f + 0.0001f).toInt()
    ) {
        val scaleX = width / 320f
        val scaleY = height / 240f
        val color = timeColor ?: timerColor(frames)
        // Whole seconds padded to two digits, then tenths: 754 frames gives 12, and 754 % 60 = 34,
        // 34 / 6 = 5, so "12.5".
        val text = (frames / 60).toString().padStart(2, '0') + "." + frames % 60 / 6

        field(p, "T_Time_00", "TIME", scaleX, scaleY, color)
        field(p, "T_Time_01", text, scaleX, scaleY, color)
        score(p, width, height, score)
    }

    fun score(p: Painter, width: Float, height: Float, value: Int) {
        val scaleX = width / 320f
        val scaleY = height / 240f
        field(p, "T_Score_00", "SCORE", scaleX, scaleY)
        field(p, "T_Score_01", value.toString().padStart(5, '0'), scaleX, scaleY)
    }

    fun landing(p: Painter, frames: Int, score: Int, stage: Int) {
        // Draws at the 320 by 240 layout size, so the scale is 1, and passes frames on so the text
        // is not recomputed from the float seconds.
        timeAndScore(p, 320f, 240f, frames / 60f, score, frames = frames)
        field(p, "T_Stage_00", "STAGE")
        field(p, "T_Stage_01", stage.toString().padStart(2, '0') + "/10")
    }

    private fun field(
        p: Painter,
        id: String,
        text: String,
        scaleX: Float = 1f,
        scaleY: Float = 1f,
        color: Int = 0xFFFFFFFF.toInt()
    ) {
        // getValue throws for an id that is missing from panes.
        val pane = panes.getValue(id)
        // Alignment 2 right-aligns the text inside the pane.
        val x = if (pane.alignment == 2) pane.left + pane.width - OriginalRaidersFont.measure(text, pane.emX) else pane.left
        OriginalRaidersFont.draw(
            p,
            text,
            x * scaleX,
            pane.baseline * scaleY,
            pane.emX * scaleX,
            pane.emY * scaleY,
            color
        )
    }

    private data class TextPane(
        val left: Float,
        val baseline: Float,
        val width: Float,
        val emX: Float,
        val emY: Float,
        val alignment: Int
    )
}
