/*
 * Keeps the selected track, the play flag, the mode and two frame counters. tick applies one
 * frame's inputs in a fixed order: track step, stop when audio has ended, play toggle, then mode
 * cycle. Any change sets a 60-tick delay if playing, and the track to start is reported when that
 * delay runs out.
 */
package com.dalmefen.retrogames

/** Track selection and playback state, advanced once per frame. */
class OriginalBeatzTransport(
    val tracks: Int = 31,
) {
    data class Events(
        val stopped: Boolean,
        val startTrack: Int?,
    )

    var track = 0
    var playing = false
    var animation = 0
    var mode = 0
    var delay = 0

    fun tick(
        previous: Boolean = false,
        next: Boolean = false,
        toggle: Boolean = false,
        cycleMode: Boolean = false,
        audioPlaying: Boolean = true,
        unlocked: Boolean = true,
    ): Events {
        var changed = false
        if (previous || next) {
            // Adding tracks before the modulo keeps the result non-negative: track 0 with previous
            // gives (0 - 1 + 31) % 31 = 30.
            track = (track + (if (previous) -1 else 1) + tracks) % tracks
            animation = 0
            changed = true
        }
        if (playing && delay == 0 && !audioPlaying) {
            playing = false
            changed = true
        }
        if (toggle) {
            playing = !playing
            if (playing) animation = 0
            changed = true
        }
        if (cycleMode) mode = (mode + 1) % 3
        if (changed) delay = if (playing) 60 else 0
        // The pre-decrement reports startTrack on the tick the delay reaches 0; if unlocked is
        // false, the delay is still used up and nothing starts.
        val startTrack = if (delay > 0 && --delay == 0 && unlocked) track else null
        animation = (animation + 1) % 180
        return Events(changed, startTrack)
    }
}
