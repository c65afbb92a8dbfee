/*
 * Picks sound effect ids for the hopping game: countdown cues by frame and gameplay events by
 * name. One seeded Random drives the once-per-instance countdown glitch, its pitch and the
 * per-call recovery glitch. Results therefore depend on both the seed and the call order.
 */
package com.dalmefen.retrogames

import kotlin.random.Random

internal class OriginalHoppingSounds(seed: Int) {
    companion object {
        val assets = RecoveredHoppingSoundAssets.assets.associateBy { it.id }
    }

    private val random = Random(seed xor 0x534658)

    // Decided once per instance; a glitched countdown uses alternate cues and a random pitch.
    private val readyGlitch = glitch()

    private fun glitch(): Boolean =
        random.nextFloat() < 1f / 11f

    /**
     * Cues fire only at frames 0, 40, 80 and 120. A glitched countdown swaps the ids at frames 80
     * and 120 and plays at a rate from 0.95 to about 1.05.
     */
    fun countdown(frame: Int): SoundCue? {
        val event = when (frame) {
            0, 40 -> 704
            80 -> if (readyGlitch) 703 else 704
            120 -> if (readyGlitch) 701 else 702
            else -> return null
        }
        return SoundCue(
            effect = event,
            rate = if (readyGlitch) random.nextFloat() * 0.099999964f + .95f else 1f
        )
    }

    /**
     * Unknown names throw. The fall-recovery event draws a fresh 1-in-11 roll on each call.
     */
    fun event(name: String): Int = when (name) {
        "Jump" -> 715
        "JumpLarge" -> 714
        "Hop" -> 712
        "FallWing", "FallSaucer" -> 709
        "anim_L_Ika_00-FallRecovery_play" -> if (glitch()) 707 else 708
        "GetCoin" -> 710
        "GetIkura" -> 711
        "CrushSmall" -> 706
        "CrushLeg" -> 705
        "anim_L_Ika_00-Damage_play" -> 713
        "anim_L_Robot_00-Damage_play" -> 717
        "MutekiEnd" -> 716
        "Away" -> 700
        else -> error("Unknown original Hopping event: $name")
    }
}
