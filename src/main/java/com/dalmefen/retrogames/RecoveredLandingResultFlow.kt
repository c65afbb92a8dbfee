/*
 * Runs a result screen one frame per update call. The entering clock plays first, and one press
 * can end it early, which also starts a skip counter. The 30-frame leaving clock starts when
 * entering finishes by ticking, when the counter reaches 120, or on a press once entering sits at
 * its end. On the tick where leaving completes, update sets award and nextPhase, returns true
 * once, and then does nothing.
 */
package com.dalmefen.retrogames

/** Result screen flow: score entrance, one-time skip, and exit after 120 frames of skip counting. */
class RecoveredLandingResultFlow(private val total: Int, private val stage: Int) {
    /** Bit 0 of [flags] is set on the tick the clock reaches its end. */
    class Clock(val duration: Float) {
        var frame = 0f
            private set
        var speed = 0f
            private set
        var flags = 0
            private set
        fun play() { frame = 0f; speed = 1f; flags = (flags or 0x800) and 0xfff0 }
        fun end() { frame = duration; speed = 0f; flags = (flags or 0x800) and 0xfff0 }
        fun tick() { flags = flags and 0xfff0; if (speed == 0f) return; frame += speed
            // end() stops the clock without raising bit 0, so only a run that reaches duration
            // through tick reports completion.
            if (frame >= duration) { frame = duration; speed = 0f; flags = flags or 1 } } }
    val entering = Clock(240f); val leaving = Clock(30f)
    var phaseFrame = 0
        private set
    var skipUsed = false
        private set
    var skipCounterActive = false
        private set
    var skipCounter = 0
        private set
    var leavingStarted = false
        private set
    var award: Int? = null
        private set
    var nextPhase: Int? = null
        private set
    /**
     * Hidden for the first 15 entering frames and again from leaving frame 15 onward.
     */
    val visible get() = entering.frame >= 15f && (!leavingStarted || leaving.frame < 15f)
    fun update(pressed: Boolean): Boolean {
        if (nextPhase != null) return false
        if (phaseFrame == 0) entering.play() else { entering.tick(); leaving.tick() }
        if (!skipUsed && phaseFrame > 15 && entering.speed != 0f && pressed) { skipUsed = true; skipCounterActive = true; entering.end() }
        else if (!leavingStarted && leaving.speed == 0f && entering.frame == entering.duration && pressed) { skipCounterActive = false; startLeaving() }
        // After a skip at phaseFrame 16 the counter reaches 1 on that frame and exactly 120 on
        // phaseFrame 135, which starts leaving unless a press has already stopped the counter.
        if (skipCounterActive) skipCounter++
        if (skipCounter == 120 || entering.flags and 1 != 0) startLeaving()
        val done = leaving.flags and 1 != 0
        if (done) { award = total; nextPhase = if (stage < 10) 4 else 8 }
        phaseFrame++; return done
    }
    private fun startLeaving() { leaving.play(); leavingStarted = true }
}
