/*
 * Turns game events, per-frame input and terrain state into lists of sound cues. A seeded random
 * picks between normal and rare effect ids, and the instance remembers the active jet sound per
 * channel, whether wind is playing, and a pending reset delay. tick must run once per frame after
 * a "Reset" event for the follow-up cue to fire. jets and wind should likewise be called every
 * frame, because they start, loop or stop sounds by comparing the new input with the stored state.
 */
package com.dalmefen.retrogames

import kotlin.random.Random

class OriginalLandingSounds(seed: Int) {
    companion object {
        val assets = RecoveredLandingSoundAssets.assets.associateBy { it.id }

        /**
         * A channel starts when its bit is set in mode 0 and nothing is playing on it yet; it gets
         * a stop event when inactive while playing. For example, mask 32 with validR false and
         * validL true gives ["JetR", "stopJetL"].
         */
        fun jetEvents(mode: Int, mask: Int, enabled: Boolean, validR: Boolean, validL: Boolean): List<String> {
            val out = mutableListOf<String>()
            listOf(Triple(32, "JetR", validR), Triple(4, "JetL", validL)).forEach { (bit, name, valid) ->
                val active = mode == 0 && mask and bit != 0
                if (active && enabled && !valid) out += name
                if (!active && valid) out += "stop$name"
            }
            return out
        }
        fun terrainEvent(kind: Int) = when (kind) { 1, 2, 4, 5 -> "Hit"; 3 -> "GetCoin"; 10 -> "Roll"; else -> null }
        fun inWind(kind: Int) = kind in 6 until 10
    }

    /**
     * Variant picks are reproducible for a given seed.
     */
    private val random = Random(0x4c414e44 xor seed)
    private var jetR: Int? = null
    private var jetL: Int? = null
    private var wind = false
    /**
     * -1 means no reset follow-up is pending.
     */
    private var resetDelay = -1

    // Picks the rare effect with probability weight / (1 + weight).
    private fun variant(normal: Int, rare: Int, weight: Float) = if (random.nextFloat() < weight / (1f + weight)) rare else normal

    fun countdown(frame: Int) = when (frame) {
        0, 40, 80 -> SoundCue(1002)
        120 -> SoundCue(1001)
        else -> null
    }

    fun tick(): List<SoundCue> {
        // Cue 1013 fires on the 40th tick after "Reset".
        if (resetDelay < 0) return emptyList()
        resetDelay--
        if (resetDelay == 0) {
            resetDelay = -1
            return listOf(SoundCue(1013))
        }
        return emptyList()
    }

    /**
     * Any unlisted name throws IllegalStateException.
     */
    fun event(name: String) = when (name) {
        "ComeOn" -> listOf(SoundCue(1000))
        "Reset" -> listOf(SoundCue(1003)).also { resetDelay = 40 }
        "GetCoin" -> listOf(SoundCue(1004))
        "Goal" -> listOf(SoundCue(1005))
        "Hit" -> listOf(SoundCue(1006))
        "Roll" -> listOf(SoundCue(1014, 1f, false, false, 0, 0.0, true))
        "Nice" -> listOf(SoundCue(variant(1012, 1011, .1f)))
        "anim_JumpingIka_play" -> listOf(SoundCue(1016))
        "anim_LandingIka_play" -> listOf(SoundCue(1015))
        else -> error("Unknown original Landing event: $name")
    }

    fun jets(left: Boolean, right: Boolean): List<SoundCue> {
        val out = mutableListOf<SoundCue>()
        // Left input drives the JetR channel (bit 32), right input drives JetL (bit 4).
        val events = jetEvents(0, (if (right) 4 else 0) or (if (left) 32 else 0), true, jetR != null, jetL != null)
        listOf("JetR", "JetL").forEach { name ->
            if (name in events) if (name == "JetR") jetR = variant(1010, 1009, .05f) else jetL = variant(1008, 1007, .05f)
            val sound = if (name == "JetR") jetR else jetL
            if ("stop$name" in events) {
                // A stop event is only produced while the channel holds a sound, so the stored id
                // is non-null here.
                out += SoundCue(checkNotNull(sound), stop = true)
                if (name == "JetR") jetR = null else jetL = null
            } else if (name == "JetR" && left || name == "JetL" && right) out += SoundCue(checkNotNull(sound), loop = true)
        }
        return out
    }

    fun wind(active: Boolean): List<SoundCue> {
        val was = wind
        wind = active
        // The looping cue is repeated on every active call, but the stop cue is sent only on the
        // frame wind turns off.
        return if (active) listOf(SoundCue(1017, loop = true, loopStartSeconds = 0.42533333333333334))
        else if (was) listOf(SoundCue(1017, stop = true))
        else emptyList()
    }
}
