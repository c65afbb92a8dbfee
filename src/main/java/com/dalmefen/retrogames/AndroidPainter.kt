/*
 * Implements the Painter calls on an Android Canvas, looking images up by name in a fixed map. The
 * Paint, RectF, Rect and Matrix fields are reused on every call, so each method sets each property
 * it depends on before drawing. push/pop and the mirrored and rotated image calls save and restore
 * the canvas state, so saves and restores must stay balanced. The raiders CRT and flappy
 * framebuffer helpers are built on first use and kept for later frames.
 */
package com.dalmefen.retrogames

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/**
 * Draws the shell's painter calls on an Android Canvas. The canvas is bound before each frame;
 * an image missing from the map is skipped.
 */
internal class AndroidPainter(
    private var canvas: Canvas?,
    private val images: Map<String, Bitmap>,
) : Painter {
    /**
     * Shared by rect and circle; only the colour changes per call.
     */
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Shared by line calls, which set colour and width each time.
     */
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Shared by every bitmap call, so each one resets alpha and colour filter before drawing, or
     * it would inherit the previous call's values.
     */
    private val bitmap = Paint(Paint.FILTER_BITMAP_FLAG)
    private val destination = RectF()
    private val source = Rect()
    private val matrix = Matrix()
    private val colors = ColorMatrix()
    /**
     * Null until the first raidersCrt call.
     */
    private var crt: RaidersAndroidCrt? = null
    /**
     * Null until the first flappyFramebuffer call.
     */
    private var framebuffer: FlappyAndroidFramebuffer? = null

    /**
     * Throws if no canvas is set, so the constructor or bind must supply one before any drawing
     * call.
     */
    private val target: Canvas get() = canvas!!

    /**
     * Only swaps the canvas; paints and lazily built helpers carry over.
     */
    fun bind(canvas: Canvas) {
        this.canvas = canvas
    }

    override fun raidersCrt(width: Float, height: Float, frame: RaidersCrtFrame, draw: (Painter) -> Unit): Boolean =
        // Created on first use, because it builds its own painter for the offscreen bitmap.
        (crt ?: RaidersAndroidCrt(images).also { crt = it }).render(target, width, height, frame, draw)

    /**
     * The helper's callback passes two values through, and the caller draws with this painter
     * rather than one the framebuffer makes.
     */
    override fun flappyFramebuffer(
        width: Float,
        height: Float,
        profile: FlappyFramebufferPainter.Profile,
        draw: (Painter, Float, Float) -> Unit,
    ): Boolean = (framebuffer ?: FlappyAndroidFramebuffer(images).also { framebuffer = it })
        .render(target, width, height, profile) { a, b -> draw(this, a, b) }

    override fun rect(x: Float, y: Float, w: Float, h: Float, color: Int, radius: Float) {
        fill.color = color
        destination.set(x, y, x + w, y + h)
        // A radius of zero or less draws a plain rectangle.
        if (radius > 0f) target.drawRoundRect(destination, radius, radius, fill) else target.drawRect(destination, fill)
    }

    override fun image(name: String, x: Float, y: Float, w: Float, h: Float) {
        draw(name, x, y, w, h, 1f, null)
    }

    override fun imageMirrored(name: String, x: Float, y: Float, w: Float, h: Float) {
        target.save()
        // Scaling x by -1 about the image's centre flips it in place: with x = 10 and w = 20 the
        // mirror line is x = 20, so the image still covers 10..30.
        target.scale(-1f, 1f, x + w / 2f, y + h / 2f)
        draw(name, x, y, w, h, 1f, null)
        target.restore()
    }

    override fun imageAlpha(name: String, x: Float, y: Float, w: Float, h: Float, alpha: Float) {
        draw(name, x, y, w, h, alpha, null)
    }

    override fun imageRegion(name: String, x: Float, y: Float, w: Float, h: Float, sx: Float, sy: Float, sw: Float, sh: Float) {
        // An unknown name returns before any shared Paint state is touched.
        val image = images[name] ?: return
        // The region is in the image's own pixels.
        source.set(sx.toInt(), sy.toInt(), (sx + sw).toInt(), (sy + sh).toInt())
        destination.set(x, y, x + w, y + h)
        // draw or affine may have left a partial alpha or a filter here.
        bitmap.alpha = 255
        bitmap.colorFilter = null
        target.drawBitmap(image, source, destination, bitmap)
    }

    override fun imageRotated(name: String, x: Float, y: Float, w: Float, h: Float, degrees: Float) {
        imageTintedRotated(name, x, y, w, h, degrees, 1f, 1f, 1f, 1f)
    }

    override fun imageTintedRotated(
        name: String,
        x: Float,
        y: Float,
        w: Float,
        h: Float,
        degrees: Float,
        red: Float,
        green: Float,
        blue: Float,
        alpha: Float,
    ) {
        // Positive degrees turn clockwise on screen about the image's centre.
        target.save()
        // The rotation stays in force only until the restore below.
        target.rotate(degrees, x + w / 2f, y + h / 2f)
        colors.setScale(red, green, blue, 1f)
        // With all three scales at 1 no filter is made; otherwise a new filter is built from the
        // shared matrix. Alpha goes through the paint, not the matrix, whose alpha scale stays 1.
        draw(name, x, y, w, h, alpha, if (red == 1f && green == 1f && blue == 1f) null else ColorMatrixColorFilter(colors))
        target.restore()
    }

    override fun imageAffine(name: String, x: Float, y: Float, ux: Float, uy: Float, vx: Float, vy: Float, alpha: Float) {
        affine(name, x, y, ux, uy, vx, vy, alpha, null)
    }

    override fun imageMapped(name: String, x: Float, y: Float, w: Float, h: Float, black: Int, white: Int) {
        draw(name, x, y, w, h, 1f, mapped(black, white))
    }

    override fun imageMappedAffine(
        name: String,
        x: Float,
        y: Float,
        ux: Float,
        uy: Float,
        vx: Float,
        vy: Float,
        black: Int,
        white: Int,
        alpha: Float,
    ) {
        affine(name, x, y, ux, uy, vx, vy, alpha, mapped(black, white))
    }

    override fun clipRect(x: Float, y: Float, w: Float, h: Float) {
        // Canvas clips intersect the current clip and last until an enclosing restore, so a clip
        // made inside push and pop ends at pop.
        target.clipRect(x, y, x + w, y + h)
    }

    override fun circle(x: Float, y: Float, r: Float, color: Int) {
        fill.color = color
        target.drawCircle(x, y, r, fill)
    }

    override fun line(x: Float, y: Float, x2: Float, y2: Float, color: Int, width: Float) {
        stroke.color = color
        stroke.strokeWidth = width
        target.drawLine(x, y, x2, y2, stroke)
    }

    override fun text(text: String, x: Float, y: Float, size: Float, color: Int, centered: Boolean) {
        // y is the baseline.
        this.text.color = color
        this.text.textSize = size
        this.text.textAlign = if (centered) Paint.Align.CENTER else Paint.Align.LEFT
        // Colour, size and alignment are set on each call because the Paint keeps them between
        // calls.
        target.drawText(text, x, y, this.text)
    }

    /**
     * The translation is applied before the scale, so (x, y) is in the outer coordinates and later
     * drawing is scaled about it; each push needs a matching pop.
     */
    override fun push(x: Float, y: Float, scale: Float) {
        target.save()
        target.translate(x, y)
        target.scale(scale, scale)
    }

    override fun pop() {
        target.restore()
    }

    private fun draw(name: String, x: Float, y: Float, w: Float, h: Float, alpha: Float, filter: ColorMatrixColorFilter?) {
        val image = images[name] ?: return
        destination.set(x, y, x + w, y + h)
        // Alpha is clamped, then truncated: 0.5 gives 127, and 2 gives 255.
        bitmap.alpha = (alpha.coerceIn(0f, 1f) * 255f).toInt()
        bitmap.colorFilter = filter
        target.drawBitmap(image, null, destination, bitmap)
    }

    /**
     * Maps the image's unit square to the origin (x, y) and the edges (ux, uy) and (vx, vy).
     */
    private fun affine(
        name: String,
        x: Float,
        y: Float,
        ux: Float,
        uy: Float,
        vx: Float,
        vy: Float,
        alpha: Float,
        filter: ColorMatrixColorFilter?,
    ) {
        val image = images[name] ?: return
        // A bitmap pixel (px, py) lands at (x + ux·px/width + vx·py/height, y + uy·px/width +
        // vy·py/height); a 16×16 image with u = (32, 0) and v = (0, 32) draws at double size with
        // its corner at (x, y).
        matrix.setValues(
            floatArrayOf(
                ux / image.width, vx / image.height, x,
                uy / image.width, vy / image.height, y,
                0f, 0f, 1f,
            )
        )
        bitmap.alpha = (alpha.coerceIn(0f, 1f) * 255f).toInt()
        bitmap.colorFilter = filter
        target.drawBitmap(image, matrix, bitmap)
    }

    /**
     * Each channel, alpha included, goes from black's value at 0 to white's value at 255.
     */
    private fun mapped(black: Int, white: Int): ColorMatrixColorFilter {
        // Pulls the byte at the given shift out of each ARGB colour, paired as black's value then
        // white's.
        fun channel(shift: Int) = ((black ushr shift) and 0xff) to ((white ushr shift) and 0xff)
        val (redBlack, redWhite) = channel(16)
        val (greenBlack, greenWhite) = channel(8)
        val (blueBlack, blueWhite) = channel(0)
        val (alphaBlack, alphaWhite) = channel(24)
        // Each row gives out = in · scale + offset, with the offset in 0..255: black red 32 and
        // white red 224 turn input 0 into 32 and input 255 into 32 + 192 = 224.
        return ColorMatrixColorFilter(
            floatArrayOf(
                (redWhite - redBlack) / 255f, 0f, 0f, 0f, redBlack.toFloat(),
                0f, (greenWhite - greenBlack) / 255f, 0f, 0f, greenBlack.toFloat(),
                0f, 0f, (blueWhite - blueBlack) / 255f, 0f, blueBlack.toFloat(),
                0f, 0f, 0f, (alphaWhite - alphaBlack) / 255f, alphaBlack.toFloat(),
            )
        )
    }
}
