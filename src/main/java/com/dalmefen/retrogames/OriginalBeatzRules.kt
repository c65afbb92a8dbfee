/*
 * Pure helpers for building charts, judging timing, scoring and placing notes on the track. Each
 * takes plain numbers and keeps no state.
 */
package com.dalmefen.retrogames

internal object OriginalBeatzRules {
    data class ChartNote(val tick: Int, val type: Int)

    // Types: 0 = left, 1 = right, 2 = both.
    fun merge(left: IntArray, right: IntArray): List<ChartNote> {
        val result = mutableListOf<ChartNote>()
        /**
         * Sorting by tick and then type puts a left note before a right note on the same tick,
         * which is the order the merge test expects.
         */
        val notes = (left.map { ChartNote(it, 0) } + right.map { ChartNote(it, 1) })
            .sortedWith(compareBy(ChartNote::tick, ChartNote::type))
        for (note in notes) {
            val previous = result.lastOrNull()
            // A left and a right note on the same tick become a single "both" note.
            if (previous != null && previous.tick == note.tick &&
                (previous.type == 0 && note.type == 1 || previous.type == 1 && note.type == 0)
            ) {
                // A third note on the same tick is not merged into a "both" note, because the
                // previous type is now 2. Two left notes on one tick stay separate.
                result[result.lastIndex] = ChartNote(note.tick, 2)
            } else result += note
        }
        return result
    }

    /**
     * For example, an error of 3,000 samples gives tier 3.
     */
    fun timingTier(absoluteError: Float) = when {
        absoluteError < 2_500f -> 4
        absoluteError < 3_500f -> 3
        absoluteError < 5_000f -> 2
        else -> 1
    }

    /**
     * Strength falls linearly from 1 at zero error to 0 at 2,500, so an error of 1,250 gives 0.5.
     */
    fun timingStrength(absoluteError: Float): Float =
        if (absoluteError < 2_500f) (1f - absoluteError / 2_500f).coerceIn(0f, 1f) else 0f

    fun scorePrefix(samples: List<Float>, end: Int?): Int {
        if (end == null || end <= 0) return -1
        // The result is -1 when no sample exceeds `end`, and `scoreDelta` then scores against the
        // total note count.
        return samples.indexOfFirst { it > end }
    }

    fun scoreDelta(totalNotes: Int, prefixNotes: Int, state: Int): Int {
        val count = if (prefixNotes >= 0) prefixNotes else totalNotes
        // With 400 notes, base is 2,501. State 1 then costs 7,503 and state 2 gives 1,250.
        val base = if (count > 0) 1 + 1_000_000 / count else 1
        return when (state) {
            1 -> (base * -3f).toInt()
            2 -> (base * 0.5f).toInt()
            3 -> base
            else -> 0
        }
    }

    fun clampScore(score: Int) = score.coerceIn(0, 1_000_000)

    // Picks whichever of the direct and loop-wrapped offsets is closer.
    fun error(noteSample: Float, rawSample: Int, loopPeriod: Int): Float {
        // The same 2,000-sample offset is applied in `progress`.
        val current = (rawSample + 2_000).toFloat()
        val direct = current - noteSample
        val wrapped = current - loopPeriod - noteSample
        // On a tie the wrapped value wins. For a note at 1,000 with a raw sample of 99,000 and a
        // period of 100,000, direct is 100,000 and wrapped is 0, so the result is 0.
        return if (Math.abs(direct) >= Math.abs(wrapped)) wrapped else direct
    }

    fun progress(
        noteSample: Float,
        rawSample: Int,
        sampleRate: Int,
        bpm: Float,
    ): Float {
        // Travel spans five beats: at 44,100 Hz and 120 bpm that is 110,250 samples. Progress
        // reaches 1 when the current sample is 700 before the note.
        val travelSamples = sampleRate * 60f / bpm * 5f
        val current = (rawSample + 2_000).toFloat()
        return 1f + (current - noteSample + 700f) / travelSamples
    }
}
