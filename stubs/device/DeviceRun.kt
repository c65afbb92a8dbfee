/*
 * Stand-in for a phone or watch (device stand-in, not project code): runs the built flavour's
 * MainActivity under Robolectric with real pixels and plays a script into it at 60 frames a
 * second of real time. DeviceMain starts it with the flavour, script and screen qualifiers as
 * system properties; Surefire does not run it.
 *
 * Script, one command a line (# starts a comment; x, y in view pixels, times in seconds):
 *   wait 1.5              let the game run
 *   key DPAD_UP [0.5]     press a key by its KeyEvent name (KEYCODE_ optional), held one frame
 *                         or the given time
 *   tap 120 300           touch down and up
 *   drag 10 300 200 300 [0.25]
 *   text Alice            type an answer into the open text prompt and press OK
 *   cancel                press Cancel on the open text prompt
 *   shot home             write target/device/<flavour>/home.png
 * After every command a line goes to target/device/<flavour>/state.log: the time, the command,
 * the screen, the game's status and score and the online message.
 */
package com.dalmefen.retrogames.device

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.dalmefen.retrogames.ArcadeView
import com.dalmefen.retrogames.MainActivity
import java.io.File
import java.time.Duration
import kotlin.math.roundToInt
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The app's own classes are instrumented too, so their clock is the device clock the script
// advances.
@Config(
    shadows = [DeviceAudioTrack::class, DeviceMediaExtractor::class],
    instrumentedPackages = ["com.dalmefen.retrogames"],
)
class DeviceRun {
    private val frame = Duration.ofNanos(16_666_667)
    private lateinit var activity: MainActivity
    private lateinit var view: ArcadeView
    private val canvas by lazy { Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) }
    private var frames = 0
    private var drawn = false
    private val log = StringBuilder()

    @Test
    fun run() {
        val flavor = System.getProperty("device.flavor")
        val script = File(System.getProperty("device.script")).readLines()
        RuntimeEnvironment.setQualifiers(System.getProperty("device.qualifiers"))
        // Vsync comes every frame of the clock, not at once, as the view asks for the next frame
        // from each one.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(frame)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        check(activity.gameId == flavor) { "This build starts ${activity.gameId}; build with -Dflavor=$flavor" }
        view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ArcadeView
        val out = File("target/device/$flavor").apply { mkdirs() }
        try {
            // The first frame lays the window out, the second draws it.
            step(2)
            state("start ${System.getProperty("device.qualifiers")} ${view.width}x${view.height}")
            script.forEachIndexed { index, raw ->
                val line = raw.substringBefore('#').trim()
                if (line.isEmpty()) return@forEachIndexed
                val words = line.split(Regex("\\s+"))
                fun number(i: Int, default: Float? = null) = words.getOrNull(i)?.toFloat() ?: default
                    ?: error("Line ${index + 1}: '$line' needs a number")
                when (words[0]) {
                    "wait" -> step(seconds(number(1)))
                    "key" -> key(words[1], seconds(number(2, 0f)).coerceAtLeast(1))
                    "tap" -> drag(number(1), number(2), number(1), number(2), 1)
                    "drag" -> drag(number(1), number(2), number(3), number(4), seconds(number(5, 0.25f)).coerceAtLeast(1))
                    "text" -> answer(line.removePrefix("text").trim(), "OK")
                    "cancel" -> answer("", "Cancel")
                    "shot" -> shot(File(out, "${words[1]}.png"))
                    else -> error("Line ${index + 1}: unknown command '$line'")
                }
                state(line)
            }
        } finally {
            File(out, "state.log").writeText(log.toString())
            println(log)
            controller.pause().stop().destroy()
        }
    }

    private fun seconds(value: Float) = (value * 60f).roundToInt()

    /**
     * Runs whole frames: the clock and looper move on and a frame the view asked for is drawn. A
     * frame takes at least its 1/60 s of real time, as on a device, so the server's replies come
     * back as soon by the device clock as they would on a phone or watch.
     */
    private fun step(count: Int) = repeat(count) {
        val start = System.nanoTime()
        shadowOf(Looper.getMainLooper()).idleFor(frame)
        frames++
        // Until the first layout the view has no size to draw at.
        if (view.isLaidOut && (view.isDirty || !drawn)) view.draw(canvas).also { drawn = true }
        val rest = frame.toNanos() - (System.nanoTime() - start)
        if (rest > 0) Thread.sleep(rest / 1_000_000, (rest % 1_000_000).toInt())
    }

    private fun prompt(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun key(name: String, held: Int) {
        val code = KeyEvent.keyCodeFromString(if (name.startsWith("KEYCODE_")) name else "KEYCODE_$name")
        require(code != KeyEvent.KEYCODE_UNKNOWN) { "Unknown key $name" }
        val down = SystemClock.uptimeMillis()
        // The window focused at the press gets its release too, as on a device, even when the
        // press opened or closed the prompt.
        val target = prompt()
        fun send(action: Int) {
            val event = KeyEvent(down, SystemClock.uptimeMillis(), action, code, 0)
            target?.dispatchKeyEvent(event) ?: activity.dispatchKeyEvent(event)
        }
        send(KeyEvent.ACTION_DOWN)
        step(held)
        send(KeyEvent.ACTION_UP)
        step(1)
    }

    private fun drag(x1: Float, y1: Float, x2: Float, y2: Float, count: Int) {
        val origin = IntArray(2).also(view::getLocationInWindow)
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, y: Float) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + origin[0], y + origin[1], 0)
            event.source = InputDevice.SOURCE_TOUCHSCREEN
            activity.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, x1, y1)
        for (i in 1 until count) {
            step(1)
            send(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / count, y1 + (y2 - y1) * i / count)
        }
        step(1)
        send(MotionEvent.ACTION_UP, x2, y2)
        step(1)
    }

    private fun answer(text: String, button: String) {
        val dialog = checkNotNull(prompt()) { "No text prompt is open" }
        val views = generateSequence(listOf(dialog.window!!.decorView)) { level ->
            level.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map(v::getChildAt) else emptyList() }
                .takeIf { it.isNotEmpty() }
        }.flatten().toList()
        views.filterIsInstance<EditText>().first().setText(text)
        views.filterIsInstance<Button>().first { it.text.toString() == button }.performClick()
        step(1)
    }

    /** The activity's window, with an open prompt drawn over its centre. */
    private fun shot(file: File) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val shot = Canvas(bitmap)
        decor.draw(shot)
        prompt()?.window?.decorView?.let { dialog: View ->
            shot.translate((decor.width - dialog.width) / 2f, (decor.height - dialog.height) / 2f)
            dialog.draw(shot)
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun state(command: String) {
        val shell = view.shell
        val game = shell.game
        log.append(
            String.format(
                "%8.2fs  %-32s screen=%s status=%s score=%s online=%s%n",
                frames / 60.0, command, shell.screen, game?.status, game?.score, shell.online.message,
            )
        )
    }
}
