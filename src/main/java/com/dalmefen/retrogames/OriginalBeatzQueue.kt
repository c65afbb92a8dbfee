/*
 * Merges the left and right notes of the normal or extreme chart into one list of sample positions
 * and types. `fill` returns up to the requested number of playable notes after a sample position.
 * If the first pass falls short and the track loops, it continues once from the chart's loop
 * start.
 */
package com.dalmefen.retrogames

class OriginalBeatzQueue(private val track: OriginalBeatzTrack, extreme: Boolean) {
    val entries = OriginalBeatzRules.merge(
        if (extreme) track.extremeLeft else track.normalLeft,
        if (extreme) track.extremeRight else track.normalRight,
    ).map { Entry(track.noteSample(it.tick), it.type) }

    fun fill(afterSample: Float, requested: Int, loop: Boolean = track.audioLoopStartSample != null): List<Entry> {
        require(requested > 0)
        val result = mutableListOf<Entry>()
        val remaining = append(result, requested, afterSample)
        // Starting one sample before the loop start lets a note exactly at the loop start pass the
        // strict `>` test in `append`.
        if (remaining > 0 && loop) append(result, remaining, track.chartLoopStartSample - 1f)
        return result
    }

    private fun append(output: MutableList<Entry>, requested: Int, after: Float): Int {
        var added = 0
        entries.forEach {
            if (added >= requested) {
                // Once the quota is met, one more entry sharing the last added sample is appended
                // before returning.
                if (output.lastOrNull()?.sample == it.sample) output += it
                return 0
            }
            if (it.sample <= after) return@forEach
            // Reaching a sample that cannot be played ends the pass and reports the shortfall,
            // which lets `fill` wrap to the loop.
            if (!track.isPlayableSample(it.sample)) return requested - added
            output += it
            added++
        }
        return requested - added
    }

    data class Entry(val sample: Float, val type: Int)
}
