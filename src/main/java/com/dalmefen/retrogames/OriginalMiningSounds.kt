/*
 * Turns Mining game state into sound cues: countdown frames and named events map straight to
 * assets, and movement, called once per frame, starts, refreshes and stops speed-dependent voices.
 * It keeps the last plain selection and the playing voice between calls. Every draw comes from one
 * shared random source, so call order changes which glitch variants play.
 */
package com.dalmefen.retrogames

internal class OriginalMiningSounds(private val random: RecoveredRaidersSoundRandom) {
    data class Voice(val effect: Int, val loop: Boolean, val stopFrames: Int)
    constructor(seed: Int) : this(RecoveredRaidersSoundRandom(seed))

    private var key: Voice? = null
    private var active: Voice? = null
    private var resultLatched = false

    /**
     * True only when choose, given 1f and weight, returns 1.
     */
    private fun rare(weight: Float) = random.choose(1f, weight) == 1

    companion object {
        private val symbols = RecoveredMiningSoundAssets.assets.associateBy { it.symbol }
        val assets = RecoveredMiningSoundAssets.assets.associateBy { it.id }
        /**
         * getValue throws if no asset carries the built symbol.
         */
        private fun named(suffix: String) = symbols.getValue("UI_GameMining_${suffix}_Retro").id

        fun select(speed: Float, gold: Boolean, drilling: Boolean, inResult: Boolean, rare: Boolean): Voice? {
            if (!(speed > 0f)) return null
            // Speed 5 falls in tier 1, padded to "01"; 13.5 and above is tier 6.
            val tier = when { speed < 4f -> 0; speed < 6f -> 1; speed < 8f -> 2; speed < 10f -> 3; speed < 12f -> 4; speed < 13.5f -> 5; else -> 6 }
            val prefix = if (gold) "Muteki" else if (drilling) "Drill" else "Move"
            val result = if (inResult) "Result_" else ""
            val glitch = if (rare && drilling && !gold && tier == 6 && !inResult) "_Glitch" else ""
            return Voice(named("${prefix}_${result}${tier.toString().padStart(2, '0')}$glitch"), loop = !inResult, stopFrames = if (gold) 0 else 3)
        }
    }

    /** Sound cues for the countdown frames; other frames play nothing. */
    fun countdown(frame: Int): SoundCue? = when (frame) {
        // Draws once from random, shifting every later rare roll.
        0 -> { random.choose(1f); SoundCue(named("Countdown")) }
        40, 80 -> SoundCue(named("Countdown"))
        120 -> SoundCue(named("CountdownEnd"))
        else -> null
    }

    fun event(name: String): SoundCue = when (name) {
        "GetCoin" -> SoundCue(named(if (rare(0.05f)) "GetCoin_Glitch" else "GetCoin"))
        "MutekiBreak" -> SoundCue(named("MutekiBreak"))
        "GetIkura" -> SoundCue(named("GetIkura"))
        "Damage" -> { random.choose(1f); SoundCue(named("Damage")) }
        else -> error("Unknown original Mining event: $name")
    }

    fun movement(speed: Float, gold: Boolean, drilling: Boolean, inResult: Boolean): List<SoundCue> {
        // After one result frame, further result frames send nothing until a non-result frame
        // clears the latch.
        if (inResult && resultLatched) return emptyList()
        resultLatched = inResult
        val raw = select(speed, gold, drilling, inResult, rare = false)
        // key holds the selection without the glitch roll, so a glitch voice is not seen as a
        // change on every frame.
        val changed = raw != key
        val cues = mutableListOf<SoundCue>()
        if (changed) {
            active?.takeIf { it.loop }?.let { cues += SoundCue(it.effect, stop = true, fadeFrames = it.stopFrames) }
            key = raw
            // The 10% glitch roll happens once per change, only for non-gold drilling at speed
            // 13.5 or faster.
            active = raw?.let { if (drilling && !gold && speed >= 13.5f) select(speed, gold, drilling, inResult, rare(0.1f)) else raw }
        }
        // Loops are re-sent every frame with loop set; one-shots are sent only on the frame
        // they change.
        active?.let { if (changed || it.loop) cues += SoundCue(it.effect, loop = it.loop) }
        return cues
    }
}
