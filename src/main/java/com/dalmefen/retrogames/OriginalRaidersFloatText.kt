/*
 * Formats, positions and colours floating time texts for a pool of slots, drawing each centred on
 * its pane position, with an optional rise.
 */
package com.dalmefen.retrogames

// Floating time texts are laid out on the 1280x960 panel and scaled to the
// target size.
object OriginalRaidersFloatText {
    /**
     * Only slots that are both positive and retro rise, by a table value indexed with their third
     * clock's frame, clamped to 0..39.
     */
    internal fun offset(slot: RecoveredRaidersFloatSlot): Float =
        if (slot.positive && slot.retro) {
            val index = slot.clocks[2].displayFrame
                .toInt().coerceIn(0, 39)
            RecoveredHoppingFloatTextData.retroY[index]
        } else 0f

    internal fun color(slot: RecoveredRaidersFloatSlot): Int =
        if (slot.positive) 0xffffff00.toInt() else 0xffff0000.toInt()

    /**
     * Frames count as sixtieths, with the remainder in tenths: 135 gives "+2.2", -90 gives "-1.5",
     * and zero gives "-0.0".
     */
    fun format(frames: Int): String {
        val a = if (frames < 0) -frames.toLong() else frames.toLong()
        return (if (frames > 0) "+" else "-") + a / 60 + "." + (a % 60 / 6)
    }

    fun render(p: Painter, width: Float, height: Float, pool: List<RecoveredRaidersFloatSlot>) {
        val sx = width / 1280f
        val sy = height / 960f
        pool.forEach { slot ->
            if (slot.mode !in 1..3 || slot.paneFlags and 1 == 0) return@forEach
            val rise = offset(slot)
            val size = 50f
            val x = 640f + slot.paneX - OriginalRaidersFont.measure(slot.text, size) / 2f
            val y = 480f - slot.paneY - rise + 20.75f
            OriginalRaidersFont.draw(p, slot.text, x * sx, y * sy, size * sx, size * sy, color(slot))
        }
    }

}
