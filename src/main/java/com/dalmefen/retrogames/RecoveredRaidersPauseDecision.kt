/*
 * Times the choice of a row on a pause panel. select starts a selection, and update, fed real
 * elapsed time, runs it in fixed 1/60 s steps: the chosen row's cursor blinks for 16 frames, then
 * one row is committed, then the selection finishes, either on the same step or two steps later
 * when waitForClose is set. While a selection is busy, more pointer, controller or cancel selects
 * can add or adjust Pending rows that blink alongside the primary row and compete for the commit.
 * update returns null until the selection finishes, then the unused time. committedRow holds the
 * result, and callbackFired stays set until reset.
 */
package com.dalmefen.retrogames

internal class RecoveredRaidersPauseDecision {
    /**
     * One extra row selected while busy. Its frame blinks like the primary pulse, and completed
     * marks that it has already been offered for the commit.
     */
    private class Pending(val row: Int, var selectPending: Boolean, val waitForClose: Boolean) {
        var frame = 0
        var completed = false
    }

    var frame = 0
        private set
    var busy = false
        private set
    private var selectPending = false
    private var pointerSelectQueued = false
    private var waitForClose = true
    private var closeUpdates = 0
    var callbackFired = false
        private set
    private var primaryRow = 0
    private var priorFocus = 0
    private var priorSelectPending = false
    private var primaryDone = false
    private var opening = false
    /**
     * Set when a cancel arrives while a pointer selection is still queued. When that row's Pending
     * finishes, it beats the primary row for the commit.
     */
    private var earlyCancelRow: Int? = null
    private var cancelConsumed = false
    private var pendingControllerFocus: Int? = null
    var controllerFocusRow = 0
        private set
    private val others = mutableListOf<Pending>()
    var committedRow: Int? = null
        private set
    private var committedWaitForClose = true

    val controlsReady: Boolean get() = !opening
    val panelVisible: Boolean get() = controlsReady && !callbackFired
    val acceptsPointer: Boolean get() = controlsReady && (!busy || !callbackFired)
    val acceptsController: Boolean get() = controlsReady && !callbackFired
    /**
     * Cancel works once per selection. While busy, it works only before the primary pulse has
     * advanced a frame and before any commit.
     */
    val acceptsCancel: Boolean get() = controlsReady && !cancelConsumed && (!busy || (frame == 0 && !callbackFired))
    val cursorVisible: Boolean get() = cursorVisible(focusedRow)

    /**
     * The cursor shows on frames 0-3, 8-11 and 16 of a pulse. A row whose select delay is still
     * pending stays hidden.
     */
    fun cursorVisible(row: Int): Boolean = if (!busy) {
        row == focusedRow && !selectPending
    } else if (row == primaryRow) {
        !selectPending && (frame / 4) % 2 == 0
    } else {
        others.any { it.row == row && !it.selectPending && (it.frame / 4) % 2 == 0 }
    }

    fun reset(opening: Boolean = false) {
        this.opening = opening
        frame = 0; accumulator = 0.0; focusedRow = 0; selectPending = false; pointerSelectQueued = false
        busy = false; waitForClose = true; closeUpdates = 0; callbackFired = false
        primaryRow = 0; priorFocus = 0; priorSelectPending = false; primaryDone = false; earlyCancelRow = null
        cancelConsumed = false; pendingControllerFocus = null; controllerFocusRow = 0
        others.clear(); committedRow = null; committedWaitForClose = true
    }

    fun focus(row: Int) {
        if (!controlsReady || busy || focusedRow == row) return
        focusedRow = row
        controllerFocusRow = row
        // The next update step is spent clearing this flag, which keeps the cursor hidden for that
        // step. Zeroing the accumulator makes that step last a full STEP.
        selectPending = true
        accumulator = 0.0
    }

