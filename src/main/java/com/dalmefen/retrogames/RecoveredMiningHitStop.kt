package com.dalmefen.retrogames

/** Frame counter that reports true for a set number of frames after [start]; -1 means idle. */
class RecoveredMiningHitStop(
    var counter: Int = -1,
    var duration: Int = 0
) {
    fun start(frames: Int) { counter = 0; duration = frames }

    /**
     * After start(3), this returns true three times, then false once and goes idle.
     */
    fun advance(): Boolean {
        if (counter < 0) return false
        val current = counter
        counter += 1
        if (current < duration) return true
        counter = -1
        return false
    }
}
