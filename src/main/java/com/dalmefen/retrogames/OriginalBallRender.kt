/*
 * Turns game positions into sized, textured quads and draws them onto a 360-unit screen through a
 * Painter. player, ball and target pick a texture, size and rotation from state values and shift y
 * by SOURCE_Y_OFFSET. draw, court and backdrop then map each quad's centre with screenX and
 * screenY, scale it by SCALE, and pass the result to the Painter's image calls. Background and
 * star tints come from stage thresholds, and linear offers the same colours raised to the power
 * 2.2.
 */
package com.dalmefen.retrogames

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin

object OriginalBallRender {
    /**
     * Maps source units to screen units: the 1280-wide floor becomes 1280 * 0.28125 = 360 wide.
     */
    const val SCALE = 0.28125f
    const val SOURCE_Y_OFFSET = -72f

    data class Color(
        val red: Float,
        val green: Float,
        val blue: Float,
        val alpha: Float = 1f,
    )

    data class Quad(
        val texture: String,
        val x: Float,
        val y: Float,
        val width: Float,
        val height: Float,
        val rotation: Float = 0f,
        val color: Color = Color(1f, 1f, 1f),
    ) {
        /**
         * Builds a row-major 3x4 affine matrix that scales by width and height, rotates by
         * rotation, and places the translation x and y in the fourth column; at rotation 0 it
         * reduces to diag(width, height) plus translation.
         */
        fun matrix(): List<Float> {
            val cosine = cos(rotation)
            val sine = sin(rotation)
            val a = width * cosine
            val b = -height * sine
            val c = width * sine
            val d = height * cosine
            return listOf(a, b, 0f, x, c, d, 0f, y, 0f, 0f, 1f, 0f)
        }
    }

    /**
     * Raises red, green and blue to the power 2.2 and keeps alpha, so 0.5 becomes about 0.218.
     */
    private fun linear(color: Color) = Color(color.red.pow(2.2f), color.green.pow(2.2f), color.blue.pow(2.2f), color.alpha)

    /**
     * Stage bands are 1 to 10, 11 to 20, and 21 and above; stage 10 still gets the darkest colour.
     */
    fun backgroundBase(stage: Int) = when {
        stage > 20 -> Color(0.5f, 0.4f, 1f)
        stage > 10 -> Color(0.4f, 0f, 0.8f)
        else -> Color(0.2f, 0.2f, 0.4f)
    }

    fun snowBase(stage: Int) = when {
        stage > 20 -> Color(1f, 1f, 0f, 0.4f)
        stage > 10 -> Color(0.5f, 1f, 1f, 0.2f)
        else -> Color(0f, 0.7f, 1f, 0.3f)
    }

    fun backgroundColor(stage: Int) = linear(backgroundBase(stage))

    fun snowColor(stage: Int) = linear(snowBase(stage))

    /**
     * State 2 picks its texture by jumpTicks, and any index outside 0..3 falls back to squid2.
     */
    fun player(state: Int, jumpTicks: Int, stateTicks: Int, receiveAngle: Float, x: Float, y: Float): Quad {
        val texture = when (state) {
            1 -> "squid4"
            2 -> listOf("squid2", "squid3", "squid4", "squid5").getOrElse(jumpTicks) { "squid2" }
            else -> "squid"
        }
        val rotation = when (state) {
            // Spins 45 degrees clockwise per tick, given in radians; stateTicks 2 gives -π/2.
            3 -> -(stateTicks * 45f) * (PI / 180).toFloat()
            1 -> receiveAngle
            else -> 0f
        }
        return Quad(texture, x, y + SOURCE_Y_OFFSET, 48f, 48f, rotation)
    }

    /**
     * Returns null for an inactive ball; the ball's size follows ballRadius, so used 1 gives a
     * 36-unit quad.
     */
    fun ball(state: Int, used: Int, x: Float, y: Float): Quad? {
        if (state == 0) return null
        val radius = OriginalBallRules.ballRadius(used)
        return Quad(if (used < 2) "ball-small" else "zapfish", x, y + SOURCE_Y_OFFSET, radius * 2f, radius * 2f)
    }

