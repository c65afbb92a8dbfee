/*
 * Turns touch down, up and time updates into Action presses. A lone tap fires A once the
 * double-tap window passes, and a second tap within that window fires B. Holding past the
 * long-press time holds A, or B on a second tap, until release. update must run regularly for
 * these timed events to fire.
 */
package com.dalmefen.retrogames

class TouchGestures(
    private val press: (Action) -> Unit,
    private val release: (Action) -> Unit
) {
    private var downAt: Double? = null
    private var held: Action? = null
    private var pendingTap: Double? = null
    private var secondTap = false
    private var immediate = false

    fun down(time: Double, action: Action? = null) {
        // Only one touch is tracked until up.
        if (downAt != null) return
        update(time)
        downAt = time
        immediate = action != null
        secondTap = pendingTap?.let { time - it <= DOUBLE_TAP } == true
        if (secondTap) pendingTap = null
        if (action != null) {
            held = action
            press(action)
        }
    }

    fun update(time: Double) {
        val start = downAt
        if (start != null && !immediate && held == null && time - start >= LONG_PRESS) {
            held = if (secondTap) Action.B else Action.A
            press(held!!)
        }
        val tap = pendingTap
        if (tap != null && time - tap > DOUBLE_TAP) {
            pendingTap = null
            pulse(Action.A)
        }
    }

    fun up(time: Double) {
        if (downAt == null) return
        update(time)
        // A held action is released; otherwise the tap either completes a double tap or opens the
        // double-tap window.
        held?.let(release) ?: run {
            if (secondTap) pulse(Action.B) else pendingTap = time
        }
        downAt = null
        held = null
        secondTap = false
        immediate = false
    }

    private fun pulse(action: Action) {
        press(action)
        release(action)
    }

    fun cancel() {
        held?.let(release)
        downAt = null
        pendingTap = null
        held = null
        secondTap = false
        immediate = false
    }

    companion object {
        const val LONG_PRESS = 0.300
        const val DOUBLE_TAP = 0.230
    }
}
