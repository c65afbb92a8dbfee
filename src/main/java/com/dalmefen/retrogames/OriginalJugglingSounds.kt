/*
 * Maps game moments to numeric sound cues: countdown frames, named events, and a looping fever cue
 * that starts and stops. A seeded Random, mixed with a fixed constant, makes the variant picks, so
 * the same seed and the same call order repeat the same picks. fever keeps its chosen loop in
 * feverEffect between calls, so one effect plays for a whole fever and is stopped once.
 */
package com.dalmefen.retrogames

import kotlin.random.Random

class OriginalJugglingSounds(seed: Int) {
    private val random = Random(seed xor 0x5457_494E)
    private var feverEffect: Int? = null

    /**
     * Frames 0, 40 and 80 share one cue and 120 gets another; any other frame gives null, so this
     * can be polled every frame.
     */
    fun countdown(frame: Int): SoundCue? = when (frame) {
        0, 40, 80 -> SoundCue(801)
        120 -> SoundCue(800)
        else -> null
    }

    /**
     * Unknown names throw IllegalStateException through error; only the Toss and Fall events draw
     * from the random stream.
     */
    fun event(name: String): List<Int> = { when (name) {
            "IkaSlide" -> listOf(809)
            "RobotSlide" -> listOf(812)
            "GetCoin" -> listOf(808)
            "GetBigCoin" -> listOf(807)
            "anim_L_Ika_00-Toss_play" -> listOf(variant(811, 810, .01f))
            "anim_L_Robot_00-Toss_play" -> listOf(variant(814, 813, .01f))
            "Fall" -> listOf(variant(805, 804, .10f))
            "Perfect" -> listOf(815, 806)
            else -> error("Unknown original Juggling event: $name")
        }
    }()

    /**
     * The first active call picks and stores a loop, and later active calls resend the same loop.
     * The first inactive call sends one stop and clears the loop; inactive calls after that return
     * nothing.
     */
    fun fever(active: Boolean): List<SoundCue> {
        val current = feverEffect
        return when {
            active && current != null -> listOf(SoundCue(current, loop = true))
            active -> {
                val effect = variant(803, 802, .10f).also { feverEffect = it }
                listOf(SoundCue(effect, loop = true))
            }
            current != null -> {
                feverEffect = null
                listOf(SoundCue(current, stop = true))
            }
            else -> emptyList()
        }
    }

    /** Picks [rare] with probability weight / (1 + weight), otherwise [normal]. */
    private fun variant(normal: Int, rare: Int, weight: Float): Int =
        if (random.nextFloat() < weight / (1f + weight)) rare else normal

    companion object {
        val assets: Map<Int, RecoveredJugglingSoundAssets.Asset> =
            RecoveredJugglingSoundAssets.assets.associateBy { it.id }

        fun slides(ika: Int, robot: Int): List<String> = buildList {
            if (ika == 1) add("IkaSlide")
            if (robot == 1) add("RobotSlide")
        }

        /**
         * An empty normalModes list gives eventActive alone.
         */
        fun feverActive(eventActive: Boolean, normalModes: List<Int>): Boolean =
            eventActive || normalModes.any { it != 0 }
    }
}
