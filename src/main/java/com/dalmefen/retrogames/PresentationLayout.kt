/*
 * Derives row size, list capacity and footer position from the screen size, and narrows rows on
 * round screens.
 */
package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/** Vertical geometry for a top-start list page. */
data class PresentationLayout(val width: Float, val height: Float, val round: Boolean) {
    val rowHeight = min(48f, max(36f, height * 0.12f))
    val rowGap = 8f
    val headerY = min(64f, height * 0.2f)
    val listTop = headerY + 26f
    /**
     * Counts the rows that fit between listTop and an 82-unit bottom margin, never fewer than 1,
     * so height 400 gives 4.
     */
    val capacity = max(1, ((height - listTop - 82f) / (rowHeight + rowGap)).toInt())
    val footerY = min(height - 62f, listTop + capacity * (rowHeight + rowGap) + 2f)

    /**
     * On round screens this is the chord width of the circle at the row edge farthest from the
     * centre, minus 8.
     */
    fun rowWidth(y: Float, h: Float) = if (!round) min(560f, (width - 40f).coerceAtLeast(40f)) else {
        val radius = (min(width, height) * 0.5f) - 10f
        val distance = max(abs(y - height * 0.5f), abs(y + h - height * 0.5f))
        (2f * sqrt(max(0f, radius * radius - distance * distance)) - 8f).coerceAtLeast(0f)
    }
}
