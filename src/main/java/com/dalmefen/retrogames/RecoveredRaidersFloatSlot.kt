/*
 * Holds a position that refresh snaps to the grid unless retro is off, plus text and three clocks
 * of which play runs only one.
 */
package com.dalmefen.retrogames

class RecoveredRaidersFloatSlot {
    var mode = 0; var x = 0f; var y = 0f; var oldX = 0f; var oldY = 0f; var paneX = 0f; var paneY = 0f; var paneFlags = 0; var text = ""; var positive = false; var retro = true
    val clocks = List(3) { RecoveredHoppingAnimation.Clock(39, false) }
    /**
     * A 30 by 40 size is even, so no half-cell offset is added; bit 0x10 is set.
     */
    fun refresh() { val pos = RecoveredRaidersDisplay.position(x, y, 30f, 40f, snap = retro); paneX = pos.first; paneY = pos.second; paneFlags = paneFlags or 0x10 }
    fun play(index: Int) { clocks.forEach { it.frame = 0f; it.speed = 0f; it.flags = 2048 }; clocks[index].speed = 1f }
    fun reset() { mode = 0; x = 0f; y = 0f; paneFlags = paneFlags and 1.inv(); refresh() }
}
