package com.dalmefen.retrogames

object OriginalBeatzTimeline {
    /** Maps a frame onto the source; past the end it clamps, or wraps back to loopStart when one is given. */
    fun sourceFrame(frame: Long, endExclusive: Int, loopStart: Int?): Int {
        require(endExclusive > 0 && (loopStart == null || loopStart in 0..<endExclusive))
        // With no loop, frames at or past the end clamp to the last frame, endExclusive - 1.
        if (loopStart == null) return frame.coerceAtMost(endExclusive - 1L).toInt()
        // For example, with end 10 and loop 4, frame 13 maps to 4 + 3 % 6 = 7.
        return if (frame < endExclusive) frame.toInt()
        else (loopStart + ((frame - endExclusive) % (endExclusive - loopStart))).toInt()
    }
}
