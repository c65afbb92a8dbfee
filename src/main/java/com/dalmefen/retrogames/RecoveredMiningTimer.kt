/*
 * Counts mining time down by one frame per finishFrame call, while add clamps the total to between
 * 0 and MINING_MAX_FRAMES.
 */
package com.dalmefen.retrogames

internal class RecoveredMiningTimer(frames: Int = OriginalRaidersParameters.MINING_INITIAL_FRAMES, elapsedFrames: Int = 0) {
    var frames = frames

    var elapsedFrames = elapsedFrames

    fun add(frames: Int) {
        this.frames = (this.frames + frames).coerceIn(0, OriginalRaidersParameters.MINING_MAX_FRAMES)
    }

    /**
     * Returns true and changes nothing once frames is 0 or below.
     */
    fun finishFrame(): Boolean {
        return if (frames <= 0) true else {
            elapsedFrames++
            frames--
            false
        }
    }
}
