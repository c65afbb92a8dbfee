/*
 * Draws the PERFECT and CLEAR banner lines when visible, scaling a 1280×960 layout to the given
 * size; non-positive sizes draw nothing.
 */
package com.dalmefen.retrogames

internal object RecoveredJugglingPerfectText {
    fun render(p: Painter, width: Float, height: Float, visible: Boolean) {
        if (!visible) return
        if (width <= 0f || height <= 0f) return
        val sx = width / 1280f
        val sy = height / 960f
        OriginalRaidersFont.draw(p, "PERFECT", 360f * sx, 261.5f * sy, 100f * sx, 100f * sy)
        OriginalRaidersFont.draw(p, "CLEAR", 440f * sx, 341.5f * sy, 100f * sx, 100f * sy)
    }
}
