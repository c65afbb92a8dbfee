/*
 * Animates a 16-column spectrum display. Each `tick` smooths 16 input levels into an 8-slot
 * history per column and quantises them to 0–16. It then lights or fades 16 blocks per column and
 * bounces a performer sprite above the lit stack under gravity. `quads` turns that state into
 * performer and block quads, and `draw` projects them to the screen and paints the visible ones.
 * `tick` must run before `quads` reflects new input.
 */
package com.dalmefen.retrogames

import kotlin.math.max
import kotlin.math.sqrt

internal class OriginalBeatzSpectrum {
    internal var head = 0
        private set
    val alpha = FloatArray(256)
    val height = FloatArray(16) { 24f }
    val velocity = FloatArray(16)
    val grounded = BooleanArray(16)
    internal val bands = Array(16) { FloatArray(8) }
    internal val levels = Array(16) { IntArray(8) }

    fun tick(input: FloatArray) {
        require(input.size == 16 && input.all { it.isFinite() })
        // The ring index moves backward, so `old` is the slot written two ticks earlier. The
        // smoothed value is 0.2 times that slot plus 0.8 times the input.
        val old = (head + 1) and 7
        head = (head + 7) and 7
        for (c in 0..15) {
            val smoothed = fused(0.2f, bands[c][old], input[c] * 0.8f).coerceIn(0f, 1f)
            bands[c][head] = smoothed
            // Because the smoothed value is clamped, the level lies in 0..16, and an input of 1
            // reaches level 16.
            levels[c][head] = (smoothed * 16f).toInt()
        }
        for (c in 0..15) {
            val level = levels[c][head]
            for (r in 0..15) {
                val index = c * 16 + r
                // Unlit blocks fade by 0.4 per tick, going from 1 to 0.6, then 0.2, then 0.
                alpha[index] = if (r < level) 1f else max(0f, alpha[index] - 0.4f)
            }
            // Gravity of 0.5 per tick applies while the sprite is rising or airborne.
            if (velocity[c] > 0f || !grounded[c]) {
                height[c] += velocity[c]
                velocity[c] -= 0.5f
            } else velocity[c] = 0f
            // The floor is the top of the lit stack, so level 3 gives 96.
            val floor = 24f * (level + 1f)
            if (height[c] < floor) {
                var delta = 0f
                var weight = 1f
                for (age in 0..2) {
                    // Each step compares a newer level with the one before it. A drop stops the
                    // scan, and a flat step reduces the weight by 0.25. For rises of 2, 0 and 1,
                    // delta becomes 2 and then 2.75.
                    val rise = levels[c][(head + age) and 7] - levels[c][(head + age + 1) and 7]
                    if (rise < 0) break
                    if (rise == 0) weight -= 0.25f else delta = fused(rise.toFloat(), weight, delta)
                }
                // The kick is 1.3 times the square root of delta, added to any upward speed; a
                // delta of 4 adds 2.6.
                if (delta > 0f) velocity[c] = fused(sourceSqrt(delta), 1.3f, max(velocity[c], 0f))
                height[c] = floor
                grounded[c] = true
            } else grounded[c] = height[c] == floor
        }
    }

    internal fun quads(score: Int, mode: Int): List<OriginalBeatzLane.Quad> = buildList {
        for (c in 0..15) {
            // Columns are centred on zero, so column 0 sits at -7.5 cell widths.
            val cellX = (c - 15 / 2f) * CELL_WIDTH
            add(OriginalBeatzLane.Quad(OriginalBeatzPresentation.performer(c, score, mode), cellX, height[c] - 150f, CELL_WIDTH, 48f))
            for (r in 0..15) {
                val rgb = OriginalBeatzSpectrumPalette.rgb[r]
                add(OriginalBeatzLane.Quad(
                    "beatz-block",
                    cellX,
                    -138f + r * 24f,
                    CELL_WIDTH,
                    24f,
                    color = OriginalBeatzLane.Color(rgb[0] / 255f, rgb[1] / 255f, rgb[2] / 255f, alpha[c * 16 + r]),
                ))
            }
        }
    }

    fun draw(
        p: Painter,
        width: Float,
        height: Float,
        score: Int,
        mode: Int,
    ) {
        val projection = OriginalBeatzLane.Projection(width, height)
        val scale = projection.scale
        quads(score, mode).forEach {
            // Fully faded blocks are skipped.
            if (it.color.alpha <= 0f) return@forEach
            val w = it.width * scale
            val h = it.height * scale
            // Quad coordinates are centres, so half the scaled size is subtracted to get the
            // corner.
            p.imageTintedRotated(it.texture, projection.x(it.x) - w * 0.5f, projection.y(it.y) - h * 0.5f, w, h, 0f, it.color.red, it.color.green, it.color.blue, it.color.alpha)
        }
    }

    companion object {
        const val CELL_WIDTH = 48.301888f

        // a * b + c, computed in double precision.
        private fun fused(a: Float, b: Float, c: Float) = (a.toDouble() * b + c).toFloat()

        // One Newton step on the reciprocal square root, scaled back to a square root.
        private fun sourceSqrt(value: Float): Float {
            val estimate = 1.0 / sqrt(value.toDouble())
            val square = (estimate * estimate).toFloat()
            val half = (0.5 * estimate).toFloat()
            // Returns approximately the square root of `value` by multiplying the refined
            // reciprocal root by `value`.
            return (3.0 - square.toDouble() * value).toFloat() * half * value
        }
    }
}
