/*
 * Decides which games get the CRT effect, derives each game's font scale and top offset from
 * RaidersLayout, and caps the offscreen resolution used by the renderer.
 */
package com.dalmefen.retrogames

import kotlin.math.floor
import kotlin.math.sqrt

object RaidersCrt {
    const val MAX_PIXELS = 256 * 256 * 4
    const val MAX_AXIS = 256 * 3

    val approximate = RaidersCrtProfile()

    fun isSupported(id: GameId) =
        id == GameId.MINING ||
            id == GameId.LANDING ||
            id == GameId.HOPPING ||
            id == GameId.JUGGLING

    fun frame(
        id: GameId,
        width: Float,
        height: Float,
        round: Boolean = false,
        compact: Boolean = false,
    ): RaidersCrtFrame? {
        if (width <= 0f || height <= 0f) return null
        if (!isSupported(id)) return null
        val layout = RaidersLayout(width, height, round, compact)
        val fontScale = when (id) {
            GameId.LANDING -> layout.fieldWidth * 1.25f / 320f
            GameId.HOPPING,
            GameId.JUGGLING,
            -> layout.fieldHeight * 1.125f / 360f
            else -> layout.fieldWidth / 320f
        }
        return RaidersCrtFrame(fontScale, layout.top)
    }

    fun dimensions(width: Float, height: Float): Pair<Int, Int> {
        require(width.isFinite() && height.isFinite() && width > 0f && height > 0f)
        // The scale is the smallest of 1, MAX_AXIS over the longer side, and the square root of
        // the pixel budget over the area, so it never upscales; for example, 1080 by 2400 gives
        // about 0.318, which yields 343 by 763.
        val maxScale = minOf(
            1.0,
            minOf(
                MAX_AXIS.toDouble() / maxOf(width, height),
                sqrt(MAX_PIXELS.toDouble() / (width.toDouble() * height)),
            ),
        )
        return maxOf(1, floor(width * maxScale).toInt()) to
            maxOf(1, floor(height * maxScale).toInt())
    }
}
