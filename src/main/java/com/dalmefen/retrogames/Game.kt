package com.dalmefen.retrogames

import kotlin.math.min

interface Game {
    val id: GameId
    val status: String
    val score: Int
    val over: Boolean
    fun press(action: Action)
    fun update(dt: Float, input: Input)
    fun render(p: Painter)
    /**
     * Render this game for the normal play area: the backdrop first, then the
     * 360x360 board scaled and centered to fit.
     */
    fun renderGameplay(p: Painter, width: Float, height: Float) {
        // The board is square, so the shorter side sets its size and the backdrop fills the rest.
        val s = min(width, height)
        val backdrop = if (id == GameId.OMOK) 0xFFFFFFFF.toInt() else Palette.background
        p.rect(0f, 0f, width, height, backdrop)
        if (id != GameId.OMOK) {
            var y = 0
            // The <= bound adds one extra row and column of tiles so a partial tile covers any
            // remainder.
            while (y <= (height / s).toInt()) {
                var x = 0
                while (x <= (width / s).toInt()) { p.image("classic-stars", x * s, y * s, s, s); x++ }
                y++
            }
        }
        // The board is centered first, then 360 units map onto s. For example, s = 720 gives a
        // factor of 2.
        p.push((width - s) / 2f, (height - s) / 2f, s / 360f)
        p.clipRect(0f, 0f, 360f, 360f)
        render(p)
        p.pop()
    }
    fun tap(x: Float, y: Float)
    fun release(action: Action) {}
    /** Drop all currently held inputs. */
    fun cancelInput() {}
    /** Pending feedback cue; 0 means none. */
    var feedback: Int
    /** Returns the pending feedback, if any, and clears it. */
    fun drainFeedback(): List<Int> =
        if (feedback == 0) emptyList() else listOf(feedback).also { feedback = 0 }

    /**
     * Draining clears feedback, so each cue becomes at most one SoundCue.
     */
    fun drainSoundCues(): List<SoundCue> =
        drainFeedback().map { SoundCue(it) }
}