    fun target(state: Int, kind: Int, rotation: Float, x: Float, y: Float): Quad? {
        if (state == 0) return null
        val radius = OriginalBallRules.enemyRadius(kind)
        return Quad(OriginalBallRules.texture(kind), x, y + SOURCE_Y_OFFSET, radius * 2f, radius * 2f, rotation)
    }

    fun floor() = Quad("classic-platform", 0f, -284f, 1280f, 24f)

    fun net() = Quad("vball-net", 0f, -242f, 24f, 60f)

    fun screenX(x: Float) = 180f + x * SCALE

    /**
     * Flips the axis, so larger source y moves up the screen; the floor at y -284 lands at screen
     * y 259.875.
     */
    fun screenY(sourceY: Float) = 180f - sourceY * SCALE

    /**
     * Scales to a byte and clamps it, so 0.4 becomes 102.
     */
    private fun encodedChannel(value: Float) = (value * 255f).roundToInt().coerceIn(0, 255)

    /**
     * Packs the colour as ARGB, with alpha in the top byte and blue in the lowest.
     */
    private fun encoded(color: Color) = encodedChannel(color.alpha) shl 24 or
        (encodedChannel(color.red) shl 16) or
        (encodedChannel(color.green) shl 8) or
        encodedChannel(color.blue)

    /** Draws the constant background colour and the tiled, tinted star layer. */
    fun backdrop(p: Painter, stage: Int, left: Float = 0f, top: Float = 0f, width: Float = 360f, height: Float = 360f) {
        // Fills with the stage colour as it is, not the linear version.
        p.rect(left, top, width, height, encoded(backgroundBase(stage)))
        val snow = snowBase(stage)
        // Source y 168 maps to screen y 132.75, which is where the vertical texture coordinate is
        // zero.
        val sourceTop = screenY(168f)
        val tileSize = 135f
        val tileScale = 360f / tileSize
        // Centres the tiles horizontally, with u equal to 0.5 at screen x 180; offsetting by left
        // keeps the pattern fixed in screen space when only a sub-rectangle is drawn. For the full
        // 360-wide screen, u runs from about -0.833 to 1.833.
        val u0 = 0.5f - tileScale / 2 + left / tileSize
        val u1 = 0.5f - tileScale / 2 + (left + width) / tileSize
        p.imageRepeatedTinted("classic-stars", left, top, width, height,
            u0, (top - sourceTop) / tileSize, u1, (top + height - sourceTop) / tileSize,
            snow.red, snow.green, snow.blue, snow.alpha)
    }

    fun court(p: Painter) {
        // Pairs hold the horizontal and vertical repeat counts, and UVs span that count centred on
        // 0.5; the floor repeats 53 times across, from u -26 to 27.
        listOf(floor() to (53f to 1f), net() to (1f to 2.5f)).forEach { (quad, repeat) ->
            val width = quad.width * SCALE
            val height = quad.height * SCALE
            // Converts the centre to a top-left corner; the floor, centred at x 0, starts at
            // screen x 0.
            p.imageRepeatedTinted(quad.texture, screenX(quad.x) - width / 2, screenY(quad.y) - height / 2,
                width, height, 0.5f - repeat.first / 2, 0.5f - repeat.second / 2,
                0.5f + repeat.first / 2, 0.5f + repeat.second / 2, 1f, 1f, 1f, 1f)
        }
    }

    fun draw(p: Painter, quad: Quad) {
        val width = quad.width * SCALE
        val height = quad.height * SCALE
        // Converts radians to degrees and negates the angle, because the screen y axis is flipped.
        p.imageTintedRotated(quad.texture, screenX(quad.x) - width / 2, screenY(quad.y) - height / 2,
            width, height, -quad.rotation * 180f / PI.toFloat(),
            quad.color.red, quad.color.green, quad.color.blue, quad.color.alpha)
    }
}
