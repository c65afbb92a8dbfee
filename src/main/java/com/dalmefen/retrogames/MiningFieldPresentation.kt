/*
 * Paints the mining field in a 1280x960 design space scaled to the given width and height, inside
 * one pushed and clipped layer. Backgrounds go first, then the optional caller callback, then
 * black wall fills, then edge images. Each later layer covers the earlier ones. try/finally pairs
 * every push with a pop even when drawing throws.
 */
package com.dalmefen.retrogames

import kotlin.math.floor

object MiningFieldPresentation {
    // Background types 0..3 map to source sheets 1, 4, 3, 2.
    private val backgrounds = listOf(1, 4, 3, 2).map { "raiders-mining-bg-bg-mining-bg0$it" }
    private val edges = listOf("raiders-mining-wall-bg-mining-walll", "raiders-mining-wall-bg-mining-wallr")
    val textureNames = backgrounds + edges

    // Snap to five-pixel steps relative to the 1280x960 screen centre.
    private fun displayX(x: Float): Float = floor((x + 640f) / 5f) * 5f - 640f
    private fun displayY(y: Float): Float = floor((y + 480f) / 5f) * 5f - 480f

    fun render(p: Painter, width: Float, height: Float, field: RecoveredMiningField) = render(p, width, height, field, null)

    fun render(p: Painter, width: Float, height: Float, field: RecoveredMiningField, inside: ((Painter) -> Unit)?) {
        val sx = width / 1280f
        val sy = height / 960f
        p.push(0f, 0f)
        try {
            p.clipRect(0f, 0f, width, height)
            for (bg in field.backgrounds) {
                // bg.type indexes backgrounds, so it must be 0..3; the 1280-unit square is centred
                // vertically on the flipped bg.y.
                p.imageAffine(backgrounds[bg.type.toInt()], displayX(bg.x) * sx,
                    (480f - displayY(bg.y) - 640f) * sy, 1280f * sx, 0f, 0f, 1280f * sy)
            }
            inside?.invoke(p)
            p.push(0f, 0f, sx)
            try {
                // Fills are drawn in a frame scaled by sx, so vertical values are corrected by sy / sx.
                val ratio = sy / sx
                for (wall in field.fills) if (wall.visible) {
                    p.rect(displayX(wall.x), (480f - displayY(wall.y) - 21f) * ratio, 1280f, 42f * ratio, 0xff000000.toInt())
                }
            } finally {
                p.pop()
            }
            for (wall in field.edges) if (wall.visible) {
                val type = wall.type.toInt()
                // wall.type indexes edges, so only 0 and 1 are valid; type 0 shifts 60 units left
                // and type 1 shifts 20.
                val x = displayX(wall.x) + if (type == 0) -60f else -20f
                p.imageAffine(edges[type], (x + 640f) * sx,
                    (480f - displayY(wall.y) - 20f) * sy, 80f * sx, 0f, 0f, 40f * sy)
            }
        } finally {
            p.pop()
        }
    }
}
