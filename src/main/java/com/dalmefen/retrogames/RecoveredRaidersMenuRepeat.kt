/*
 * Turns a per-frame bitmask of held directions into single navigation actions: a fresh press
 * yields its action at once, and a direction held long enough repeats. The held mask, current
 * direction and frames held carry between update() calls. acknowledge() marks an action as both
 * pressed and suppressed for the next update(), and reset() clears all of it.
 */
package com.dalmefen.retrogames

class RecoveredRaidersMenuRepeat {
    private var previous = 0
    private var direction = 0
    private var acknowledged = 0
    private var pressed = 0
    var elapsedFrames = 0f
        private set

    fun acknowledge(action: Action) {
        val bit = bit(action)
        acknowledged = acknowledged or bit
        pressed = pressed or bit
    }
    fun reset() {
        previous = 0; direction = 0; acknowledged = 0; pressed = 0
        elapsedFrames = 0f
    }
    // Emits a direction on a new press, then repeats every 4 frames once held for 20 frames.
    fun update(dt: Float, held: Int): Action? {
        // Rejected frames return before any state changes, so pending acknowledgements survive to
        // the next call.
        if (!dt.isFinite() || dt <= 0f) return null
        val mask = held and 0x0f
        val edge = mask and previous.inv() or pressed
        val suppressed = acknowledged
        previous = mask; pressed = 0; acknowledged = 0
        val current = first(mask)
        if (current == 0) {
            direction = 0
            return null
        }
        val delta = 60f * dt
        // The timer restarts whenever the leading direction changes; priority runs UP, DOWN, LEFT,
        // RIGHT.
        elapsedFrames = if (current == direction) elapsedFrames + delta else delta
        direction = current
        // Holding both directions of one axis disables repeating.
        val opposingHeld = if (current <= 2) (mask and 0x03) == 0x03 else (mask and 0x0c) == 0x0c
        // This fires once per 4-frame window: at 30 fps delta is 2, so elapsed 20 and 24 fire but
        // 22 does not.
        val repeat = !opposingHeld && elapsedFrames >= 20f && ((elapsedFrames - 20f) % 4f) < delta
        val chosen = first(edge).takeIf { it != 0 } ?: if (repeat) current else 0
        // An acknowledged bit that gets chosen yields null instead of its action.
        return action(chosen).takeIf { chosen and suppressed == 0 }
    }
    companion object {
        fun bit(action: Action) = when (action) {
            Action.UP -> 1; Action.DOWN -> 2; Action.LEFT -> 4; Action.RIGHT -> 8; else -> 0
        }

        private fun first(mask: Int) = when {
            mask and 1 != 0 -> 1
            mask and 2 != 0 -> 2
            mask and 4 != 0 -> 4
            mask and 8 != 0 -> 8
            else -> 0
        }

        private fun action(bit: Int) = when (bit) {
            1 -> Action.UP; 2 -> Action.DOWN; 4 -> Action.LEFT; 8 -> Action.RIGHT; else -> null
        }
    }
}
