/*
 * Runs a per-frame song transport as a four-state machine. The caller runs tick once per frame
 * with bit masks of triggered and held inputs, then passes the returned events to the audio side.
 * Every song or mode change goes through CHANGE_MUSIC, which stops the music, waits a few ticks
 * and then enters PLAY or STOP. PLAY counts frames down to StartMusic and arms a pending rating,
 * which finalizeRating later consumes.
 */
package com.dalmefen.retrogames

import kotlin.math.abs

class OriginalBeatz2Transport(
    initialSong: Int = 0,
    initialMode: Int = 0,
    initialState: State = State.STOP,
    val songCount: Int = OriginalBeatz2Data.songs.size,
    private val isUnlocked: (Int) -> Boolean = { true },
    private val startFrames: (Int) -> Int = { song ->
        val row = OriginalBeatz2Data.songs[song]
        sourceStartCountdown(row.rawDelay ?: 0, OriginalBeatz2Timing.metadata.getValue(row.stream).bpm)
    },
) {
    enum class State(val sourceId: Int) { TITLE(0), PLAY(1), STOP(2), CHANGE_MUSIC(3) }

    sealed interface Event {
        data object StopMusic : Event
        data class Reset(val song: Int, val mode: Int) : Event
        data class StartMusic(val song: Int) : Event
    }

    data class RatingResult(val rating: Int, val improved: Boolean, val best: Int)

    var state = initialState
        private set
    var song = initialSong
        private set
    var mode = initialMode
        private set
    // Counts ticks spent in the current state. change resets it to 0, and the tick that switched
    // state does not count, so TITLE runs until phase reaches 121 and CHANGE_MUSIC leaves on its
    // third tick.
    var phase = 0
        private set
    // Holds the frames left before StartMusic in PLAY; it stays at 0 once reached, because tick
    // only decrements while the result stays non-negative.
    var countdown = 0
        private set
    // Holds a signed hold length: negative while previous is held, positive while next is held,
    // and 0 when neither is held. Reversing direction restarts it at -1 or 1.
    var holdCount = 0
        private set
    // Set on entering PLAY and kept through a stop, so finalizeRating can still score the run;
    // cleared by song or mode changes and by finalizeRating.
    var ratingPending = false
        private set
    var playAfterChange = false
        private set
    // Marks that a state change happened during this tick, so tick leaves phase at 0 for the new
    // state.
    private var changed = false

    init {
        require(songCount > 0 && initialSong in 0 until songCount && initialMode in -1..1)
    }

    private fun change(next: State, out: MutableList<Event>) {
        state = next; phase = 0; changed = true
        when (next) {
            State.STOP -> Unit
            State.TITLE -> out += Event.Reset(song, -1)
            State.CHANGE_MUSIC -> out += Event.Reset(song, mode)
            State.PLAY -> {
                if (isUnlocked(song)) {
                    countdown = startFrames(song)
                    // A countdown of 0 or less starts the music at once; a zero delay, for
                    // example, gives -1. A locked song enters PLAY with no StartMusic.
                    if (countdown <= 0) out += Event.StartMusic(song)
                }
                ratingPending = true
            }
        }
    }

    // A request made while a change is already pending is ignored, so the first request's stop and
    // its play flag stand.
    private fun requestChange(out: MutableList<Event>, play: Boolean) {
        if (state == State.CHANGE_MUSIC) return
        out += Event.StopMusic
        ratingPending = false
        change(State.CHANGE_MUSIC, out)
        playAfterChange = play
    }

    private fun navigate(heldMask: Int, out: MutableList<Event>) {
        if (heldMask and PREVIOUS_HELD != 0) {
            // Keeps counting down while previous stays held; a positive count restarts at -1.
            holdCount = if (holdCount - 1 < 0) holdCount - 1 else -1
        } else if (heldMask and NEXT_HELD != 0) {
            holdCount = if (holdCount < 0) 1 else holdCount + 1
        } else holdCount = 0

        // In PLAY with a rated mode, the first move needs two held ticks. With interval 1, moves
        // happen at counts 1, 21, 26, 31 and so on; with interval 2, at 2, 22, 27 and so on.
        val interval = if (state == State.PLAY && mode != -1) 2 else 1
        val held = abs(holdCount)
        // Move once on the first step, then auto-repeat every 5 ticks after a 20-tick delay.
        if (held == interval || (held >= interval + 20 && (held - (interval + 20)) % 5 == 0)) {
            val old = song
            // Wraps both ways: with 5 songs, previous from 0 gives (5+0-1)%5 = 4. With one song
            // the index never changes, so no change is requested.
            song = (if (holdCount < 0) songCount + song - 1 else song + 1) % songCount
            if (song != old) requestChange(out, state == State.PLAY)
        }
    }

    private fun cycleMode(out: MutableList<Event>) {
        // Cycles 0, 1, -1, then back to 0; finalizeRating never rates mode -1.
        mode = if (mode + 1 == 2) -1 else mode + 1
        requestChange(out, state == State.PLAY)
    }

    fun tick(triggerMask: Int = 0, heldMask: Int = 0): List<Event> {
        changed = false
        val out = mutableListOf<Event>()
        when (state) {
            State.TITLE -> if (phase >= 121) { change(State.STOP, out); out += Event.Reset(song, -1) }
            // Leaves once phase reaches 2, and goes to PLAY only if play was requested and the
            // song is unlocked.
            State.CHANGE_MUSIC -> if (phase >= 2) change(if (playAfterChange && isUnlocked(song)) State.PLAY else State.STOP, out)
            State.PLAY -> {
                val next = countdown - 1
                if (next >= 0) {
                    countdown = next
                    // A countdown of 59, for example, emits StartMusic on the 59th PLAY tick.
                    if (next == 0) out += Event.StartMusic(song)
                }
                // Stopping leaves ratingPending set. Navigation and mode input are read only when
                // no stop was triggered.
                if (triggerMask and PLAY_STOP_TRIGGER != 0) { change(State.STOP, out); out += Event.StopMusic }
                else { navigate(heldMask, out); if (triggerMask and MODE_TRIGGER != 0) cycleMode(out) }
            }
            State.STOP -> if (triggerMask and PLAY_STOP_TRIGGER != 0) requestChange(out, true)
                else { navigate(heldMask, out); if (triggerMask and MODE_TRIGGER != 0) cycleMode(out) }
        }
        if (!changed) ++phase
        return out
    }

    // Always emits StopMusic and restarts CHANGE_MUSIC, even when a change is already pending,
    // unlike requestChange.
    fun select(selectedSong: Int, selectedMode: Int, play: Boolean): List<Event> {
        require(selectedSong in 0 until songCount && selectedMode in -1..1)
        song = selectedSong
        mode = selectedMode
        val out = mutableListOf<Event>(Event.StopMusic)
        ratingPending = false
        change(State.CHANGE_MUSIC, out)
        playAfterChange = play
        return out
    }

    fun finalizeRating(grades: IntArray, previousBest: Int): RatingResult? =
        if (!ratingPending || mode == -1) null else {
            val rating = sourceRating(grades); ratingPending = false
            RatingResult(rating, rating > previousBest, maxOf(rating, previousBest))
        }

    // Runs only the hold and repeat logic, without reading triggers or moving phase.
    internal fun navigationPoll(heldMask: Int): List<Event> = mutableListOf<Event>().also { navigate(heldMask, it) }

    companion object {
        const val PLAY_STOP_TRIGGER = 1 shl 10
        const val NEXT_HELD = 1 shl 23
        const val PREVIOUS_HELD = 1 shl 22
        const val MODE_TRIGGER = 1 shl 9

        /**
         * Takes the lowest grade, capped at 4, so an empty array gives 4. A lowest grade of 1 or 2
         * rates 0, 3 and 4 keep their value, and anything below 1 is returned as is; [4, 3, 4]
         * gives 3 and [2, 4] gives 0.
         */
        fun sourceRating(grades: IntArray): Int {
            var minimum = 4
            for (grade in grades) if (grade < minimum) minimum = grade
            return when (minimum) {
                1, 2 -> 0
                3 -> 3
                4 -> 4
                else -> minimum
            }
        }

        /**
         * Converts a delay in 1/480-beat units to frames at 60 per second, rounding half away from
         * zero and subtracting 1. For delay 960 at 120 bpm, 2 beats of 0.5 s make 60 frames, which
         * gives 60.5, truncated to 60, minus 1, so 59.
         */
        fun sourceStartCountdown(delay: Int, bpm: Float): Int {
            val seconds = delay / 480.0 * 60.0 / bpm
            return ((60.0 * seconds).toFloat() + if (60.0 * seconds >= 0) 0.5f else -0.5f).toInt() - 1
        }
    }
}
