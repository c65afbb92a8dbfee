package com.dalmefen.retrogames

internal class RecoveredMiningTimer(frames: Int = 2400, elapsedFrames: Int = 0) {
    var frames = frames

    var elapsedFrames = elapsedFrames

    fun add(frames: Int) {
        this.frames = (this.frames + frames).coerceIn(0, 3000)
    }

    /**
     * Once frames reaches 0 this returns true, and elapsedFrames stops counting.
     */
    fun finishFrame(): Boolean {
        return if (frames <= 0) true else {
            elapsedFrames++
            frames--
            false
        }
    }
}
