/*
 * Simulates a CRT look on a packed-ARGB frame with three effects: a separable Gaussian blur, a
 * sub-pixel shift of the red and blue channels, and a per-row scanline gain. apply derives the
 * kernels, offsets and row gains from the frame's profile times texelSize and the scale, and
 * caches them until any argument besides pixels changes. It blurs horizontally into scratch and
 * then vertically back into pixels. It then writes the final, always opaque image into scratch and
 * returns it.
 */
package com.dalmefen.retrogames

import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin

class RaidersCrtFilter {
    /**
     * Reallocated only when width × height changes; it is the returned array, so the next call
     * overwrites it.
     */
    private var scratch = IntArray(0)
    private var horizontal = IntArray(0)
    private var vertical = IntArray(0)
    private var rows = IntArray(0)
    private var redBase = 0
    private var redFraction = 0
    private var blueBase = 0
    private var blueFraction = 0
    /**
     * Key of the last derived values; any change in it recomputes the kernels, offsets and rows.
     */
    private var cached: List<Any>? = null

    // Gaussian weights in 12-bit fixed point (sum 4096), with zero tails trimmed.
    private fun kernel(sigma: Double): IntArray {
        if (sigma < 0.05) return intArrayOf(4096)
        val radius = ceil(3.0 * sigma).toInt().coerceIn(1, 64)
        val raw = DoubleArray(radius * 2 + 1) { i ->
            val d = i - radius
            exp(-(d * d) / (2.0 * sigma * sigma))
        }
        val sum = raw.sum()
        val weights = IntArray(raw.size) { i -> ((raw[i] / sum) * 4096.0).roundToInt() }
        // The rounding remainder goes to the centre so the weights sum to exactly 4096; sigma 0.41
        // gives 0, 190, 3716, 190, 0.
        weights[radius] += 4096 - weights.sum()
        var trim = 0
        // Zero pairs are trimmed from both ends together, keeping odd length and symmetry: the
        // example becomes 190, 3716, 190.
        while (trim < radius && weights[trim] == 0 && weights[weights.lastIndex - trim] == 0) trim++
        return if (trim == 0) weights else weights.copyOfRange(trim, weights.size - trim)
    }

    fun apply(
        pixels: IntArray,
        width: Int,
        height: Int,
        frame: RaidersCrtFrame,
        scaleX: Float,
        scaleY: Float,
    ): IntArray {
        require(width > 0 && height > 0 && pixels.size >= width * height)
        if (scratch.size != width * height) scratch = IntArray(width * height)

        val key = listOf(width, height, frame, scaleX, scaleY)
        if (cached != key) {
            cached = key
            val profile = frame.profile
            horizontal = kernel((profile.sigmaX * frame.texelSize * scaleX).toDouble())
            vertical = kernel((profile.sigmaY * frame.texelSize * scaleY).toDouble())
            val redX = -profile.redOffset * frame.texelSize * scaleX
            redBase = floor(redX).toInt()
            // With texelSize × scaleX of 1, red gets base 0 and fraction 4014, so it reads 0.98 px
            // to the right. Blue gets base -1 and fraction 614, so it reads 0.85 px to the left.
            redFraction = ((redX - redBase) * 4096f).roundToInt()
            val blueX = -profile.blueOffset * frame.texelSize * scaleX
            blueBase = floor(blueX).toInt()
            blueFraction = ((blueX - blueBase) * 4096f).roundToInt()
            val pitch = max(1e-3, (profile.period * frame.texelSize * scaleY).toDouble())
            // Damps the ripple by a one-pixel average: at pitch 1, sin(π) ≈ 0, so every row gets
            // (1 − 0.12) × 4096 ≈ 3604 with depth 0.24.
            val sinc = sin(PI / pitch) / (PI / pitch)
            // Per-row scanline gain in 12-bit fixed point.
            rows = IntArray(height) { y ->
                val raster = (y + 0.5 - frame.originY * scaleY) / pitch + profile.phase
                val wave = profile.scanlineDepth * 0.5 * (1.0 + cos(2.0 * PI * raster) * sinc)
                ((1.0 - wave) * 4096.0).roundToInt().coerceIn(0, 4096)
            }
        }

        blur(pixels, scratch, width, height, horizontal, true)
        // This pass replaces the caller's pixels with the blurred image.
        blur(scratch, pixels, width, height, vertical, false)

        for (y in 0 until height) {
            val row = y * width
            val gain = rows[y]
            // Samples one channel at a sub-pixel horizontal offset by linear interpolation.
            fun channel(x: Int, base: Int, fraction: Int, shift: Int): Int {
                // Reads past either edge clamp to the first or last column.
                val left = (pixels[row + (x + base).coerceIn(0, width - 1)] ushr shift) and 0xFF
                val right = (pixels[row + (x + base + 1).coerceIn(0, width - 1)] ushr shift) and 0xFF
                return ((4096 - fraction) * left + fraction * right + 2048) shr 12
            }
            for (x in 0 until width) {
                val red = channel(x, redBase, redFraction, 16)
                val blue = channel(x, blueBase, blueFraction, 0)
                val green = (pixels[row + x] ushr 8) and 0xFF
                // Gains of at most 4096 scale each channel with rounding, keeping it within
                // 0..255; green is sampled unshifted.
                scratch[row + x] = (0xFF shl 24) or
                    ((red * gain + 2048) shr 12 shl 16) or
                    ((green * gain + 2048) shr 12 shl 8) or
                    ((blue * gain + 2048) shr 12)
            }
        }
        return scratch
    }

    private fun blur(
        source: IntArray,
        target: IntArray,
        width: Int,
        height: Int,
        weights: IntArray,
        horizontal: Boolean,
    ) {
        // kernel returns a single weight only as 4096, so the pass is a copy.
        if (weights.size == 1) {
            source.copyInto(target, endIndex = width * height)
            return
        }
        val radius = weights.size / 2
        for (y in 0 until height) {
            for (x in 0 until width) {
                var red = 0
                var green = 0
                var blue = 0
                weights.forEachIndexed { i, weight ->
                    val sampleX = if (horizontal) (x + i - radius).coerceIn(0, width - 1) else x
                    val sampleY = if (horizontal) y else (y + i - radius).coerceIn(0, height - 1)
                    val color = source[sampleY * width + sampleX]
                    // Weights sum to 4096, so a channel sum is at most 255 × 4096 and the rounded
                    // shift yields 0..255.
                    red += ((color ushr 16) and 0xFF) * weight
                    green += ((color ushr 8) and 0xFF) * weight
                    blue += (color and 0xFF) * weight
                }
                target[y * width + x] = (0xFF shl 24) or
                    (((red + 2048) shr 12) shl 16) or
                    (((green + 2048) shr 12) shl 8) or
                    ((blue + 2048) shr 12)
            }
        }
    }
}
