/*
 * Runs the RETRY or QUIT decision on the result screen as a machine that advances in fixed 1/60
 * steps. select starts a choice, update advances it, and the chosen value is returned once: after
 * 16 blink frames the callback flag is set and closing begins. QUIT is returned on that same step
 * and RETRY two steps later. While busy, a single extra pointer selection on the other row runs
 * its own 16-frame count and then replaces the pending choice. cursorMask reads the same state to
 * blink each active row.
 */
package com.dalmefen.retrogames

class RecoveredRaidersResultDecision {
    enum class Choice { RETRY, QUIT }

    var frame = 0
        private set
    var callbackFired = false
        private set
    private var closing = false
    private var closeFrame = 0
    private var choice: Choice? = null
    private var focusedRow = 0
    private var primaryRow = 0
    private var selectPending = false
    private var pointerSelectQueued = false
    private var accumulator = 0.0
    private val fixedStep = 1.0 / 60.0
    private var other: OtherDecision? = null

    fun focus(row: Int) {
        // Ignored while a choice runs; moving to a new row hides the cursor for one step through
        // selectPending.
        if (busy || row == focusedRow) return
        focusedRow = row
        selectPending = true
        accumulator = 0.0
    }

    fun select(row: Int, pointer: Boolean = false) {
        if (busy) {
            // During the blink, a pointer on the other row is recorded once; after closing starts,
            // pointers are refused.
            if (pointer && acceptsPointer && row != primaryRow && other == null) {
                other = OtherDecision(row)
            }
            return
        }
        // focus runs before choice is set, so busy is still false here; if the row is already
        // focused, only the pointer flag can make the first step a pause.
        focus(row)
        primaryRow = row
        other = null
        choice = if (row == 0) Choice.RETRY else Choice.QUIT
        pointerSelectQueued = pointer
        accumulator = 0.0
        closing = false
        closeFrame = 0
        frame = 0
        callbackFired = false
    }

    fun update(dt: Float): Choice? {
        if ((!busy && !selectPending) || !dt.isFinite() || dt <= 0f) return null
        accumulator += dt.toDouble()
        // The small tolerance lets a dt of 1/60, stored as a Float, count as a full step despite
        // rounding.
        while (accumulator + 0.0000001 >= fixedStep && (busy || selectPending)) {
            accumulator -= fixedStep
            val wasClosing = closing
            if (selectPending || pointerSelectQueued) {
                selectPending = false
                pointerSelectQueued = false
                if (!busy) accumulator = 0.0
            } else if (!callbackFired && frame >= 16) {
                callbackFired = true
                closing = true
            } else if (!callbackFired) {
                frame += 1
            }
            other?.let {
                if (it.selectPending) {
                    it.selectPending = false
                } else if (it.frame < 16) {
                    it.frame += 1
                } else if (!it.completed) {
                    it.completed = true
                    choice = if (it.row == 0) Choice.RETRY else Choice.QUIT
                }
            }
            if (wasClosing) closeFrame += 1
            // For RETRY, once frame reaches 16 the next step fires the callback and the second
            // step after that returns RETRY; clearing choice makes busy false again.
            if (callbackFired && (choice == Choice.QUIT || closeFrame >= 2)) {
                val result = choice
                choice = null
                accumulator = 0.0
                return result
            }
        }
        return null
    }

    val busy: Boolean get() = choice != null
    val acceptsPointer: Boolean get() = !busy || !closing
    val panelVisible: Boolean get() = !closing
    val cursorMask: Int get() {
        if (!busy) return if (selectPending) 0 else 1 shl focusedRow
        var mask = 0
        // Frames 0 to 3 show the cursor, frames 4 to 7 hide it, and the pattern repeats.
        if (!selectPending && (frame / 4) % 2 == 0) mask = mask or (1 shl primaryRow)
        other?.let {
            if (!it.selectPending && (it.frame / 4) % 2 == 0) mask = mask or (1 shl it.row)
        }
        return mask
    }
    val cursorVisible: Boolean get() = (cursorMask and (1 shl focusedRow)) != 0

    private class OtherDecision(val row: Int) {
        var frame = 0
        var selectPending = true
        var completed = false
    }
}
