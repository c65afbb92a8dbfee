package com.dalmefen.retrogames

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.ceil
import kotlin.math.min

/**
 * Draws Flappy Bird into a reusable software framebuffer, then magnifies it
 * with crisp nearest-neighbor filtering.
 *
 * The logical surface is sized from the physical view rather than clamped to
 * 288x512.
 */
internal class FlappyAndroidFramebuffer(
    private val images: Map<String, Bitmap>,
    private val profile: FlappyFramebufferPainter.Profile = FlappyFramebufferPainter.Profile.RGB565
) {
    private var raster: FlappyFramebufferPainter? = null
    private var bitmap: Bitmap? = null
    private val textures = HashMap<String, FlappyFramebufferPainter.Texture>()
    private val paint = Paint().apply {
        isAntiAlias = false
        isFilterBitmap = false
    }
    private val destination = RectF()

    fun render(
        canvas: Canvas,
        width: Float,
        height: Float,
        draw: Painter.(Float, Float) -> Unit
    ): Boolean = render(canvas, width, height, profile, draw)

    fun render(
        canvas: Canvas,
        width: Float,
        height: Float,
        profile: FlappyFramebufferPainter.Profile,
        draw: Painter.(Float, Float) -> Unit
    ): Boolean {
        // Zero or negative sizes would make the scale zero and the logical size infinite or NaN,
        // so nothing is drawn and false is returned.
        if (width <= 0f || height <= 0f) return false

        // Fit the original 288x512 composition to the current physical area.
        // Never scale it non-uniformly just to fill the screen.
        val scale = min(width / 288f, height / 512f)
        // One logical axis stays at 288 or 512 and the other grows. For example, a 1080x2400 view
        // gives a scale of 3.75 and a 288x640 surface.
        val logicalWidth = width / scale
        val logicalHeight = height / scale

        // Cap the buffer size to remain safe on very large screens.
        val rasterWidth = ceil(logicalWidth).toInt()
        val rasterHeight = ceil(logicalHeight).toInt()
        // An oversized request returns false without drawing, and the previous raster and bitmap
        // are kept.
        if (rasterWidth > 2048 || rasterHeight > 2048) return false

        val current = raster
        // The painter is rebuilt only when the size or profile changes. The texture map outlives
        // rebuilds, so each image is converted to pixels at most once.
        val reusable = current != null &&
            current.width == rasterWidth &&
            current.height == rasterHeight &&
            current.profile == profile
        if (!reusable) {
            raster = FlappyFramebufferPainter(rasterWidth, rasterHeight, { name ->
                textures.getOrPut(name) {
                    // A missing image yields null and is not stored, so it is looked up again on
                    // every request.
                    val image = images[name] ?: return@FlappyFramebufferPainter null
                    val pixels = IntArray(image.width * image.height)
                    image.getPixels(
                        pixels,
                        0,
                        image.width,
                        0,
                        0,
                        image.width,
                        image.height
                    )
                    FlappyFramebufferPainter.Texture(image.width, image.height, pixels)
                }
            }, profile)
            // The old bitmap is recycled only once a new painter exists. The replacement matches
            // the raster exactly, so setPixels below covers it edge to edge.
            bitmap?.recycle()
            bitmap = Bitmap.createBitmap(
                rasterWidth,
                rasterHeight,
                Bitmap.Config.ARGB_8888
            )
        }

        // This is never null here: it was either reused or created just above.
        val painter = raster!!
        painter.begin()
        painter.draw(logicalWidth, logicalHeight)

        bitmap!!.setPixels(
            painter.pixels(),
            0,
            rasterWidth,
            0,
            0,
            rasterWidth,
            rasterHeight
        )
        // Scaling the whole raster rather than the view keeps every logical pixel the same
        // on-screen size.
        destination.set(0f, 0f, rasterWidth * scale, rasterHeight * scale)
        // Restoring in finally keeps the clip from leaking into later drawing even if drawBitmap
        // throws.
        canvas.save()
        return try {
            // The rounded-up framebuffer may overhang the view; clip it to the view bounds.
            canvas.clipRect(0f, 0f, width, height)
            canvas.drawBitmap(bitmap!!, null, destination, paint)
            true
        } finally {
            canvas.restore()
        }
    }
}
