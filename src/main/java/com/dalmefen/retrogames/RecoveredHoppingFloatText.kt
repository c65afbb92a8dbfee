/*
 * Keeps a fixed pool of ten floating score labels. spawn fills the first free slot, tickActors
 * resets any slot whose clocks have flag bit 1, and render hands the pool on.
 */
package com.dalmefen.retrogames

/**
 * Fixed pool of floating score texts. [pool] order is update order.
 */
class RecoveredHoppingFloatText {

    val pool = List(10) { RecoveredRaidersFloatSlot() }

    fun spawn(frames: Int, x: Float, y: Float, retro: Boolean = true) {
        // The text is dropped when every slot is busy; x is clamped to ±550.
        val slot = pool.firstOrNull { it.mode == 0 }
            ?: return
        slot.retro = retro
        slot.x = x.coerceIn(-550f, 550f)
        slot.y = y
        slot.mode = 3
        slot.paneFlags = slot.paneFlags or 1
        slot.refresh()
        slot.text = OriginalRaidersFloatText.format(frames)
        slot.positive = frames > 0
        slot.retro = retro
        // Band 1 for zero or negative scores, 2 for retro, otherwise 0.
        val band = when {
            frames <= 0 -> 1
            retro -> 2
            else -> 0
        }
        slot.play(band)
    }

    fun tickActors() {
        for (slot in pool) {
            if (slot.mode !in 1..3) continue
            if (slot.clocks.any { it.flags and 1 != 0 }) slot.reset()
        }
    }

    fun tickClocks() {
        for (slot in pool) for (clock in slot.clocks) clock.tick()
    }

    fun render(p: Painter, width: Float, height: Float) =
        OriginalRaidersFloatText.render(p, width, height, pool)
}
