/*
 * Draws Landing's traced art from textures. fanPose and goalPose turn a tick count into an
 * animation frame. bot paints the hull and its lit side jets, rotated to the body's angle. text
 * paints a string cell by cell from an 8x8 glyph sheet. Nothing is stored, so each call needs the
 * Painter and positions.
 */
package com.dalmefen.retrogames

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

object LandingTracedPresentation {
    const val OBSERVED_PIXEL_SCALE = 1.25f
    val textureNames = listOf(
        "raiders-landing-bot", "raiders-landing-fire-0", "raiders-landing-fire-1",
        "raiders-landing-fire-2", "landing-traced-bot", "landing-traced-crystal",
        "landing-traced-font",
    ) + (0..4).map { "landing-traced-jet-$it" } +
        (0..2).map { "landing-traced-goal-$it" } +
        (0..3).map { "landing-traced-fan-$it" } +
        listOf("green", "red").flatMap { color -> (0..2).map { "landing-traced-fish-$color-$it" } }

    // Rows of the 8x8 glyph sheet in "landing-traced-font".
    private val glyphRows = listOf("0123456789", "ABCDEFGHIJ", "KLMNOPQRST", "UVWXYZ    ", "-./+!     ")

    // Four fan frames over a 14-tick cycle.
    fun fanPose(ticks: Long): Int = when ((ticks.coerceAtLeast(0) % 14).toInt()) {
        in 0..2 -> 0; in 3..6 -> 1; in 7..10 -> 2; else -> 3
    }
    // Three goal frames over a 64-tick cycle: 40, 16 and 8 ticks.
    fun goalPose(ticks: Long): Int = when ((ticks.coerceAtLeast(0) % 64).toInt()) {
        in 0..39 -> 0; in 40..55 -> 1; else -> 2
    }

    fun bot(p: Painter, x: Float, y: Float, angle: Float, left: Boolean, right: Boolean) {
        val degrees = 180f * angle / PI.toFloat()
        val pixel = OBSERVED_PIXEL_SCALE
        if (left || right) {
            val sin = sin(angle)
            val cos = cos(angle)
            // Each flame sits to one side of the hull and behind it, rotated with the bot.
            for (side in listOf(-1, 1)) {
                val on = if (side < 0) left else right
                if (!on) continue
                // At angle 0 a jet sits 10 units to the side and 15 below the centre. Both offsets
                // turn with the hull.
                val jx = x + side * cos * 8f * pixel - sin * 12f * pixel
                val jy = y + side * sin * 8f * pixel + 12f * cos * pixel
                // Only the first fire frame is drawn, as a 10x10 image centred on the jet point.
                p.imageRotated("raiders-landing-fire-0", jx - 5f, jy - 5f, 10f, 10f, degrees)
            }
        }
        // Painted after the jets so the 30x30 hull, centred on x and y, covers their inner edges.
        p.imageRotated("raiders-landing-bot", x - 15f, y - 15f, 30f, 30f, degrees)
    }

    fun text(p: Painter, text: String, x: Float, y: Float, size: Float, centered: Boolean = false) {
        // Centring shifts the start left by half of length × size.
        val start = x - if (centered) text.length * size / 2f else 0f
        text.uppercase().forEachIndexed { i, char ->
            if (char == ' ') return@forEachIndexed
            for (row in glyphRows.indices) {
                val column = glyphRows[row].indexOf(char)
                if (column >= 0) {
                    // The cell is drawn above y. Source column and row pick an 8-pixel square of
                    // the sheet.
                    p.imageRegion("landing-traced-font", start + i * size, y - size, size, size,
                        column * 8f, row * 8f, 8f, 8f)
                    return@forEachIndexed
                }
            }
        }
    }
}
