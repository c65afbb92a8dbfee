/*
 * Builds and draws a horizontal note lane in a fixed source space 1280 units wide. Factory
 * functions produce Quad and LaneLine values, and Projection scales them onto the screen. Source x
 * runs from -640 to 640 around the screen centre, and source y -256 sits on the lane line. With
 * touchNeutral set, Projection passes lanes and recognised note textures to RhythmPresentation
 * instead of drawing images and lines itself.
 */
package com.dalmefen.retrogames

import kotlin.math.min
import kotlin.math.pow

object OriginalBeatzLane {
    private const val NOTE_WIDTH = 48.301888f
    private const val NOTE_HEIGHT = 128f * 0.375f

    data class Color(
        val red: Float,
        val green: Float,
        val blue: Float,
        val alpha: Float = 1f
    ) {
        fun values() = listOf(red, green, blue, alpha)
        /**
         * Raises each colour channel to the power 2.2 and leaves alpha unchanged, so 0.5 becomes
         * about 0.218.
         */
        fun linear() = Color(
            red.toDouble().pow(2.2).toFloat(), green.toDouble().pow(2.2).toFloat(), blue.toDouble().pow(2.2).toFloat(), alpha
        )
    }

    data class Quad(
        val texture: String,
        val x: Float,
        val y: Float,
        val width: Float,
        val height: Float,
        val zScale: Float = 1f,
        val color: Color = Color(1f, 1f, 1f)
    ) {
        /**
         * The matrix has three rows of four values, with width, height and zScale on the diagonal
         * and x and y in the fourth column of the first two rows.
         */
        fun matrix() = listOf(width, 0f, 0f, x, 0f, height, 0f, y, 0f, 0f, zScale, 0f)
    }

    data class LaneLine(val width: Float, val base: Color) {
        val start = listOf(-640f, -256f, 0f)
        val end = listOf(640f, -256f, 0f)
        val color get() = base.linear()
    }

    class Projection(val width: Float, val height: Float, val touchNeutral: Boolean = false) {

        /**
         * A screen 1920 wide gives a scale of 1.5, so x(-480) is 960 - 720 = 240.
         */
        val scale = width / 1280f
        val laneY = height * 0.515f

        fun x(sourceX: Float) = width * 0.5f + scale * sourceX
        /**
         * Source y -256 maps exactly onto laneY, and larger source y values move upward on screen.
         */
        fun y(sourceY: Float) =  laneY -  scale * (256f + sourceY)

        fun draw(p: Painter, quad: Quad) {
            val width = quad.width * scale
            val height = quad.height * scale
            // Only these three prefixes count as notes, so any other texture, such as the hit
            // marker, falls through to the centred image path.
            val type = when {
                quad.texture.startsWith("beatz-left") -> 0
                quad.texture.startsWith("beatz-right") -> 1
                quad.texture.startsWith("beatz-both") -> 2
                else -> null
            }
            if (touchNeutral && type != null) {
                // Never smaller than a fixed share of the screen's shorter side
                val radius = maxOf(width / 2f, min(this.width, this.height) * 14f / 360f)
                RhythmPresentation.note1(
                    p,
                    type,
                    quad.texture.endsWith("-fill"),
                    x(quad.x),
                    y(quad.y),
                    radius,
                    quad.color.alpha
                )
                return
            }
            p.imageAlpha(
                name = quad.texture,
                x = x(quad.x) - width * 0.5f,
                y = y(quad.y) - height * 0.5f,
                w = width,
                h = height,
                alpha = quad.color.alpha
            )
        }

        fun drawLane(p: Painter, mode: Int, heldScale: Float) {
            if (touchNeutral) {
                RhythmPresentation.lane1(p, width, height, x(-480f), laneY, heldScale)
                return
            }
            OriginalBeatzLane.lines(mode).forEach { line ->
                val color = if (mode == 2 && line.width == 12f) 0xFF330000.toInt() else 0xFF4D4D4D.toInt()
                p.line(0f, laneY, width, laneY, color, line.width * scale)
            }
            draw(p, hit(heldScale))
        }
    }

    fun lines(mode: Int): List<LaneLine> = buildList {
        if (mode == 2) add(LaneLine(12f, Color(0.2f, 0f, 0f)))
        add(LaneLine(2f, Color(0.3f, 0.3f, 0.3f)))
    }

    /**
     * heldScale also becomes zScale. At 1 the marker is 24 by 24 source units, placed at the hit
     * position.
     */
    fun hit(scale: Float) = Quad("beatz-hit", -480f, -256f, scale * 24f, scale * 24f, scale)

    fun note(state: Int, type: Int, progress: Float): Quad? {
        // Returns null for progress below -2 and for states 2 and 3.
        if (progress < -2f || state == 2 || state == 3) return null
        // x falls by 1000 for each unit of progress: it is 520 at 0 and -480, the hit marker's x,
        // at 1. State 1 dims the note to 0.4 alpha.
        return Quad(OriginalBeatzPresentation.marker(type, false), 520f - 1_000f * progress, -256f, NOTE_WIDTH, NOTE_HEIGHT, color = Color(1f, 1f, 1f, if (state == 1) 0.4f else 1f))
    }

    fun reaction(type: Int, filled: Boolean, x: Float, y: Float) = Quad(OriginalBeatzPresentation.marker(type, filled), x, y, NOTE_WIDTH, NOTE_HEIGHT)

    /**
     * A black quad covering the whole 1280 by 720 source area, centred on the source origin.
     */
    fun background() = Quad("", 0f, 0f, 1280f, 720f, color = Color(0f, 0f, 0f))
}
