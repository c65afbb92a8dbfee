/*
 * Declares the drawing surface the games render through; implementers must supply rect, image,
 * circle, line, text, push and pop. Every richer image call has a default that falls back to a
 * simpler call and ends at plain image, so a minimal painter still draws each sprite but without
 * the extra effect. imageRepeatedTinted is the only default with its own logic: it tiles a texture
 * under a clip between push and pop.
 */
package com.dalmefen.retrogames

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.sqrt

interface Painter {
    /**
     * The default returns false without calling draw, so the callback runs only in a painter that
     * overrides this.
     */
    fun flappyFramebuffer(
        width: Float,
        height: Float,
        profile: FlappyFramebufferPainter.Profile,
        draw: (Painter, Float, Float) -> Unit,
    ): Boolean = false

    fun raidersCrt(width: Float, height: Float, frame: RaidersCrtFrame, draw: (Painter) -> Unit): Boolean = false

    fun rect(x: Float, y: Float, w: Float, h: Float, color: Int, radius: Float = 0f)

    fun imageMirrored(name: String, x: Float, y: Float, w: Float, h: Float) {
        image(name, x, y, w, h)
    }

    fun imageAlpha(name: String, x: Float, y: Float, w: Float, h: Float, alpha: Float) {
        image(name, x, y, w, h)
    }

    fun imageRegion(name: String, x: Float, y: Float, w: Float, h: Float, sx: Float, sy: Float, sw: Float, sh: Float) {
        image(name, x, y, w, h)
    }

    fun imageRotated(name: String, x: Float, y: Float, w: Float, h: Float, degrees: Float) {
        image(name, x, y, w, h)
    }

    fun imageAffine(
        name: String,
        x: Float,
        y: Float,
        ux: Float,
        uy: Float,
        vx: Float,
        vy: Float,
        alpha: Float = 1f,
    ) {
        // Only the lengths of the u and v axes are kept as width and height, so rotation and shear
        // are lost; u = (3, 4) gives width 5.
        imageAlpha(name, x, y, sqrt(ux * ux + uy * uy), sqrt(vx * vx + vy * vy), alpha)
    }

    fun imageMapped(name: String, x: Float, y: Float, w: Float, h: Float, black: Int, white: Int) {
        image(name, x, y, w, h)
    }

    fun imageMappedAffine(
        name: String,
        x: Float,
        y: Float,
        ux: Float,
        uy: Float,
        vx: Float,
        vy: Float,
        black: Int,
        white: Int,
        alpha: Float = 1f,
    ) {
        imageAffine(name, x, y, ux, uy, vx, vy, alpha)
    }

    fun imageTintedRotated(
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
        imageRotated(name, x, y, w, h, degrees)
    }

    fun imageRepeatedTinted(
        name: String,
        x: Float,
        y: Float,
        w: Float,
        h: Float,
        u0: Float,
        v0: Float,
        u1: Float,
        v1: Float,
        red: Float,
        green: Float,
        blue: Float,
        alpha: Float,
    ) {
        // An empty size, or an empty or reversed texture range, draws nothing; this also prevents
        // dividing by zero on the next two lines.
        if (w <= 0f || h <= 0f || u1 <= u0 || v1 <= v0) return
        // This is the width of one texture repeat: w = 100 with u0 = 0.5 and u1 = 2.5 gives 50.
        val tileW = w / (u1 - u0)
        val tileH = h / (v1 - v0)
        push(0f, 0f)
        try {
            // The clip trims partial tiles at the edges; with the default no-op clipRect, those
            // tiles spill past the rect.
            clipRect(x, y, w, h)
            var row = floor(v0).toInt()
            val endRow = ceil(v1).toInt()
            while (row < endRow) {
                // Columns run from floor(u0) up to but not including ceil(u1). With u0 = 0.5 and
                // u1 = 2.5 that gives columns 0, 1 and 2, drawn at x - 25, x + 25 and x + 75, and
                // the first and last each lie half outside the rect.
                var column = floor(u0).toInt()
                val endColumn = ceil(u1).toInt()
                while (column < endColumn) {
                    imageTintedRotated(
                        name,
                        x + (column - u0) * tileW,
                        y + (row - v0) * tileH,
                        tileW,
                        tileH,
                        0f,
                        red,
                        green,
                        blue,
                        alpha,
                    )
                    column++
                }
                row++
            }
        } finally {
            // This runs even if a tile draw throws, so the level opened by push is always closed.
            pop()
        }
    }

    fun clipRect(x: Float, y: Float, w: Float, h: Float) = Unit

    fun image(name: String, x: Float, y: Float, w: Float, h: Float)

    fun circle(x: Float, y: Float, r: Float, color: Int)

    fun line(x: Float, y: Float, x2: Float, y2: Float, color: Int, width: Float = 1f)

    fun text(text: String, x: Float, y: Float, size: Float, color: Int = Palette.white, centered: Boolean = false)

    fun push(x: Float, y: Float, scale: Float = 1f)

    fun pop()
}
