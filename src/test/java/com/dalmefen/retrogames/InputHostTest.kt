package com.dalmefen.retrogames

import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.MotionEvent.AXIS_HAT_X
import android.view.MotionEvent.AXIS_X
import android.view.MotionEvent.AXIS_Y
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class InputHostTest {
    private val controller = ShadowChoreographer.setPaused(true).let { Robolectric.buildActivity(MainActivity::class.java) }
    private val activity get() = controller.get()
    private val view get() = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ArcadeView
    private val shell get() = view.shell
    private val held get() = shell.input.held

    private fun key(code: Int, action: Int = KeyEvent.ACTION_DOWN) = activity.dispatchKeyEvent(KeyEvent(action, code))
    private fun tap(code: Int) = key(code).also { key(code, KeyEvent.ACTION_UP) }
    private fun motion(source: Int, action: Int, vararg axes: Pair<Int, Float>) = activity.dispatchGenericMotionEvent(
        MotionEvent.obtain(0, 0, action, 1, arrayOf(MotionEvent.PointerProperties()),
            arrayOf(MotionEvent.PointerCoords().apply { axes.forEach { setAxisValue(it.first, it.second) } }), 0, 0, 1f, 1f, 1, 0, source, 0)
    )
    private fun touch(action: Int, x: Float, y: Float) = view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    private fun frame() = view.draw(Canvas(Bitmap.createBitmap(800, 1400, Bitmap.Config.ARGB_8888)))
    private fun run(frames: Int) = repeat(frames) { shell.update(1f / 60f) }

    // An 800 by 1400 pixel view (scale 2), drawn once so the shell has its targets.
    private fun launch() = controller.setup().also { view.layout(0, 0, 800, 1400); frame() }

    // The Flappy title takes menu input; after it the game takes actions.
    private fun play(start: () -> Unit = { launch(); tap(KeyEvent.KEYCODE_ENTER) }) {
        start(); run(60); tap(KeyEvent.KEYCODE_SPACE); run(60)
    }

    @Test
    fun keysGamepadButtonsAndJoystick() {
        play()
        // Space and the gamepad's A each hold A, until the last of them lets go.
        key(KeyEvent.KEYCODE_SPACE); key(KeyEvent.KEYCODE_BUTTON_A); key(KeyEvent.KEYCODE_SPACE, KeyEvent.ACTION_UP)
        assertTrue(Action.A in held)
        key(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_UP)
        assertTrue(motion(InputDevice.SOURCE_JOYSTICK, MotionEvent.ACTION_MOVE, AXIS_X to 0.8f, AXIS_Y to 0.05f, AXIS_HAT_X to -1f))
        assertEquals(0.8f to 0f, shell.input.stickX to shell.input.stickY)
        assertEquals(setOf(Action.LEFT), held)
        motion(InputDevice.SOURCE_JOYSTICK, MotionEvent.ACTION_MOVE, AXIS_HAT_X to 1f)
        assertEquals(setOf(Action.RIGHT), held)
    }

    @Test
    fun touchTapsAButtonGivenInPixelsAndHoldsAInPlay() {
        launch()
        val (x, y) = shell.targets.first { it.label == "Play" }.let { (it.x + it.w / 2f) * 2f to (it.y + it.h / 2f) * 2f }
        play { touch(MotionEvent.ACTION_DOWN, x, y); touch(MotionEvent.ACTION_UP, x, y) }
        touch(MotionEvent.ACTION_DOWN, x, y)
        assertTrue(Action.A in held)
        touch(MotionEvent.ACTION_CANCEL, x, y)
        assertFalse(Action.A in held)
    }

    @Test
    fun crownStepsFocusAndWheelTurnsThePage() {
        play()
        tap(KeyEvent.KEYCODE_ESCAPE)
        frame()
        // A crown turned back wraps the focus to the last row; a wheel turned down shows the next page.
        assertTrue(motion(InputDevice.SOURCE_ROTARY_ENCODER, MotionEvent.ACTION_SCROLL, MotionEvent.AXIS_SCROLL to 1f))
        assertEquals(shell.targets.size - 1, shell.selected)
        assertTrue(motion(InputDevice.SOURCE_MOUSE, MotionEvent.ACTION_SCROLL, MotionEvent.AXIS_VSCROLL to -1f))
        frame()
        assertTrue(shell.targets.any { it.label == "Main menu" })
    }

    @Test
    fun tiltIsCalibratedWhenPlayStarts() {
        val sensors = shadowOf(activity.getSystemService(SensorManager::class.java))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        launch()
        // The right edge tipped down by a quarter of g reads 0.5 until play takes it as level.
        val tipped = SensorEventBuilder.newBuilder(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER)[0], floatArrayOf(-0.25f * SensorManager.GRAVITY_EARTH, 0f, 9f)).build()
        sensors.sendSensorEventToListeners(tipped)
        frame()
        assertEquals(0.5f, shell.input.tiltX, 1e-4f)
        assertTrue(shell.input.x > 0.5f)
        tap(KeyEvent.KEYCODE_ENTER)
        frame()
        sensors.sendSensorEventToListeners(tipped)
        assertEquals(0f, shell.input.tiltX, 1e-4f)
    }

    @Test
    fun hostPauseFreezesTheShellAndResumeLetsItGoOn() {
        launch(); tap(KeyEvent.KEYCODE_ENTER)
        // The title comes back by itself; a run would wait on the pause screen.
        controller.pause()
        assertEquals(Screen.PAUSE, shell.screen)
        controller.resume()
        assertEquals(Screen.PLAY, shell.screen)
        // Leave the title and flap; then Resume on the pause screen while the host is still away.
        play { }
        run(60); tap(KeyEvent.KEYCODE_SPACE)
        val game = shell.game as FlappyGame
        controller.pause()
        shell.back()
        val y = game.y
        run(30)
        assertEquals(y, game.y)
        controller.resume()
        run(30)
        assertNotEquals(y, game.y)
    }

    @Test
    fun backPausesPlayAndLeavesFromHome() {
        // What the system calls for Back: with the choreographer paused the window is never
        // attached, so a KEYCODE_BACK event would not be tracked here.
        @Suppress("DEPRECATION") fun back() = activity.onBackPressed()
        launch(); tap(KeyEvent.KEYCODE_ENTER)
        back()
        assertEquals(Screen.PAUSE, shell.screen)
        for (label in listOf("NEXT", "Main menu")) frame().also { shell.targets.first { it.label == label }.action() }
        assertEquals(Screen.HOME, shell.screen)
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }
}
