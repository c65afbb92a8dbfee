/*
 * Shows a floating "+30" label for a fixed number of ticks after each pickup. A Pool hands out
 * pane slots in turn through collect, tick advances one State against its pane, and render draws
 * every visible pane. State links these calls through its remaining countdown and slot. Until
 * collect assigns a slot, tick does nothing.
 */
package com.dalmefen.retrogames

object RecoveredLandingPickups {

    data class State(var remaining: Int = 0, var slot: Int = -1)

    data class Pane(
        var flags: Int = 0,
        var x: Float = 0f,
        var y: Float = 0f,
        var z: Float = 0f,
    ) {
        // Bit 0x01 marks the pane as visible.
        val visible: Boolean get() = flags and 0x01 != 0
    }

    class Pool(initialNextSlot: Int = 0) {
        val panes: List<Pane> = List(MAX) { Pane() }
        var nextSlot: Int = initialNextSlot
            private set

        init {
            require(initialNextSlot in 0 until MAX)
        }

        fun collect(state: State) {
            state.remaining = 60
            state.slot = nextSlot
            // Wraps around, so after slot 9 the next pickup reuses pane 0.
            nextSlot = (nextSlot + 1) % MAX
        }

        fun tick(state: State, x: Float, y: Float) {
            update(state, panes[paneIndex(state.slot)], x, y)
        }

        fun render(p: Painter) {
            for (pane in panes) {
                if (!pane.visible) continue
                // Dividing by SCALE maps positions to screen units; pane.x 0 gives (640 - 60) / 4
                // = 145.
                OriginalRaidersFont.draw(
                    p,
                    "+30",
                    (640f + pane.x - 60f) / SCALE,
                    (480f - pane.y + 20.75f) / SCALE,
                    12.5f,
                )
            }
        }
    }

    /**
     * Any slot out of range, including the idle -1, falls back to pane 0.
     */
    fun paneIndex(slot: Int): Int = if (slot in 0 until MAX) slot else 0

    fun update(state: State, pane: Pane?, x: Float, y: Float) {
        if (state.slot == -1) return
        // When the countdown is spent, the visible bit is cleared and the slot is released, even
        // if the pane is null.
        if (state.remaining < 1) {
            pane?.flags = pane?.flags?.and(0xfe) ?: 0
            state.slot = -1
            return
        }
        if (pane == null) return

        // Setting bit 0x01 is what makes render draw the pane.
        pane.flags = pane.flags or 0x11
        pane.x = x
        // The first argument counts elapsed ticks: 0 on the first tick after collect, then 1, 2
        // and so on.
        pane.y = RecoveredRaidersMath.fused(60f - state.remaining, RISE_SPEED, y)
        pane.z = ORIGIN_Z
        state.remaining -= 1
    }

    private const val MAX = 10
    private const val RISE_SPEED = 1.5f
    private const val ORIGIN_Z = 0f

    private val SCALE = 4f
}
