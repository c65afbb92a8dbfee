/*
 * Steps one of three looping dance animations in time with the music. tick adds a tempo-scaled
 * amount to phase and wraps it at the type's frame count. frame and texture read phase back into
 * an image name. select switches the type and restarts at frame 0 only when the type actually
 * changes.
 */
package com.dalmefen.retrogames

class OriginalBeatz2Dance(initialType: Int = 0) {
    var type = initialType
        private set
    var phase = 0f
        private set

    init {
        require(initialType in 0..2)
    }

    val frame: Int
        get() = phase.toInt().coerceIn(0, frameCount(type) - 1)

    /**
     * Encodes type as a letter and frame as three digits, so type 1 at frame 7 gives Dance_B007.
     */
    val texture: String
        get() = "Dance_${('A'.code + type).toChar()}${frame.toString().padStart(3, '0')}"

    fun select(nextType: Int) {
        require(nextType in 0..2)
        if (nextType != type) {
            type = nextType
            phase = 0f
        }
    }

    /** Advances the dance with the music tempo; it only moves while live sound is playing. */
    fun tick(bpm: Float, liveSound: Boolean) {
        if (!liveSound) return
        // Advances bpm / 400 frames per tick, so 120 bpm gives 0.3.
        phase += bpm / 100f * 0.25f
        val count = frameCount(type).toFloat()
        // Subtracts instead of resetting to zero, which keeps the fractional part across the loop.
        if (phase >= count) {
            phase -= count
        }
    }

    companion object {
        const val WIDTH = 256f
        const val HEIGHT = 384f
        const val X = 218f
        const val Y = 114f
        fun frameCount(type: Int) = when (type) {
            0 -> 90
            1 -> 60
            2 -> 74
            else -> error("Unknown original dance: $type")
        }

        /**
         * Maps the dancer names to the indices used by select and frameCount.
         */
        fun type(name: String) = when (name) {
            "Boy" -> 0
            "Jerry" -> 1
            "Girl" -> 2
            else -> error("Unknown original dance: $name")
        }
    }
}
