/*
 * Keeps a sliding window of at most 32 notes drawn from an OriginalBeatzQueue and advances it
 * against a playhead sample. Each update refills the window when it runs low and recomputes every
 * note's progress. It then drops finished notes from the front, reports unjudged ones as misses
 * and moves head around a 32-slot ring.
 */
package com.dalmefen.retrogames

class OriginalBeatzCursor<T : OriginalBeatzCursor.Note>(
    private val track: OriginalBeatzTrack,
    extreme: Boolean,
    private val loop: Boolean = track.audioLoopStartSample != null,
    private val create: (Int, OriginalBeatzQueue.Entry) -> T,
) {
    interface Note {
        val sourceIndex: Int
        val sample: Float
        var state: Int
        var progress: Float
    }

    private val queue = OriginalBeatzQueue(track, extreme)
    private val refillBelow = if (extreme) 24 else 16
    private val active = mutableListOf<T>()
    var head = 0
        private set

    val notes: List<T> get() = active

    /**
     * Restores a window directly: indices pick queue entries, and states are copied onto the
     * created notes.
     */
    internal fun seed(indices: List<Int>, states: List<Int>, head: Int) {
        require(indices.size <= 32 && indices.size == states.size && head in 0 until 32)
        active.clear()
        this.head = head
        indices.forEachIndexed { i, index ->
            active += create(index, queue.entries[index]).also { it.state = states[i] }
        }
    }

    /**
     * For those notes, the playhead is shifted by chartLoopStartSample minus chartBoundarySample
     * before progress is computed.
     */
    fun progress(sample: Float, raw: Int): Float {
        val previous = raw + 2000
        // A note far behind the playhead belongs to the next loop pass.
        val wrapped = if (sample - previous < -500_000f) raw + track.chartLoopStartSample - track.chartBoundarySample else raw
        return OriginalBeatzRules.progress(sample, wrapped, track.sampleRate, track.bpm)
    }

    fun update(raw: Int, onMiss: (T) -> Unit = {}) {
        if (raw < 0) return
        if (active.isEmpty() || active.size < refillBelow) {
            // A refill starts after the last held note, or 2000 samples past raw when the window
            // is empty. It asks for up to 31 minus the window size entries, and the 32 cap is
            // checked again for each entry.
            val after = active.lastOrNull()?.sample ?: (raw + 2000).toFloat()
            queue.fill(after, 31 - active.size, loop).forEach { entry ->
                if (active.size < 32) {
                    // The index is found by identity, so equal but distinct entries keep their own
                    // positions.
                    val index = queue.entries.indexOfFirst { it === entry }
                    active += create(index, entry)
                }
            }
        }
        active.forEach { it.progress = progress(it.sample, raw) }
        val previous = raw + 2000
        var remove = 0
        for (note in active) {
            // Removal stops at the first note still at progress 1.2 or below. A note more than
            // 500000 samples past raw+2000 is itself dropped and ends the scan.
            if (note.sample - previous > 500_000f) { remove++; break }
            if (note.progress <= 1.2f) break
            remove++
            if (note.state == 0) { note.state = 1; onMiss(note) }
        }
        // head 30 with 3 notes removed, for example, becomes 1.
        if (remove > 0) { active.subList(0, remove).clear(); head = (head + remove) % 32 }
    }
}
