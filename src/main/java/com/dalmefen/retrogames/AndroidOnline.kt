/*
 * Builds a themed single-line text prompt on an Activity and sends its outcome to one callback,
 * which runs at most once. The panel colours, border, ink and typeface come from the GameId, and
 * sizes come from display density and whether it runs on a round watch. Every exit path ends in
 * answer(): the OK and Cancel buttons, the keyboard's done action, Enter and gamepad keys, a
 * cancel, and a dismiss. answer() hides the keyboard, dismisses the dialog and passes either the
 * text or null. After dismissal the dismiss listener calls restoreArcadeSystemBars to hide the
 * system bars again.
 */
package com.dalmefen.retrogames

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlin.math.roundToInt

/**
 * Does nothing once the activity is finishing or destroyed. Otherwise it sets the legacy immersive
 * fullscreen flags on every API level. On API 30 and above it also hides the system bars through
 * the insets controller, so a swipe only shows them for a moment.
 */
fun Activity.restoreArcadeSystemBars() {
    if (isFinishing || isDestroyed) return
    @Suppress("DEPRECATION")
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    if (Build.VERSION.SDK_INT >= 30) {
        window.insetsController?.apply {
            systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsets.Type.systemBars())
        }
    }
}

/** Closes the keyboard when it is visible, otherwise cancels the dialog. */
fun Dialog.hideOnlineKeyboardOrCancel() {
    // Keyboard visibility is read from the root window insets, which needs API 30 or later. On
    // older versions this always cancels the dialog.
    if (Build.VERSION.SDK_INT >= 30) {
        val visible = window?.decorView?.rootWindowInsets?.isVisible(WindowInsets.Type.ime()) == true
        if (visible) window?.insetsController?.hide(WindowInsets.Type.ime()) else cancel()
    } else cancel()
}

/**
 * Shows the dialog and returns it. done gets the field text on accept or null on any cancel path.
 * With secret set, the text is masked as a password and the window is marked secure.
 */
