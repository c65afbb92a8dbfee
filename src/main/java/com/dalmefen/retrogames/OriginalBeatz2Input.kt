package com.dalmefen.retrogames

import kotlin.math.abs

/**
 * Tracks note selection, button latches, grades and performance for one chart, turning each
 * poll into reaction and sound events.
 */
class OriginalBeatz2Input(
    val notes: List<OriginalBeatz2Timing.Note>,
    initial: OriginalBeatz2Judgment.Performance = OriginalBeatz2Judgment.Performance(0, 0f),
) {
    /**
     * 0 means the next poll searches for a note. A positive value counts the polls left before an
     * incomplete chord is dropped.
     */
    var countdown = 0
        private set
    var selected: Int? = null
        private set
    var timingErrorSum = 0
        private set
    /**
     * Per-note grade: 0 means ungraded and still searchable, otherwise 1 to 4.
     */
    val grades = IntArray(notes.size)
    /**
     * Indexed by grade. Only accepted grades 2 to 4 are counted here, so notes graded 1 leave it
     * unchanged.
     */
    val gradeCounts = IntArray(5)
    /**
     * One latch per mask of the selected note's group. Groups hold at most 4 masks.
     */
    val latches = BooleanArray(4)
    var performance = initial
        private set

    /** Records a note's grade and updates combo and tension. */
    private fun grade(index: Int, value: Int) {
        grades[index] = value
        performance = OriginalBeatz2Judgment.afterGrade(value, notes.size, performance)
    }

    /** Drops the selected note, its countdown and all latches. */
    private fun clearSelection() {
        selected = null
        countdown = 0
        latches.fill(false)
    }

    /**
     * Finds the ungraded note nearest the clock, stopping at the first one closer than 6000, and
     * returns it if it is closer than 8000. Otherwise a nearest note the clock has already passed
     * is graded 1 and nothing is returned.
     */
    internal fun search(clock: Double): Int? {
        var best: Int? = null
        var bestErr = Float.POSITIVE_INFINITY
        for (i in notes.indices) {
            if (grades[i] != 0) continue
            val e = abs(OriginalBeatz2Judgment.error(clock, notes[i].sample).toFloat())
            // The first ungraded note within 6000 wins outright, even if a later note is closer.
            if (e < 6000f) {
                best = i; bestErr = e
                break
            }
            // Strict comparison keeps the earlier note on a tie.
            if (e < bestErr) { best = i; bestErr = e }
        }
        best ?: return null
        // A note 8000 or more away is never selected. A positive error means the clock has passed
        // it, so it is graded 1. An upcoming note stays ungraded.
        if (bestErr >= 8000f) {
            if (OriginalBeatz2Judgment.error(clock, notes[best].sample) > 0) {
                grade(best, 1)
            }
            return null
        }
        return best
    }

    /**
     * One poll at the given clock with the pressed button mask. Returns the reaction for the
     * selected note, if any, followed by a Sound for each pressed button.
     */
    fun poll(clock: Double, mask: Int): List<Event> {
        val out = ArrayList<Event>()
        val prev = selected
        // A countdown about to expire does not count as a selection change.
        val armedThisDeparture = countdown == 1
        // While a countdown runs, the selection is held and no search happens.
        if (countdown == 0) {
            selected = search(clock)
        } else {
            countdown--
            if (countdown == 0) clearSelection()
        }
        // A previously selected note left ungraded when the selection moves on is graded 1.
        if (!armedThisDeparture && selected != null && prev != selected &&
            prev != null && grades[prev] == 0) grade(prev, 1)
        selected?.let { armed ->
            val type = notes[armed].type
            // Note types index groups, so a type outside 0 to 7 throws.
            val g = groups[type]
            val allowed = g.fold(0) { acc, x -> acc or x }
            // Pressed bits of 0xf603f outside the note's groups count as wrong buttons. Bits
            // outside 0xf603f are ignored here and by the sound loop.
            val opposite = 0xf603f and allowed.inv()
            if (mask and opposite != 0) {
                grade(armed, 1)
                out += Event.Reaction(false, type, 1, performance.combo)
                clearSelection()
            } else {
                // Any overlapping bit latches a mask, and latches persist across polls. This lets
                // a chord be completed over several polls while the countdown runs.
                for (i in g.indices) if (mask and g[i] != 0) latches[i] = true
                if (g.indices.all { latches[it] }) {
                    // acceptedGrade yields only 2 to 4.
                    val value = OriginalBeatz2Judgment.acceptedGrade(clock, notes[armed].sample)
                    grade(armed, value)
                    gradeCounts[value]++
                    timingErrorSum += OriginalBeatz2Judgment.error(clock, notes[armed].sample)
                    // mixed is true exactly for types 4 and up.
                    out += Event.Reaction(type >= 4, type, value, performance.combo)
                    clearSelection()
                } else if (countdown == 0 && latches.any { it }) {
                    // Counting from 5, the note stays selected for four more polls. The fifth
                    // clears the selection and latches without grading, so a later search can pick
                    // the note again.
                    countdown = 5
                }
            }
        }
        // Each pressed button bit plays its sound.
        for (i in soundMasks.indices) if (mask and soundMasks[i] != 0) out += Event.Sound(soundIds[i])
        return out
    }

    /** Clears all grades, counts, selection, latches, performance and timing error. */
    fun reset() {
        // Zeroed grades make every note searchable again.
        grades.fill(0)
        gradeCounts.fill(0)
        clearSelection()
        performance = OriginalBeatz2Judgment.Performance(0, 0f)
        timingErrorSum = 0
    }

    companion object {
        // Button masks that must all be pressed, indexed by note type.
        private val groups = arrayOf(
            intArrayOf(0x6024),
            intArrayOf(0xf001b),
            intArrayOf(0x2004, 0x4020),
            intArrayOf(0xf0000, 0x1b),
            intArrayOf(0x6024, 0xf001b),
            intArrayOf(0x2004, 0x4020, 0xf001b),
            intArrayOf(0x6024, 0xf0000, 0x1b),
            intArrayOf(0x2004, 0x4020, 0xf0000, 0x1b),
        )
        /**
         * Parallel to soundIds. The twelve masks are single bits that together cover exactly
         * 0xf603f.
         */
        private val soundMasks = intArrayOf(
            0x2000, 0x4000, 0x4, 0x20, 0x10000, 0x20000, 0x40000, 0x80000, 0x8, 0x2, 0x10, 0x1)
        private val soundIds = intArrayOf(0, 0, 2, 2, 1, 7, 3, 4, 1, 7, 5, 6)
    }

    sealed interface Event {
        data class Reaction(val mixed: Boolean, val kind: Int, val grade: Int, val combo: Int) : Event
        data class Sound(val sound: Int) : Event
    }
}
