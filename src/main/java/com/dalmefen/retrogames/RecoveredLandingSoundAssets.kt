/*
 * Lists the landing minigame's sound effects as fixed Asset records with ids 1000 to 1017, in
 * alphabetical order of symbol, for lookup by id, symbol or file name.
 */
package com.dalmefen.retrogames

/** Landing minigame sound effects; loop points are in sample frames, -1 when the sound does not loop. */
object RecoveredLandingSoundAssets {
    /**
     * Sample frames divided by sampleRate give the length in seconds, so the wind effect lasts
     * 75808 / 48000 ≈ 1.58 s.
     */
    data class Asset(
        val id: Int,
        val symbol: String,
        val file: String,
        val frames: Int,
        val sampleRate: Int,
        val loopStart: Int,
        val loopEnd: Int,
    ) {
        /**
         * Only loopStart decides looping, and -1 marks a one-shot sound. Every looping entry has
         * loopEnd equal to its frame count, so its loop runs to the end of the file.
         */
        val looping get() = loopStart >= 0
    }

    /**
     * There are eighteen entries, all at 48000 Hz. Five loop: the four jet sounds repeat the whole
     * file from frame 0, while wind plays its first 20416 frames (≈0.43 s) once and then repeats
     * the remaining 55392 (≈1.15 s).
     */
    val assets = listOf(
        Asset(1000, "UI_GameLanding_ComeOn_Retro", "raiders-landing-sfx-comeon-retro.wav", 51098, 48000, -1, -1),
        Asset(1001, "UI_GameLanding_CountdownEnd_Retro", "raiders-landing-sfx-countdownend-retro.wav", 67739, 48000, -1, -1),
        Asset(1002, "UI_GameLanding_Countdown_Retro", "raiders-landing-sfx-countdown-retro.wav", 16268, 48000, -1, -1),
        Asset(1003, "UI_GameLanding_ExitScreen_Retro", "raiders-landing-sfx-exitscreen-retro.wav", 12578, 48000, -1, -1),
        Asset(1004, "UI_GameLanding_GetCoin_Retro", "raiders-landing-sfx-getcoin-retro.wav", 11997, 48000, -1, -1),
        Asset(1005, "UI_GameLanding_Goal_Retro", "raiders-landing-sfx-goal-retro.wav", 42243, 48000, -1, -1),
        Asset(1006, "UI_GameLanding_Hit_Retro", "raiders-landing-sfx-hit-retro.wav", 39879, 48000, -1, -1),
        Asset(1007, "UI_GameLanding_JetL_Glitch_Retro", "raiders-landing-sfx-jetl-glitch-retro.wav", 8934, 48000, 0, 8934),
        Asset(1008, "UI_GameLanding_JetL_Retro", "raiders-landing-sfx-jetl-retro.wav", 22359, 48000, 0, 22359),
        Asset(1009, "UI_GameLanding_JetR_Glitch_Retro", "raiders-landing-sfx-jetr-glitch-retro.wav", 109170, 48000, 0, 109170),
        Asset(1010, "UI_GameLanding_JetR_Retro", "raiders-landing-sfx-jetr-retro.wav", 22174, 48000, 0, 22174),
        Asset(1011, "UI_GameLanding_Nice_Glitch_Retro", "raiders-landing-sfx-nice-glitch-retro.wav", 52766, 48000, -1, -1),
        Asset(1012, "UI_GameLanding_Nice_Retro", "raiders-landing-sfx-nice-retro.wav", 27116, 48000, -1, -1),
        Asset(1013, "UI_GameLanding_Reset_Retro", "raiders-landing-sfx-reset-retro.wav", 34322, 48000, -1, -1),
        Asset(1014, "UI_GameLanding_Roll_Retro", "raiders-landing-sfx-roll-retro.wav", 11760, 48000, -1, -1),
        Asset(1015, "UI_GameLanding_SquidLand_Retro", "raiders-landing-sfx-squidland-retro.wav", 40824, 48000, -1, -1),
        Asset(1016, "UI_GameLanding_SquidSuperJump_Retro", "raiders-landing-sfx-squidsuperjump-retro.wav", 40851, 48000, -1, -1),
        Asset(1017, "UI_GameLanding_Wind_Retro", "raiders-landing-sfx-wind-retro.wav", 75808, 48000, 20416, 75808),
    )
}
