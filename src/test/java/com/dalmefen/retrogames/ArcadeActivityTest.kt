/*
 * Launches a flavour's MainActivity under Robolectric and drives its ArcadeView by hand, checking
 * that a key starts play and that settings persist across activity instances. Frames are drawn
 * explicitly because the choreographer is paused.
 */
package com.dalmefen.retrogames

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class ArcadeActivityTest {
    // The view asks for a frame after every frame; a paused choreographer waits for the clock.
    private fun launch() = ShadowChoreographer.setPaused(true).let { Robolectric.buildActivity(MainActivity::class.java).setup() }

    /**
     * setContentView places the ArcadeView as the only child of the content frame.
     */
    private fun MainActivity.arcade() = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ArcadeView

    /**
     * Bitmap creation rejects a zero size, and the view may not be laid out yet, so each side is
     * at least 1.
     */
    private fun ArcadeView.frame() = draw(Canvas(Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))

    @Test
    fun opensHomeAndAKeyStartsPlay() {
        val activity = launch().get()
        val view = activity.arcade()
        view.frame()
        assertEquals(Screen.HOME, view.shell.screen)
        // Down then up, as a real key press arrives.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        view.frame()
        assertEquals(Screen.PLAY, view.shell.screen)
    }

    @Test
    fun settingsOutliveTheActivityAndNullRemovesAKey() {
        // No accelerometer here, so tilt starts off unless a stored choice says otherwise.
        val first = launch()
        first.get().arcade().shell.settings.setTilt(true)
        // The second launch is a new activity, so a tilt of true there can only have come from
        // storage.
        first.pause().stop().destroy()
        assertEquals(true, launch().get().arcade().shell.settings.tilt)

        // The same preferences file that onCreate opens; mode 0 is MODE_PRIVATE.
        val storage = PreferencesStorage(first.get().getSharedPreferences("arcade", 0))
        storage.write("online.token", "t")
        storage.write("online.token", null)
        assertNull(storage.read("online.token"))
    }
}
