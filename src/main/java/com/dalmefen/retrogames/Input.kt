/*
 * Merges keys, stick, touch and optional tilt into x and y axes, each clamped to -1..1, with every
 * analog source passed through a deadzone filter. The navigation axes use keys and stick only.
 * clear resets held keys and analog readings but keeps useTilt, sensitivity and deadzone.
 */
package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.sign

class Input {
    val held = mutableSetOf<Action>()
    var stickX = 0f
    var stickY = 0f
    var rightX = 0f
    var useTilt = false
    var tiltX = 0f
    var tiltY = 0f
    var touchX = 0f
    var touchY = 0f
    var sensitivity = 1f
    var deadzone = 0.12f

    /**
     * Values inside the deadzone become 0, and values beyond it are rescaled to run from 0 to 1.
     * With deadzone 0.12, an input of 0.56 gives 0.44/0.88 = 0.5.
     */
    private fun filtered(v: Float): Float = if (abs(v) <= deadzone) 0f
        else sign(v) * ((abs(v) - deadzone) / (1f - deadzone)).coerceIn(0f, 1f)

    val x: Float
        get() = (((if (held.contains(Action.RIGHT)) 1f else 0f) - (if (held.contains(Action.LEFT)) 1f else 0f)) + filtered(stickX) + filtered(touchX) + if (useTilt) filtered(tiltX * sensitivity) else 0f).coerceIn(-1f, 1f)

    val y: Float
        get() = (((if (held.contains(Action.DOWN)) 1f else 0f) - (if (held.contains(Action.UP)) 1f else 0f)) + filtered(stickY) + filtered(touchY) + if (useTilt) filtered(tiltY * sensitivity) else 0f).coerceIn(-1f, 1f)

    /** Navigation uses only held directions and the stick, without touch or tilt. */
    val navigationX: Float get() = (((if (held.contains(Action.RIGHT)) 1f else 0f) - (if (held.contains(Action.LEFT)) 1f else 0f)) + filtered(stickX)).coerceIn(-1f, 1f)
    val navigationY: Float get() = (((if (held.contains(Action.DOWN)) 1f else 0f) - (if (held.contains(Action.UP)) 1f else 0f)) + filtered(stickY)).coerceIn(-1f, 1f)

    fun clear() {
        held.clear(); stickX = 0f; stickY = 0f; rightX = 0f; tiltX = 0f; tiltY = 0f; touchX = 0f; touchY = 0f
    }
}
