/*
 * Renders a scene through a CRT filter. Drawing goes into a low-resolution offscreen bitmap sized
 * from the canvas's device scale, its pixels pass through RaidersCrtFilter, and the result is
 * stretched back onto the target canvas. The source and output bitmaps, the offscreen canvas, the
 * painter and the pixel buffer are kept between calls and rebuilt only when the source size
 * changes.
 */
package com.dalmefen.retrogames

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.hypot

internal class RaidersAndroidCrt(
    private val images: Map<String, Bitmap>,
) {
    private val filter = RaidersCrtFilter()
    private var source: Bitmap? = null
    private var output: Bitmap? = null
    private var offscreen: Canvas? = null
    private var painter: AndroidPainter? = null
    private var pixels = IntArray(0)
    private val matrix = Matrix()
    private val values = FloatArray(9)
    private val destination = RectF()
    private val paint = Paint().apply {
        isFilterBitmap = true
        isAntiAlias = false
    }

    fun render(
        canvas: Canvas,
        width: Float,
        height: Float,
        frame: RaidersCrtFrame,
        draw: (Painter) -> Unit,
    ): Boolean {
        if (width <= 0f || height <= 0f) return false

        canvas.getMatrix(matrix)
        matrix.getValues(values)
        // The device scale for each axis is the length of the matrix's transformed basis vector,
        // so rotation does not shrink it; a plain 2x scale gives 2.
        val scaleX = hypot(values[Matrix.MSCALE_X].toDouble(), values[Matrix.MSKEW_Y].toDouble())
            .toFloat()
        val scaleY = hypot(values[Matrix.MSKEW_X].toDouble(), values[Matrix.MSCALE_Y].toDouble())
            .toFloat()
        val scaledWidth = width * scaleX
        val scaledHeight = height * scaleY
        val (sourceWidth, sourceHeight) = RaidersCrt.dimensions(scaledWidth, scaledHeight)

        var current = source
        if (current == null ||
            current.width != sourceWidth ||
            current.height != sourceHeight
        ) {
            // The old bitmaps are recycled before being replaced, and the pixel buffer is resized
            // to the new source area.
            source?.recycle()
            output?.recycle()
            current = Bitmap.createBitmap(
                sourceWidth,
                sourceHeight,
                Bitmap.Config.ARGB_8888,
            )
            source = current
            output = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888)
            offscreen = Canvas(current)
            pixels = IntArray(sourceWidth * sourceHeight)
            // If no painter exists yet, one is created on the new offscreen canvas.
            painter?.bind(offscreen!!) ?: run {
                painter = AndroidPainter(offscreen!!, images)
            }
        }

        val crtCanvas = offscreen!!
        // The bitmap is reused, so it is cleared to opaque black before each draw.
        crtCanvas.drawColor(0xFF000000.toInt())
        crtCanvas.save()
        try {
            // This scale lets draw use the caller's logical coordinates; for example, a width of
            // 400 over a 200-pixel source scales by 0.5.
            crtCanvas.scale(
                sourceWidth.toFloat() / width,
                sourceHeight.toFloat() / height,
            )
            draw(painter!!)
        } finally {
            crtCanvas.restore()
        }

        source!!.getPixels(pixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight)
        val filtered = filter.apply(
            pixels = pixels,
            width = sourceWidth,
            height = sourceHeight,
            frame = frame,
            scaleX = sourceWidth.toFloat() / width,
            scaleY = sourceHeight.toFloat() / height,
        )
        output!!.setPixels(
            filtered,
            0,
            sourceWidth,
            0,
            0,
            sourceWidth,
            sourceHeight,
        )
        destination.set(0f, 0f, width, height)
        canvas.save()
        try {
            canvas.clipRect(0f, 0f, width, height)
            // A null source rect stretches the whole filtered bitmap over the target area, and
            // bitmap filtering smooths the upscale.
            canvas.drawBitmap(output!!, null, destination, paint)
        } finally {
            canvas.restore()
        }
        return true
    }
}
