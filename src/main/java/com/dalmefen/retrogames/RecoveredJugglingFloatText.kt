/*
 * Keeps a ten-slot pool of floating "+score" labels. `spawn` takes the first free slot and drops
 * the label if none is free. `tickActors` stores the previous position and resets the slot once
 * any of its clocks has bit 1 set.
 */
package com.dalmefen.retrogames

class RecoveredJugglingFloatText {
    val pool = List(10) { RecoveredRaidersFloatSlot() }
    fun spawn(score: Int, x: Float, y: Float, retro: Boolean = true) {
        val slot = pool.firstOrNull { it.mode == 0 } ?: return
        // x is clamped to ±550 and the label is raised 75 above y.
        slot.retro = retro; slot.x = x.coerceIn(-550f, 550f); slot.y = 75f + y; slot.mode = 2 ; slot.paneFlags = slot.paneFlags or 1; slot.refresh(); slot.text = "+$score" ; slot.positive = true; slot.play(if (retro) 2 else 0)
    }
    fun tickActors() = pool.forEach { if (it.mode in 1..3) { it.oldX = it.x; it.oldY = it.y ; if (it.clocks.any { c -> c.flags and 1 != 0 }) it.reset() } }
    fun tickClocks() = pool.forEach { slot -> slot.clocks.forEach(RecoveredHoppingAnimation.Clock::tick) }
    fun render(p: Painter, width: Float, height: Float) = OriginalRaidersFloatText.render(p, width, height, pool)
}
