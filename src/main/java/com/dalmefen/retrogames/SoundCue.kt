/*
 * Holds one sound-effect request whose init block rejects contradictory settings, such as looping
 * while stopping, or an exclusive cue that loops or stops.
 */
package com.dalmefen.retrogames

data class SoundCue(
    val effect: Int,
    val rate: Float = 1f,
    val loop: Boolean = false,
    val stop: Boolean = false,
    val fadeFrames: Int = 0,
    val loopStartSeconds: Double = 0.0,
    val exclusive: Boolean = false,
) {
    /**
     * Both shorter constructors leave loopStartSeconds at 0.0 and exclusive false, which always
     * pass the checks below.
     */
    constructor(effect: Int, rate: Float, loop: Boolean, stop: Boolean) : this(effect, rate, loop, stop, 0)

    constructor(effect: Int, rate: Float, loop: Boolean, stop: Boolean, fadeFrames: Int) :
        this(effect, rate, loop, stop, fadeFrames, 0.0, false)

    init {
        require(rate in 0.5f..2.0f)
        require(!(loop && stop))
        require(fadeFrames in 0..60 && (stop || fadeFrames == 0))
        require(loopStartSeconds.isFinite() && loopStartSeconds >= 0 && (loop || loopStartSeconds == 0.0))
        require(!(exclusive && (loop || stop)))
    }
}
