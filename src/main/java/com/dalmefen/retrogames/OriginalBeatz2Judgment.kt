package com.dalmefen.retrogames

import kotlin.math.abs

/** Playback and judgment formulas. */
object OriginalBeatz2Judgment {
    /** Where a note stands relative to the active clock's 8000-unit window. */
    enum class Acquisition { WAITING, SELECTED, MISSED }

    /**
     * Active-clock error to chart units: the clock, shifted by 1500, minus the note's sample.
     */
    fun error(clock: Double, noteSample: Long): Int = clock.toInt() + 1500 - noteSample.toInt()

    /**
     * Example: clock 20000 and sample 12000 give 9500, so MISSED. Sample 27000 gives -5500,
     * SELECTED. Sample 30000 gives -8500, WAITING.
     */
    fun acquire(clock: Double, noteSample: Long): Acquisition {
        val distance = error(clock, noteSample)
        return when {
            distance >= 8_000 -> Acquisition.MISSED
            abs(distance.toFloat()) < 8_000f -> Acquisition.SELECTED
            else -> Acquisition.WAITING
        }
    }

    /** Grade assigned on a respond edge inside the active judgment window. */
    fun acceptedGrade(clock: Double, noteSample: Long): Int {
        // Example: an error of -3000 grades 3, and 2499 grades 4.
        val distance = abs(error(clock, noteSample).toFloat())
        return when {
            distance < 2_500f -> 4
            distance < 6_000f -> 3
            else -> 2
        }
    }

    /** Combo continues on grade>=3 and resets on grade<3; the tension delta is 100/noteCount
     *  scaled -20/0/+1 for grade 1-2/3/4, clamped to [0, 100]. */
    data class Performance(val combo: Int, val tension: Float)

    fun afterGrade(grade: Int, noteCount: Int, previous: Performance): Performance {
        /**
         * Throws IllegalArgumentException for a grade outside 1 to 4 or a chart with no notes.
         */
        require(grade in 1..4 && noteCount > 0)
        val combo = if (grade >= 3) previous.combo + 1 else 0
        val weight = when (grade) { 1, 2 -> -20f; 3 -> 0f; else -> 1f }
        /**
         * Example: 200 notes give a step of 0.5. A grade 1 or 2 costs 10 tension, and twenty
         * grade-4 hits win it back.
         */
        val delta = 100f / noteCount * weight
        return Performance(combo, (previous.tension + delta).coerceIn(0f, 100f))
    }

    /**
     * Rating readiness: the active clock must exceed the end for the mode (extremeEnd for mode 1,
     * normalEnd otherwise) by 16000; mode -1 is never ready.
     */
    fun ratingReady(mode: Int, clock: Double, normalEnd: Int, extremeEnd: Int): Boolean =
        mode != -1 && clock > (if (mode == 1) extremeEnd else normalEnd) + 16_000.0

    /**
     * Advances the active clock one step and, when allowed, resyncs it to the native sample
     * position if it drifted too far before the last tenth of the loop.
     */
    fun stepActiveClock(
        previous: Double,
        nativeSample: Int,
        m: OriginalBeatz2Timing.Metadata,
        // Delay in 480ths of a beat.
        delay: Int = 0,
        correctionAllowed: Boolean = true,
        advance: Boolean = true,
    ): Double {
        // One 735-unit increment per 1/60 s step (44100 / 60), plus the occasional
        // native-sample resync.
        val incremented = if (advance) previous + 735.0 else previous
        // Without correction, the native sample position is ignored entirely.
        if (!correctionAllowed) return incremented

        val sampleRate = m.sampleRate.toUInt().toDouble()
        // Example: a delay of 480 at 120 bpm is one beat, or 0.5 s, giving 22050.
        val delayBase = delay / 480.0 * 60.0 / m.bpm * 44_100.0
        // Native samples are rescaled to 44100 units. For example, 96000 samples at 48000 become
        // 88200, plus the delay.
        val sampleClock = nativeSample / sampleRate * 44_100.0 + delayBase

        // Resync happens only when nativeSample is above 0, the clock is before 90% of the loop
        // end in 44100 units, and the drift exceeds about 661.5.
        return if (sampleClock > delayBase &&
            incremented < (m.loopEnd / sampleRate * 44_100.0) * 0.9 &&
            abs(incremented - sampleClock) > 735.0 * 0.9f
        ) {
            sampleClock
        } else {
            incremented
        }
    }

    /**
     * Transport step: only sequence state 1 moves the clock; it advances once the phase reaches 5
     * and resyncs unless the stream has ended or looped.
     */
    fun stepTransport(
        previous: Double,
        sequenceState: Int,
        sequencePhase: Int,
        nativeSample: Int,
        endOrOnceLooped: Boolean,
        m: OriginalBeatz2Timing.Metadata,
        delay: Int = 0,
    ): Double = if (sequenceState != 1) {
        // Other sequence states hold the clock without advancing or resyncing.
        previous
    } else {
        // Before phase 5 the clock does not advance, but it can still resync.
        stepActiveClock(previous, nativeSample, m, delay, correctionAllowed = !endOrOnceLooped,
            advance = sequencePhase >= 5)
    }
}
