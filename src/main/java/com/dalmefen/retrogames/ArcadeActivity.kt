package com.dalmefen.retrogames

import android.app.Activity
import android.app.Dialog
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface

/**
 * Starts one game: a flavour's MainActivity names its [gameId] and whether it uses the watch
 * layout. Everything is built in onCreate, so [wear] is read only once the subclass is ready.
 */
abstract class ArcadeActivity : Activity(), SensorEventListener {
    abstract val wear: Boolean
    abstract val gameId: String

    private lateinit var shell: ArcadeShell
    private lateinit var view: ArcadeView
    private lateinit var transport: JvmOnlineTransport
    private lateinit var sensors: SensorManager
    private var accelerometer: Sensor? = null
    private var dialog: Dialog? = null
    /**
     * The last screen-oriented reading and the reading taken as level, both in units of g.
     */
    private var readingX = 0f
    private var readingY = 0f
    private var zeroX = 0f
    private var zeroY = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val storage = PreferencesStorage(getSharedPreferences("arcade", MODE_PRIVATE))
        // The clock is in milliseconds; unknown ids fall back to OMOK.
        shell = ArcadeShell(GameId.from(gameId), storage, wear) { System.currentTimeMillis() }
        sensors = getSystemService(SENSOR_SERVICE) as SensorManager
        accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        shell.settings.applyTiltDefault(accelerometer != null)
        view = ArcadeView(this, shell)
        setContentView(view)
        view.calibrate = {
            zeroX = readingX
            zeroY = readingY
        }
        transport = JvmOnlineTransport()
        shell.attachOnline(transport) { title, value, secret, done ->
            dialog = onlinePrompt(title, value, secret, shell.id, wear, done)
        }
    }

    override fun onPause() {
        super.onPause()
        view.active = false
        view.stopAudio()
        shell.onHostPause()
        sensors.unregisterListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The shell does not update while it is suspended.
        shell.onHostResume()
        view.active = true
        restoreArcadeSystemBars()
        accelerometer?.let { sensors.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) restoreArcadeSystemBars()
    }

    override fun onDestroy() {
        view.close()
        transport.close()
        dialog?.dismiss()
        super.onDestroy()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean = view.key(event) || super.dispatchKeyEvent(event)

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean =
        view.motion(event) || super.dispatchGenericMotionEvent(event)

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        val prompt = dialog
        if (prompt != null && prompt.isShowing) prompt.hideOnlineKeyboardOrCancel()
        else if (shell.exitsOnBack) finish()
        else shell.back()
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Device axes turned to the screen's: x grows to the right and y downwards, so tilting
        // the right edge down gives a positive x.
        val x = -event.values[0] / SensorManager.GRAVITY_EARTH
        val y = event.values[1] / SensorManager.GRAVITY_EARTH
        @Suppress("DEPRECATION")
        when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> { readingX = y; readingY = -x }
            Surface.ROTATION_180 -> { readingX = -x; readingY = -y }
            Surface.ROTATION_270 -> { readingX = -y; readingY = x }
            else -> { readingX = x; readingY = y }
        }
        // About 30 degrees from level gives a full reading of 1.
        shell.input.tiltX = (readingX - zeroX) * 2f
        shell.input.tiltY = (readingY - zeroY) * 2f
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
}
