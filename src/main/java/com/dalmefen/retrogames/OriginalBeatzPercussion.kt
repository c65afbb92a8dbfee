/*
 * Maps percussion effect numbers to named sound events, each with its wav asset and gain. The
 * table holds ten normal voices followed by ten extreme ones in a fixed order. Callers look up a
 * voice by effect number and get null when the number falls outside the table.
 */
package com.dalmefen.retrogames

object OriginalBeatzPercussion {
    data class Voice(val event: String, val asset: String, val gain: Float)
    /**
     * List order is the lookup key. Effect 405 reads index 5, which is NoteOn05, and effect 410
     * reads NoteOnEx00. Effects below 400 or above 419 give null.
     */
    val voices = listOf(
        Voice("NoteOn00", "classic-MiniG_Nomal_CD.wav", 0.35f),
        Voice("NoteOn01", "classic-MiniG_Nomal_CL.wav", 0.38f),
        Voice("NoteOn02", "classic-MiniG_Nomal_CU.wav", 0.35f),
        Voice("NoteOn03", "classic-MiniG_Nomal_CR.wav", 0.55f),
        Voice("NoteOn04", "classic-MiniG_Nomal_L.wav", 0.55f),
        Voice("NoteOn05", "classic-MiniG_Nomal_B.wav", 0.4f),
        Voice("NoteOn06", "classic-MiniG_Nomal_Y.wav", 0.55f),
        Voice("NoteOn07", "classic-MiniG_Nomal_X.wav", 0.35f),
        Voice("NoteOn08", "classic-MiniG_Nomal_A.wav", 0.38f),
        Voice("NoteOn09", "classic-MiniG_Nomal_R.wav", 0.5f),
        Voice("NoteOnEx00", "classic-MiniG_Extreme_CD.wav", 0.5f),
        Voice("NoteOnEx01", "classic-MiniG_Extreme_CL.wav", 0.35f),
        Voice("NoteOnEx02", "classic-MiniG_Extreme_CU.wav", 0.45f),
        Voice("NoteOnEx03", "classic-MiniG_Extreme_CR.wav", 0.45f),
        Voice("NoteOnEx04", "classic-MiniG_Extreme_L.wav", 0.35f),
        Voice("NoteOnEx05", "classic-MiniG_Extreme_B.wav", 0.5f),
        Voice("NoteOnEx06", "classic-MiniG_Extreme_Y.wav", 0.35f),
        Voice("NoteOnEx07", "classic-MiniG_Extreme_X.wav", 0.45f),
        Voice("NoteOnEx08", "classic-MiniG_Extreme_A.wav", 0.2f),
        Voice("NoteOnEx09", "classic-MiniG_Extreme_R.wav", 0.35f)
    )

    // Percussion effects are numbered from 400
    fun voice(effect: Int) = voices.getOrNull(effect - 400)
}
