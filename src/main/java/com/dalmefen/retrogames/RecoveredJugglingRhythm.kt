package com.dalmefen.retrogames

/** Pulses the jellies whenever playback crosses a high or low marker, including across a loop. */
internal class RecoveredJugglingRhythm {
    var previous = 0
    fun observe(current: Int, pool: List<RecoveredJugglingJelly>) {
        // A marker fires if previous <= marker < current; after a loop back, markers from previous
        // up to the end or below current fire; an unchanged position fires nothing.
        fun crossed(marker: Int): Boolean =
            if (previous < current) marker < current && previous <= marker
            else previous != current && (marker < current || previous <= marker)
        for (marker in RecoveredJugglingRhythmData.high) if (crossed(marker))
            // Jellies with mode 0 are skipped.
            pool.forEach { if (it.mode != 0) it.rhythm(true) }
        for (marker in RecoveredJugglingRhythmData.low) if (crossed(marker))
            pool.forEach { if (it.mode != 0) it.rhythm(false) }
        previous = current
    }
}
