package com.dalmefen.retrogames

import kotlin.math.floor

/** Snaps a position to the 5-unit grid, offset by half a cell when the scaled size is odd. */
object RecoveredRaidersDisplay {
    fun position(x: Float, y: Float, width: Float, height: Float, scaleX: Float = 1f, scaleY: Float = 1f, baseX: Float = 1f, baseY: Float = 1f, snap: Boolean = true): Pair<Float, Float> {
        if (!snap) return x to y
        // floor snaps negatives downward: x = -643 gives -645, not -640.
        var px = floor((x + 640f) / 5f) * 5f - 640f
        var py = floor((y + 480f) / 5f) * 5f - 480f
        // An odd scaled size, such as 31, moves the snapped point 2.5 units.
        if ((baseX * scaleX * width).toInt() and 1 != 0) px += 2.5f
        if ((baseY * scaleY * height).toInt() and 1 != 0) py += 2.5f
        return px to py
    }
}
