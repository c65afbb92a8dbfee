/*
 * Builds and draws end-of-stage, ending and game-over text: lines chooses text per phase with
 * vertical offsets, render draws them over a black box from a 16-wide glyph sheet, and
 * gameOverChoice turns elapsed ticks or button holds into a restart checkpoint and sound.
 */
package com.dalmefen.retrogames

object OriginalBallPresentation {
    data class Line(val text: String, val sourceY: Float)
    data class Choice(val checkpoint: Int, val sound: Int)

    fun lines(phase: Int, stage: Int, bonuses: Triple<Int, Int, Int>): List<Line> {
        val values = when (phase) {
            2 -> listOf(
                "STAGE CLEAR!",
                "STAGE BONUS ${bonuses.first.toString().padStart(4)}",
                "POINT BONUS ${bonuses.second.toString().padStart(4)}",
                "BALL  BONUS ${bonuses.third.toString().padStart(4)}"
            )
            3 -> listOf("CONGRATULATIONS!")
            4 -> if (stage <= 5) listOf("GAME OVER")
            else listOf("GAME OVER", "CONTINUE?", "YES: ZR BUTTON", "NO : ZL BUTTON")
            else -> emptyList()
        }
        /**
         * Lines are spaced 50 apart, centred on 0, first highest: four lines get 75, 25, -25, -75.
         */
        return values.mapIndexed { index, value -> Line(value, ((values.size - 1) * 0.5f - index) * 50f) }
    }

    fun gameOverChoice(
        stage: Int,
        ticks: Int,
        yesHeld: Boolean,
        noHeld: Boolean
    ): Choice? = if (stage <= 5) {
        // Early stages offer no choice and restart at 1 after 120 ticks.
        if (ticks > 120) Choice(1, 0) else null
    } else if (yesHeld) {
        // Continue resumes at the first stage of its block of five: stage 13 gives 11.
        Choice(((stage - 1) / 5) * 5 + 1, 212)
    } else if (noHeld) {
        Choice(1, 213)
    } else {
        null
    }

    fun render(
        p: Painter,
        phase: Int,
        stage: Int,
        bonuses: Triple<Int, Int, Int>
    ) {
        if (phase !in 2..4) return
        p.rect(-45f / 2f, 180f / 2f, 405f, 180f, 0xFF000000.toInt())
        val glyphWidth = 12f
        val glyphHeight = 12f
        for (item in lines(phase, stage, bonuses)) {
            val centeredX = 180f - item.text.length * glyphWidth * 0.5f
            val y = 180f - item.sourceY * 0.75f - glyphHeight * 0.5f
            for ((index, character) in item.text.withIndex()) {
                val codePoint = character.code - 32
                // Characters below space or beyond the 64-glyph sheet fall back to glyph 0; 'A' is
                // 33, cell u=10, v=20.
                val resolvedCodePoint = codePoint.takeIf { it in 0..63 } ?: 0
                val x = centeredX + index * glyphWidth
                val u = (resolvedCodePoint % 16) * 10f
                val v = (resolvedCodePoint / 16) * 10f
                p.imageRegion("classic-font", x, y, glyphWidth, glyphHeight, u, v, 10f, 10f)
            }
        }
    }
}