fun Activity.onlinePrompt(
    title: String, value: String, secret: Boolean, id: GameId, wear: Boolean, done: (String?) -> Unit
): Dialog {
    val d = resources.displayMetrics.density
    // OMOK and CARDS use the maple style; FLAPPY shares only the cream colours, which give dark
    // ink on a light panel.
    val maple = id == GameId.OMOK || id == GameId.CARDS
    val cream = maple || id == GameId.FLAPPY
    val panel = when {
        maple -> 0xFFEEDFC7.toInt()
        id == GameId.FLAPPY -> 0xFFDED895.toInt()
        id == GameId.BEATZ2 -> 0xFF211138.toInt()
        else -> 0xFF151B36.toInt()
    }
    val ink = if (cream) 0xFF543A25.toInt() else Palette.white
    val border = if (cream) 0xFFAD793C.toInt() else id.accent
    val field = if (cream) 0xFFFFF1D6.toInt() else 0xFF302C63.toInt()
    val focused = if (cream) 0xFFFFD88B.toInt() else 0xFF55477B.toInt()
    val typeface = Typeface.create(
        if (maple) "sans-serif-medium" else if (id == GameId.BEATZ2) "sans-serif-condensed" else "monospace",
        Typeface.NORMAL,
    )
    // dp rounds to whole pixels. For example, at density 2.75, dp(48) is 132 and dp(2) is 5.5,
    // which rounds to 6.
    fun dp(v: Int) = (v * d).roundToInt()
    fun box(stroke: Int = border, fill: Int = panel, radius: Int = if (maple) 3 else 0) = GradientDrawable().apply {
        setColor(fill)
        setStroke(dp(2), stroke)
        cornerRadius = dp(radius).toFloat()
    }
    val metrics = resources.displayMetrics
    val round = wear && resources.configuration.isScreenRound
    // Round watches size the panel from the shorter screen side.
    val width = if (round) (minOf(metrics.widthPixels, metrics.heightPixels) * 0.70f).roundToInt()
    else minOf(dp(520), (metrics.widthPixels * 0.92f).roundToInt())
    // Caps the dialog height. On a 454×454 round watch this is 0.70×454 = 317.8, rounded to 318
    // px. On a phone 2400 px tall it is 0.82×2400 = 1968 px.
    val maxHeight = ((if (round) minOf(metrics.widthPixels, metrics.heightPixels) else metrics.heightPixels) *
        if (round) 0.70f else 0.82f).roundToInt()
    val pad = dp(if (wear) 6 else 18)
    val root = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(pad, pad, pad, pad)
        background = box()
    }
    root.addView(TextView(this).apply {
        text = title; setTextColor(ink); textSize = if (wear) 14f else 19f
        this.typeface = typeface; gravity = Gravity.CENTER; setPadding(0, 0, 0, dp(if (wear) 6 else 10))
        if (Build.VERSION.SDK_INT >= 28) isAccessibilityHeading = true
    }, LinearLayout.LayoutParams(-1, -2))
    val input = EditText(this).apply {
        isSingleLine = true
        // The password variation masks the typed characters; plain text turns suggestions off
        // instead.
        inputType = InputType.TYPE_CLASS_TEXT or if (secret) {
            InputType.TYPE_TEXT_VARIATION_PASSWORD
        } else {
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }
        imeOptions = EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        setText(value); selectAll(); setTextColor(ink); setHintTextColor(ink); hint = title
        textSize = if (wear) 15f else 17f; this.typeface = typeface; backgroundTintList = null
        background = box(fill = field); setPadding(dp(9), dp(6), dp(9), dp(6))
        minimumHeight = dp(48)
        // Translucent accent for selected text.
        highlightColor = (border and 0x00FFFFFF) or 0x55000000
    }
    if (Build.VERSION.SDK_INT >= 29) {
        input.textCursorDrawable = GradientDrawable().apply { setColor(border); setSize(dp(2), dp(23)) }
    }
    root.addView(input, LinearLayout.LayoutParams(-1, dp(48)))
    val row = LinearLayout(this).apply {
        orientation = LinearLayout.HORIZONTAL
        setPadding(0, dp(if (wear) 6 else 10), 0, 0)
    }
    root.addView(row, LinearLayout.LayoutParams(-1, -2))
    // The content height is held to maxHeight so that long content scrolls instead of growing the
    // dialog. An UNSPECIFIED spec becomes AT_MOST maxHeight; any other spec becomes AT_MOST the
    // smaller of its size and maxHeight.
    val scroll = object : ScrollView(this) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val mode = MeasureSpec.getMode(heightMeasureSpec)
            val h = if (mode == MeasureSpec.UNSPECIFIED) maxHeight
            else minOf(maxHeight, MeasureSpec.getSize(heightMeasureSpec))
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST))
        }
    }.apply {
        isFillViewport = false; clipToPadding = false; addView(root)
        isVerticalScrollBarEnabled = wear
    }
    val dialog = Dialog(this).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE); setContentView(scroll); setCanceledOnTouchOutside(true)
    }
    // Several paths can reach answer(), and dismiss() inside it fires the dismiss listener again.
    // This flag makes sure only the first call hides the keyboard and calls done.
    var resolved = false
    fun answer(value: String?) {
        if (resolved) return; resolved = true
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(input.windowToken, 0)
        dialog.dismiss(); done(value)
    }
    fun button(label: String, accept: Boolean) = Button(this).apply {
        text = label; isAllCaps = false; textSize = if (wear) 13f else 16f
        this.typeface = typeface; setTextColor(ink); minimumWidth = 0; minimumHeight = dp(48)
        setPadding(dp(3), 0, dp(3), 0); stateListAnimator = null
        background = StateListDrawable().apply {
            // StateListDrawable uses the first state that matches. Pressed and focused share the
            // highlighted fill, and the empty state set must come last as the fallback.
            addState(intArrayOf(android.R.attr.state_pressed), box(fill = focused))
            addState(intArrayOf(android.R.attr.state_focused), box(fill = focused))
            addState(intArrayOf(), box(fill = field))
        }
        // Cancel passes null and OK passes the current text, both through the one-shot answer().
        setOnClickListener { answer(if (accept) input.text.toString() else null) }
    }
    row.addView(button("Cancel", false), LinearLayout.LayoutParams(0, dp(48), 1f).apply { marginEnd = dp(6) })
    row.addView(button("OK", true), LinearLayout.LayoutParams(0, dp(48), 1f))
    // Accepts on the keyboard's done action or on an Enter key release. Any other action returns
    // false, so normal editor handling goes on.
    input.setOnEditorActionListener { _, action, event ->
        if (action == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER &&
            event?.action == KeyEvent.ACTION_UP) {
            answer(input.text.toString())
            true
        } else false
    }
    dialog.setOnKeyListener { _, key, event ->
        when (key) {
            // Confirm keys act on release: click the focused button or submit the text.
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_BUTTON_A,
            KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                // Both the down and up events are consumed, but the action happens only on
                // release. If a button has focus it is clicked, so Cancel still gives null. If
                // not, the text is submitted.
                if (event.action == KeyEvent.ACTION_UP) {
                    (dialog.currentFocus as? Button)?.performClick() ?: answer(input.text.toString())
                }
                true
            }
            KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_ESCAPE -> {
                // Back-style gamepad and Escape keys resolve with null, again only on release.
                if (event.action == KeyEvent.ACTION_UP) answer(null)
                true
            }
            else -> false
        }
    }
    // Touching outside or any other cancel resolves with null; the dismiss that follows finds
    // resolved already set.
    dialog.setOnCancelListener { answer(null) }
    dialog.setOnDismissListener {
        // Covers a dismiss that did not go through answer(). The call still dismisses again and
        // calls done with null.
        if (!resolved) answer(null)
        // Restore the arcade system bars now and again shortly after, once the activity has focus.
        window.decorView.post { if (hasWindowFocus()) restoreArcadeSystemBars() }
        window.decorView.postDelayed({ if (hasWindowFocus()) restoreArcadeSystemBars() }, 300)
    }
    dialog.window?.also { dialogWindow ->
        dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Keep secrets out of screenshots and the recents preview.
        if (secret) dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // Asks for the keyboard to be shown with the window, and resizes the window so the field
        // stays visible above it.
        dialogWindow.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialogWindow.attributes = dialogWindow.attributes.apply { dimAmount = 0.45f }
    }
    dialog.show()
    // The window width is set after show(). The height wraps the content, which the scroll view
    // holds to maxHeight.
    dialog.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    input.requestFocus()
    // The keyboard request is posted so it runs after the focus request. It is skipped if the
    // dialog was already closed by then.
    input.post {
        if (dialog.isShowing) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
    }
    return dialog
}
