/*
 * Checks on a real bitmap that rectangles and images land where placed, that push offsets and
 * scales later drawing, and that an unknown image name draws nothing.
 */
package com.dalmefen.retrogames

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AndroidPainterTest {
    @Test
    fun drawsRectsAndImagesWherePlacedAndSkipsMissingImages() {
        // A new ARGB bitmap starts fully transparent, so untouched pixels read 0.
        val target = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        val red = 0xFFFF0000.toInt()
        val green = 0xFF00FF00.toInt()
        val placeholder = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(red) }
        val painter = AndroidPainter(Canvas(target), mapOf("placeholder" to placeholder))

        painter.rect(2f, 2f, 6f, 6f, green)
        painter.push(20f, 20f, 2f)
        painter.image("placeholder", 1f, 1f, 4f, 4f)
        painter.image("absent", 0f, 0f, 10f, 10f)
        painter.pop()

        assertEquals(green, target.getPixel(4, 4))
        // The rectangle covers 2..8, so (10, 10) lies outside it.
        assertEquals(0, target.getPixel(10, 10))
        // Pushed at (20, 20) with scale 2, the image covers 22..30.
        assertEquals(red, target.getPixel(23, 23))
        assertEquals(red, target.getPixel(29, 29))
        assertEquals(0, target.getPixel(21, 21))
        // The absent image would have covered 20..40 under the push, so a clear pixel here also
        // shows it was skipped.
        assertEquals(0, target.getPixel(31, 31))
    }
}
