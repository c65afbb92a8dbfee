/*
 * Works out where a rising needle hazard sits on screen from an ink level and camera offset, then
 * draws it as one row of needle tiles with a tiled fill below, all on a 12-unit grid.
 */
package com.dalmefen.retrogames

import kotlin.math.ceil

object OriginalJumpWorldRender {
    data class Hazard(val stripTop: Float, val fillTop: Float)

    /**
     * The strip sits half a tile above the centre line and the fill starts half a tile below it;
     * for example, height 240, ink 50 and camera 10 give centre 80, strip 74 and fill 86.
     */
    fun hazard(ink: Float, camera: Float, height: Float, tile: Float = 12f): Hazard {
        val center = height * 0.5f - ink + camera
        return Hazard(center - tile * 0.5f, center + tile * 0.5f)
    }

    fun drawHazard(p: Painter, ink: Float, camera: Float, width: Float, height: Float) {
        val h = hazard(ink, camera, height)
        // The strip row is skipped when it lies entirely below the screen or its lower edge is
        // above the top.
        if (h.stripTop < height && h.fillTop > 0f) {
            repeat(ceil(width / 12f).toInt()) { p.image("classic-needle", it * 12f, h.stripTop, 12f, 12f) }
        }
        if (h.fillTop < height) {
            p.push(0f, h.fillTop, 1f)
            // The clip stops the last, partial row of fill tiles at the bottom edge.
            p.clipRect(0f, 0f, width, height - h.fillTop)
            repeat(ceil((height - h.fillTop) / 12f).toInt()) { y ->
                repeat(ceil(width / 12f).toInt()) { p.image("classic-needle-fill", it * 12f, y * 12f, 12f, 12f) }
            }
            p.pop()
        }
    }

}
