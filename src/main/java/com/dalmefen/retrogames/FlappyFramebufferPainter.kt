/*
 * Rasterizes Flappy's drawing commands in software into a row-major buffer of 16-bit RGB565 codes,
 * then expands that buffer to ARGB pixels for display. Callers start a frame with begin(), issue
 * push/pop, clipRect, rect and image calls, and finish with pixels(). Every drawing call shares
 * the current State: a translation and scale applied to incoming coordinates, plus an integer clip
 * box saved and restored by push/pop. Opaque pixels are written as precomputed codes, translucent
 * ones are blended channel by channel in 5/6/5 space, and the chosen Profile decides how 8-bit
 * channels are quantized and how rotated images are sampled.
 */
package com.dalmefen.retrogames

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.sin

/** Software painter that draws into an RGB565 framebuffer for Flappy. */
class FlappyFramebufferPainter(
    val width: Int,
    val height: Int,
    private val texture: (String) -> Texture?,
    val profile: Profile = Profile.RGB565,
) : Painter {
    /**
     * referenceBlend switches encode() and blending from a 31/63 scale to 31.5/63.5 and selects
     * the triangle rasterizer for rotated images; referencePresentation makes pixels() show each
     * code after an extra 8-bit round trip through the reference encoder.
     */
    enum class Profile(val referenceBlend: Boolean, val referencePresentation: Boolean) {
        RGB565(false, false),
        REFERENCE_SWIFTSHADER(true, false),
        REFERENCE_SWIFTSHADER_DISPLAY(true, true),
    }
    /**
     * Transform and clip in device pixels; left/top are inclusive and right/bottom exclusive, so
     * an empty clip has right <= left or bottom <= top.
     */
    private data class State(
        val x: Float,
        val y: Float,
        val scale: Float,
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int,
    )

    /**
     * Identity transform with a clip covering the whole buffer; begin() restores exactly this
     * value.
     */
    private var state = State(0f, 0f, 1f, 0, 0, width, height)
    /**
     * Saved states for push/pop, used as a LIFO stack.
     */
    private val stack = ArrayList<State>(4)
    /**
     * One RGB565 code per pixel at index py * width + px; Short is signed, so reads mask with
     * 0xffff to get the 0..65535 code.
     */
    private val codes = ShortArray(width * height)
    /**
     * Scratch lookup tables reused by each translucent rect() call, mapping an old channel value
     * to its blended, already shifted value.
     */
    private val uniformRed = IntArray(32)
    private val uniformGreen = IntArray(64)
    private val uniformBlue = IntArray(32)
    /**
     * Reused by every pixels() call, so a returned array is overwritten by the next call.
     */
    private val output = IntArray(width * height)

    // Maps every RGB565 code to the ARGB color shown on screen.
    private val expansion = IntArray(65_536) { code ->
        val r5 = code ushr 11
        val g6 = (code ushr 5) and 0x3f
        val b5 = code and 0x1f
        /**
         * Channels are widened to 8 bits with rounding, e.g. r5 = 16 gives (16*255 + 15) / 31 =
         * 132.
         */
        val r = expand(r5, 31)
        val g = expand(g6, 63)
        val b = expand(b5, 31)
        /**
         * Round trip through the reference encoder: r5 = 30 expands to 247, re-encodes as
         * round(247/255*31.5) = round(30.51) = 31, and so displays as 255.
         */
        if (profile.referencePresentation) {
            val encoded = encode(-0x1000000 or (r shl 16) or (g shl 8) or b, reference = true)
            -0x1000000 or
                (expand(encoded ushr 11, 31) shl 16) or
                (expand((encoded ushr 5) and 0x3f, 63) shl 8) or
                expand(encoded and 0x1f, 31)
        } else {
            -0x1000000 or (r shl 16) or (g shl 8) or b
        }
    }

    init {
        require(width in 1..2048 && height in 1..2048)
    }

    /**
     * Drops leftover transforms even if push/pop calls were unbalanced, and clears every pixel to
     * code 0, which expands to opaque black.
     */
    fun begin() {
        state = State(0f, 0f, 1f, 0, 0, width, height)
        stack.clear()
        codes.fill(0)
    }
    /**
     * The offset is scaled by the parent scale before adding, so nesting composes: with scale 2 at
     * x 0, push(10, 0, 3) gives x 20 and scale 6.
     */
    override fun push(x: Float, y: Float, scale: Float) {
        stack.add(state)
        state = state.copy(
            x = state.x + state.scale * x,
            y = state.y + state.scale * y,
            scale = state.scale * scale,
        )
    }

    /**
     * Throws IllegalStateException when there is nothing to restore.
     */
    override fun pop() {
        check(stack.isNotEmpty())
        state = stack.removeAt(stack.lastIndex)
    }

    /**
     * Clipping only ever narrows the current box; it lasts until the matching pop() or begin().
     * Edges use ceil(edge - 0.5), so a pixel is inside when its center lies at or past the left
     * edge and before the right one: an edge at 10.5 gives 10, at 10.6 gives 11.
     */
    override fun clipRect(x: Float, y: Float, w: Float, h: Float) {
        state = state.copy(
            left = max(
                state.left,
                kotlin.math.ceil(state.x + state.scale * x - 0.5f).toInt(),
            ),
            top = max(
                state.top,
                kotlin.math.ceil(state.y + state.scale * y - 0.5f).toInt(),
            ),
            right = min(
                state.right,
                kotlin.math.ceil(
                    state.x + (x + w) * state.scale - 0.5f,
                ).toInt(),
            ),
            bottom = min(
                state.bottom,
                kotlin.math.ceil(
                    state.y + (y + h) * state.scale - 0.5f,
                ).toInt(),
            ),
        )
    }

    override fun rect(x: Float, y: Float, w: Float, h: Float, color: Int, radius: Float) {
        // Any nonzero radius throws IllegalArgumentException.
        require(radius == 0f) { "Flappy framebuffer supports source rectangular overlays only" }
        val left = max(
            state.left,
            kotlin.math.ceil(state.x + state.scale * x - 0.5f).toInt(),
        )
        val top = max(
            state.top,
            kotlin.math.ceil(state.y + state.scale * y - 0.5f).toInt(),
        )
        val right = min(
            state.right,
            kotlin.math.ceil((state.x + (x + w) * state.scale) - 0.5f).toInt(),
        )
        val bottom = min(
            state.bottom,
            kotlin.math.ceil((state.y + (y + h) * state.scale) - 0.5f).toInt(),
        )
        // Fully clipped or zero-area rectangles draw nothing.
        if (right <= left || bottom <= top) return
        val alpha = color ushr 24
        if (alpha == 0) return
        // Opaque colors are encoded once and written with a fill per row, ignoring what was there.
        if (alpha == 0xff) {
            val code = encode(color, profile.referenceBlend).toShort()
            for (py in top until bottom) {
                codes.fill(code, py * width + left, py * width + right)
            }
            return
        }
        // Translucent colors are blended with one table per channel, computed once for all 32 or
        // 64 possible old values, so each pixel costs three lookups.
        val a = alpha / 255f
        val inverse = 1f - a
        val maxRed = if (profile.referenceBlend) 31.5f else 31f
        val maxGreen = if (profile.referenceBlend) 63.5f else 63f
        val srcRed = ((color ushr 16) and 0xff) / 255f * a * maxRed
        val srcGreen = ((color ushr 8) and 0xff) / 255f * a * maxGreen
        // Blue is 5-bit like red, so it shares red's scale.
        val srcBlue = (color and 0xff) / 255f * a * maxRed

        for (red in 0 until 32) {
            // Each entry is old * (1 - a) + source share, rounded and clamped: white at alpha 128
            // gives a ≈ 0.502 and srcRed ≈ 15.56, so old red 0 maps to 16 and old red 31 stays 31.
            uniformRed[red] = (round(red * inverse + srcRed).toInt().coerceIn(0, 31) shl 11)
            uniformBlue[red] = round(red * inverse + srcBlue).toInt().coerceIn(0, 31)
        }
        for (green in 0 until 64) {
            uniformGreen[green] =
                round(green * inverse + srcGreen).toInt().coerceIn(0, 63) shl 5
        }
        for (py in top until bottom) {
            var index = py * width + left
            val end = py * width + right
            while (index < end) {
                val old = codes[index].toInt() and 0xffff
                codes[index] = (
                    uniformRed[old ushr 11] or
                        uniformGreen[(old ushr 5) and 0x3f] or
                        uniformBlue[old and 0x1f]
                ).toShort()
                index++
            }
        }
    }

    /**
     * Immutable-size ARGB image, row-major, with lazily built RGB565 copies for the fast opaque
     * paths. The cached code arrays and allOpaque are derived from argb when first computed, so
     * later writes to argb are not reflected in them.
     */
    class Texture(
        val width: Int,
        val height: Int,
        val argb: IntArray,
    ) {
        private var reference: ShortArray? = null
        private var standard: ShortArray? = null
        /**
         * Computed once at construction; lets the unscaled path bulk-copy whole rows.
         */
        internal val allOpaque = argb.all { it ushr 24 == 0xff }
        init {
            require(width > 0 && height > 0 && argb.size == width * height)
        }

        /**
         * Encodes every pixel, alpha ignored, and keeps one cache per profile flavor; callers use
         * a code only where the source alpha is 0xff and the visible alpha is 1.
         */
        internal fun opaqueCodes(referenceProfile: Boolean): ShortArray {
            if (referenceProfile) reference?.let { return it }
            else standard?.let { return it }
            return ShortArray(argb.size) { encode(argb[it], referenceProfile).toShort() }.also {
                if (referenceProfile) reference = it else standard = it
            }
        }
    }

    override fun image(name: String, x: Float, y: Float, w: Float, h: Float) {
        draw(name, x, y, w, h, 0f, 1f)
    }

    override fun imageRegion(
        name: String,
        x: Float,
        y: Float,
        w: Float,
        h: Float,
        sx: Float,
        sy: Float,
        sw: Float,
        sh: Float,
    ) {
        // Source rectangle (sx, sy, sw, sh) is shown in destination (x, y, w, h) by drawing the
        // whole texture scaled by w/sw and h/sh and shifted so that sx lands on x, clipped to the
        // destination: with sx = 20, sw = 10 and w = 30 the texture is drawn three times larger
        // starting 60 units left of x.
        if (w <= 0f || h <= 0f || sw <= 0f || sh <= 0f) return
        val source = texture(name) ?: return
        // The push saves the clip so the temporary clipRect is undone by pop, which the finally
        // block runs even when drawing throws.
        push(0f, 0f, 1f)
        try {
            clipRect(x, y, w, h)
            image(name, x - sx * w / sw, y - sy * h / sh, source.width * w / sw, source.height * h / sh)
        } finally {
            pop()
        }
    }

    override fun imageAlpha(name: String, x: Float, y: Float, w: Float, h: Float, alpha: Float) {
        draw(name, x, y, w, h, 0f, alpha)
    }

    override fun imageRotated(
        name: String,
        x: Float,
        y: Float,
        w: Float,
        h: Float,
        degrees: Float,
    ) {
        draw(name, x, y, w, h, degrees, 1f)
    }

    /**
     * Shared by every image call: skips empty sizes, non-positive alpha and unknown names, then
     * picks one of three samplers, all of which sample at pixel centers and skip fully transparent
     * source pixels.
     */
    private fun draw(
        name: String,
        x: Float,
        y: Float,
        w: Float,
        h: Float,
        degrees: Float,
        alpha: Float,
    ) {
        if (w <= 0f || h <= 0f || alpha <= 0f) return
        val source = texture(name) ?: return
        // Alpha is truncated to a multiple of 1/255, so 0.5 becomes 127/255; values of 1 or more
        // give exactly 1f, which enables the direct-copy paths.
        val visibleAlpha = ((alpha.coerceIn(0f, 1f) * 255f).toInt()) / 255f
        val dx = state.x + state.scale * x
        val dy = state.y + state.scale * y
        val dw = state.scale * w
        val dh = state.scale * h
        val sourceCodes = source.opaqueCodes(profile.referenceBlend)
        if (degrees == 0f) {
            val left = max(state.left, kotlin.math.ceil(dx - 0.5f).toInt())
            val top = max(state.top, kotlin.math.ceil(dy - 0.5f).toInt())
            val right = min(state.right, kotlin.math.ceil(dx + dw - 0.5f).toInt())
            val bottom = min(state.bottom, kotlin.math.ceil(dy + dh - 0.5f).toInt())
            if (right <= left || bottom <= top) return
            // Exact 1:1 size allows sampling without division; the source column only needs its
            // start offset, and each following pixel advances by one.
            if (dw == source.width.toFloat() && dh == source.height.toFloat()) {
                // Computed from the clipped left edge, so clipping on the left skips the matching
                // source columns.
                val startU = floor(left + 0.5f - dx).toInt().coerceIn(0, source.width - 1)
                for (py in top until bottom) {
                    val sy = floor(py + 0.5f - dy).toInt()
                        .coerceIn(0, source.height - 1)
                    val sourceOffset = sy * source.width + startU
                    val destinationOffset = py * width + left
                    // Fully opaque textures at full alpha copy a whole row run of precomputed
                    // codes at once.
                    if (source.allOpaque && visibleAlpha == 1f) {
                        sourceCodes.copyInto(
                            codes,
                            destinationOffset,
                            sourceOffset,
                            sourceOffset + right - left,
                        )
                        continue
                    }
                    for (px in 0 until right - left) {
                        val sourceIndex = sourceOffset + px
                        val pixel = source.argb[sourceIndex]
                        val sourceAlpha = pixel ushr 24
                        if (sourceAlpha == 0xff && visibleAlpha == 1f) {
                            codes[destinationOffset + px] = sourceCodes[sourceIndex]
                        } else if (sourceAlpha != 0) {
                            blend(destinationOffset + px, pixel, visibleAlpha)
                        }
                    }
                }
                return
            }
            // Nearest-neighbor scaling: the destination pixel center is mapped back into texture
            // space, e.g. a 16-wide texture drawn 32 wide at dx = 0 samples column floor(5.5 *
            // 0.5) = 2 for px = 5.
            val inverseWidth = source.width / dw
            val inverseHeight = source.height / dh
            for (py in top until bottom) {
                val sy = floor((py + 0.5f - dy) * inverseHeight).toInt()
                    .coerceIn(0, source.height - 1)
                val sourceOffset = sy * source.width
                var destination = py * width + left
                for (px in left until right) {
                    val sx = floor((px + 0.5f - dx) * inverseWidth).toInt()
                        .coerceIn(0, source.width - 1)
                    val sourceIndex = sourceOffset + sx
                    val pixel = source.argb[sourceIndex]
                    val sourceAlpha = pixel ushr 24
                    if (sourceAlpha == 0xff && visibleAlpha == 1f) codes[destination] = sourceCodes[sourceIndex]
                    else if (sourceAlpha != 0) blend(destination, pixel, visibleAlpha)
                    destination++
                }
            }
            return
        }
        // Rotation is about the center of the destination rectangle; with y growing downward,
        // positive degrees turn the image clockwise on screen.
        val radians = degrees * (PI / 180.0)
        val cosine = cos(radians)
        val sine = sin(radians)
        val centerX = dx + dw / 2f
        val centerY = dy + dh / 2f
        if (profile.referenceBlend) {
            // Corners are snapped to 1/16 pixel; the quad is then rasterized as two triangles.
            fun corner(localX: Double, localY: Double): DoubleArray {
                return doubleArrayOf(
                    round((centerX + localX * cosine - localY * sine) * 16.0) / 16.0,
                    round((centerY + localX * sine + localY * cosine) * 16.0) / 16.0,
                )
            }
            // Corner names give texture (u, v): 00 is the top-left of the texture, 10 the
            // top-right and 01 the bottom-left.
            val corner00 = corner(-dw / 2.0, -dh / 2.0)
            val corner01 = corner(-dw / 2.0, dh / 2.0)
            val corner10 = corner(dw / 2.0, -dh / 2.0)
            val corner11 = corner(dw / 2.0, dh / 2.0)
            // The pixel box is the clip intersected with the corners' bounds, using the same
            // pixel-center rule as the axis-aligned paths.
            val left = max(
                state.left,
                kotlin.math.ceil(
                    minOf(
                        corner00[0],
                        corner01[0],
                        corner10[0],
                        corner11[0],
                    ) - 0.5,
                ).toInt(),
            )
            val top = max(
                state.top,
                kotlin.math.ceil(
                    minOf(
                        corner00[1],
                        corner01[1],
                        corner10[1],
                        corner11[1],
                    ) - 0.5,
                ).toInt(),
            )
            val right = min(
                state.right,
                kotlin.math.ceil(
                    maxOf(
                        corner00[0],
                        corner01[0],
                        corner10[0],
                        corner11[0],
                    ) - 0.5,
                ).toInt(),
            )
            val bottom = min(
                state.bottom,
                kotlin.math.ceil(
                    maxOf(
                        corner00[1],
                        corner01[1],
                        corner10[1],
                        corner11[1],
                    ) - 0.5,
                ).toInt(),
            )
            // Edge vectors of the first triangle (00, 10, 01); the cross product is twice its
            // signed area and the denominator for barycentric weights.
            val firstU = corner10[0] - corner00[0]
            val firstV = corner10[1] - corner00[1]
            val secondU = corner01[0] - corner00[0]
            val secondV = corner01[1] - corner00[1]
            val firstArea = firstU * secondV - secondU * firstV
            // Second triangle (11, 01, 10) uses edges pointing back from corner 11.
            val otherFirstU = corner01[0] - corner11[0]
            val otherFirstV = corner01[1] - corner11[1]
            val otherSecondU = corner10[0] - corner11[0]
            val otherSecondV = corner10[1] - corner11[1]
            val otherArea =
                otherFirstU * otherSecondV - otherSecondU * otherFirstV
            for (py in top until bottom) {
                for (px in left until right) {
                    val screenU = px + 0.5 - corner00[0]
                    val screenV = py + 0.5 - corner00[1]
                    // Solving p = u * first + v * second gives the fraction along the top edge (u)
                    // and along the left edge (v); both must be non-negative with u + v <= 1 for
                    // the pixel center to lie in the first triangle.
                    var textureU = (
                        screenU * secondV - screenV * secondU
                        ) / firstArea
                    var textureV = (
                        screenV * firstU - screenU * firstV
                        ) / firstArea
                    // Centers outside the first triangle are tested against the second; a center
                    // on the shared diagonal stays in the first one.
                    if (textureU < 0.0 || textureV < 0.0 || textureU + textureV > 1.0) {
                        val fromOpposite00 = px + 0.5 - corner11[0]
                        val fromOpposite01 = py + 0.5 - corner11[1]
                        val oppositeU =
                            (
                                fromOpposite00 * otherSecondV -
                                    fromOpposite01 * otherSecondU
                                ) / otherArea
                        val oppositeV =
                            (
                                fromOpposite01 * otherFirstU -
                                    fromOpposite00 * otherFirstV
                                ) / otherArea
                        if (oppositeU < 0.0 || oppositeV < 0.0 || oppositeU + oppositeV > 1.0) continue
                        // Weights in the second triangle run from corner 11, so they are mirrored
                        // back into texture coordinates: oppositeU = 0.25 means textureU = 0.75.
                        textureU = 1.0 - oppositeU
                        textureV = 1.0 - oppositeV
                    }
                    // Clamping keeps u = 1.0 on an edge inside the last column.
                    val textureX = floor(
                        textureU * source.width,
                    ).toInt().coerceIn(0, source.width - 1)
                    val textureY = floor(
                        textureV * source.height,
                    ).toInt().coerceIn(0, source.height - 1)
                    val sourceIndex = textureY * source.width + textureX
                    val pixel = source.argb[sourceIndex]
                    val sourceAlpha = pixel ushr 24
                    val destinationIndex = py * width + px
                    if (sourceAlpha == 0xff && visibleAlpha == 1f) {
                        codes[destinationIndex] = sourceCodes[sourceIndex]
                    } else if (sourceAlpha != 0) blend(destinationIndex, pixel, visibleAlpha)
                }
            }
            return
        }
        // Half extents of the rotated rectangle's axis-aligned bounds: a 20 by 10 image at 90
        // degrees gives half sizes of about 5 and 10.
        val boundingWidth = (kotlin.math.abs(cosine) * dw + kotlin.math.abs(sine) * dh) / 2.0
        val boundingHeight = (kotlin.math.abs(sine) * dw + kotlin.math.abs(cosine) * dh) / 2.0
        val left = max(state.left, kotlin.math.ceil(centerX - boundingWidth - 0.5).toInt())
        val top = max(state.top, kotlin.math.ceil(centerY - boundingHeight - 0.5).toInt())
        val right = min(state.right, kotlin.math.ceil(centerX + boundingWidth - 0.5).toInt())
        val bottom = min(state.bottom, kotlin.math.ceil(centerY + boundingHeight - 0.5).toInt())
        for (py in top until bottom) {
            for (px in left until right) {
                val fromCenterX = px + 0.5 - centerX
                val fromCenterY = py + 0.5 - centerY
                // Inverse rotation of the offset from the center, normalized so the image spans 0
                // to 1 on each axis.
                val u = (fromCenterX * cosine + fromCenterY * sine) / dw + 0.5
                val v = (-fromCenterX * sine + fromCenterY * cosine) / dh + 0.5
                // The half-open range keeps floor(u * width) and floor(v * height) inside the
                // texture and drops pixels outside the rotated rectangle.
                if (u < 0.0 || u >= 1.0 || v < 0.0 || v >= 1.0) continue
                val sourceIndex = floor(
                    v * source.height,
                ).toInt() * source.width + floor(u * source.width).toInt()
                val pixel = source.argb[sourceIndex]
                val sourceAlpha = pixel ushr 24
                val destinationIndex = py * width + px
                if (sourceAlpha == 0xff && visibleAlpha == 1f) codes[destinationIndex] = sourceCodes[sourceIndex]
                else if (sourceAlpha != 0) blend(destinationIndex, pixel, visibleAlpha)
            }
        }
    }

    /**
     * Source-over blend in 5/6/5 space with the pixel alpha times the image alpha: a 50% white
     * pixel at full image alpha over red 0 gives round(0.502 * 31) = 16. kotlin.math.round rounds
     * halves to even before the clamp.
     */
    private fun blend(destinationIndex: Int, pixel: Int, alpha: Float) {
        val source = (pixel ushr 24) / 255f * alpha
        val inverse = 1f - source
        val old = codes[destinationIndex].toInt() and 0xffff
        val maxRed = if (profile.referenceBlend) 31.5f else 31f
        val maxGreen = if (profile.referenceBlend) 63.5f else 63f
        val red = round(((pixel ushr 16) and 0xff) / 255f * source * maxRed + (old ushr 11) * inverse)
            .toInt().coerceIn(0, 31)
        val green = round(((pixel ushr 8) and 0xff) / 255f * source * maxGreen + ((old ushr 5) and 0x3f) * inverse)
            .toInt().coerceIn(0, 63)
        val blue = round((pixel and 0xff) / 255f * source * maxRed + (old and 0x1f) * inverse)
            .toInt().coerceIn(0, 31)
        codes[destinationIndex] = ((red shl 11) or (green shl 5) or blue).toShort()
    }

    /**
     * Converts the whole buffer on every call through the precomputed expansion table.
     */
    fun pixels(): IntArray {
        for (index in codes.indices) output[index] = expansion[codes[index].toInt() and 0xffff]
        return output
    }

    /**
     * Throws IllegalStateException; this painter supports only rectangles and images.
     */
    override fun circle(x: Float, y: Float, r: Float, color: Int) =
        error("Not an original Flappy drawing command")

    override fun line(x: Float, y: Float, x2: Float, y2: Float, color: Int, width: Float) =
        error("Not an original Flappy drawing command")

    override fun text(text: String, x: Float, y: Float, size: Float, color: Int, centered: Boolean) =
        error("Flappy uses original bitmap glyphs")

    companion object {
        // Scales a 5- or 6-bit value to 0..255 with rounding, e.g. (31 * 255 + 15) / 31 = 255.
        private fun expand(code: Int, maximum: Int): Int = (code * 255 + maximum / 2) / maximum

        // Quantizes each 8-bit channel by scaling to 31/63 or, for the reference flavor, 31.5/63.5
        // and rounding: red 200 gives 24 on the standard scale and 25 on the reference scale. The
        // reference scale can round 255 to 32, which the clamp keeps at 31.
        private fun encode(argb: Int, reference: Boolean): Int {
            val red = round(((argb ushr 16) and 0xff) / 255f * if (reference) 31.5f else 31f)
                .toInt().coerceAtMost(31)
            val green =
                round(((argb ushr 8) and 0xff) / 255f * if (reference) 63.5f else 63f)
                    .toInt().coerceAtMost(63)
            val blue =
                round((argb and 0xff) / 255f * if (reference) 31.5f else 31f)
                    .toInt().coerceAtMost(31)
            return (red shl 11) or (green shl 5) or blue
        }
    }
}