    fun select(
        row: Int,
        waitForClose: Boolean = true,
        pointer: Boolean = false,
        cancel: Boolean = false,
        controller: Boolean = false,
    ): Boolean {
        if (!controlsReady) return false
        if (busy) {
            // Re-selecting the primary row by controller drops a queued pointer delay. Another row
            // either joins with no delay, or loses its delay if its pulse has not started.
            if (controller && acceptsController) {
                if (row == primaryRow) {
                    if (pointerSelectQueued) {
                        selectPending = false
                        pointerSelectQueued = false
                    }
                    return true
                }
                val p = others.find { it.row == row }
                if (p == null) others.add(Pending(row, selectPending = false, waitForClose = waitForClose))
                else if (p.frame == 0) p.selectPending = false
                return true
            }
            if (cancel && acceptsCancel) {
                cancelConsumed = true
                pendingControllerFocus = row
                // Decides whether the cancelled row spends one step before its pulse starts.
                val releasePendingFocus = (priorFocus != row || priorSelectPending) &&
                    (row != primaryRow || pointerSelectQueued || selectPending)
                if (pointerSelectQueued) earlyCancelRow = row
                if (row == primaryRow) {
                    selectPending = releasePendingFocus
                    pointerSelectQueued = false
                } else {
                    val p = others.find { it.row == row }
                    if (p == null) {
                        others.add(
                            Pending(
                                row = row,
                                selectPending = releasePendingFocus,
                                waitForClose = waitForClose,
                            ),
                        )
                    } else {
                        p.selectPending = releasePendingFocus
                    }
                }
                return true
            }
            if (pointer && acceptsPointer && row != primaryRow && others.none { it.row == row }) {
                others.add(Pending(row, selectPending = true, waitForClose = waitForClose))
                return true
            }
            return false
        }
        priorFocus = focusedRow; priorSelectPending = selectPending
        val priorControllerFocus = controllerFocusRow
        if (!pointer) focus(row)
        if (cancel) {
            // A cancel keeps the old controller focus until the first update step applies
            // pendingControllerFocus.
            controllerFocusRow = priorControllerFocus
            pendingControllerFocus = row
            cancelConsumed = true
        }
        this.waitForClose = waitForClose
        pointerSelectQueued = pointer
        primaryRow = row
        primaryDone = false
        others.clear()
        committedRow = null
        earlyCancelRow = null
        busy = true
        frame = 0
        callbackFired = false
        closeUpdates = 0
        accumulator = 0.0
        return true
    }

    fun update(dt: Float): Float? {
        if (!opening && !busy && !selectPending) return null
        if (!dt.isFinite() || dt <= 0f) return null
        accumulator += dt.toDouble()
        // The small epsilon lets summed 1/60 s frame times reach STEP despite rounding. For
        // example, a controller select on the already focused row commits on step 17 (16 frames,
        // then primaryDone) and, with waitForClose, completes on step 19.
        while (accumulator + 0.0000001 >= STEP &&
            (opening || busy || selectPending)
        ) {
            accumulator -= STEP
            val wasClosing = callbackFired
            var primaryDue: Int? = null
            var primaryWait = waitForClose
            if (opening) {
                opening = false
                // Leftover time from the opening step is discarded.
                accumulator = 0.0
            } else if (selectPending || pointerSelectQueued) {
                // A pending focus or pointer selection uses up this step before the pulse advances.
                selectPending = false
                pointerSelectQueued = false
                if (!busy) accumulator = 0.0
            } else if (!primaryDone && frame < 16) {
                frame++
            } else if (!primaryDone) {
                primaryDone = true
                primaryDue = primaryRow
            }
            var otherDue: Int? = null
            var otherWait = true
            others.forEach { pending ->
                when {
                    pending.selectPending -> pending.selectPending = false
                    pending.frame < 16 -> pending.frame++
                    !pending.completed -> {
                        pending.completed = true
                        // A Pending that finishes later in the list replaces the candidate, unless
                        // the candidate is already the early cancel row.
                        if (otherDue == null || earlyCancelRow == null || otherDue != earlyCancelRow) {
                            otherDue = pending.row
                            otherWait = pending.waitForClose
                        }
                    }
                }
            }
            pendingControllerFocus?.let { controllerFocusRow = it; pendingControllerFocus = null }
            if (!callbackFired && (primaryDue != null || otherDue != null)) {
                callbackFired = true
                val cancelWon = otherDue != null && earlyCancelRow != null && otherDue == earlyCancelRow
                committedRow = if (cancelWon) otherDue else primaryDue ?: otherDue
                committedWaitForClose = if (cancelWon || primaryDue == null) otherWait else primaryWait
                // Without waitForClose, the selection completes on the commit step itself.
                if (!committedWaitForClose) return complete()
            }
            // Counts the steps after the commit step; the second one completes the selection.
            if (wasClosing) {
                closeUpdates++
                if (closeUpdates >= 2) return complete()
            }
        }
        return null
    }

    private fun complete(): Float {
        busy = false
        // STEP was already subtracted for this step, so adding it back returns the remaining time
        // counting the finishing step.
        val remaining = (accumulator + STEP).coerceAtLeast(0.0).toFloat()
        accumulator = 0.0
        return remaining
    }

    /**
     * The row the cursor sits on when idle. Only focus and reset change it.
     */
    private var focusedRow = 0
    /**
     * Elapsed seconds not yet spent as steps.
     */
    private var accumulator = 0.0

    private companion object {
        const val STEP = 1.0 / 60.0
    }
}
