/*
 * Runs ten reusable floating text slots: spawn claims the first idle slot, tickActors saves old
 * positions and resets a slot once any clock reaches frame 39, tickClocks advances every clock,
 * and render hands the pool to OriginalRaidersFloatText.
 */
package com.dalmefen.retrogames

/** Fixed pool of ten floating text slots for the mining game. */
class RecoveredMiningFloatText {
    val pool = List(10) { RecoveredRaidersFloatSlot() }

    fun spawn(frames: Int, x: Float, y: Float, retro: Boolean = true) {
        // When all ten slots are busy the text is dropped.
        val slot = pool.firstOrNull { it.mode == 0 } ?: return
        slot.retro = retro
        slot.x = x
        slot.y = y
        slot.mode = 2
        slot.paneFlags = slot.paneFlags or 1
        slot.refresh()
        slot.text = OriginalRaidersFloatText.format(frames)
        slot.positive = true
        slot.play(if (retro) 2 else 0)
    }

    fun tickActors() {
        for (slot in pool) {
            if (slot.mode !in 1..3) continue
            slot.oldX = slot.x
            slot.oldY = slot.y
            if (slot.clocks.any { it.frame == 39f }) slot.reset()
        }
    }

    fun tickClocks() {
        for (slot in pool) for (clock in slot.clocks) clock.tick()
    }

    fun render(p: Painter, width: Float, height: Float) {
        OriginalRaidersFloatText.render(p, width, height, pool)
    }
}
