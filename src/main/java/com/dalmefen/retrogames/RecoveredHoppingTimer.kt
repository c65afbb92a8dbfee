/*
 * Counts down remaining frames and tracks elapsed frames for scoring; finishFrame reports expiry.
 */
package com.dalmefen.retrogames

class RecoveredHoppingTimer(
    var frames: Int = OriginalRaidersParameters.HOPPING_INITIAL_FRAMES,
    var elapsedFrames: Int = 0
) {
    /**
     * Integer division gives 4 points per 6 full frames, so 11 frames score 4.
     */
    val score: Int get() = elapsedFrames / 6 * 4

    fun add(frames: Int) {
        if (this.frames > 0) this.frames = (this.frames + frames).coerceIn(0, OriginalRaidersParameters.HOPPING_MAX_FRAMES)
    }

    fun finishFrame(): Boolean {
        if (frames <= 0) return true
        frames -= 1
        elapsedFrames += 1
        return false
    }
}
