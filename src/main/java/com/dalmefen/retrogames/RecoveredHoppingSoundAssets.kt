/*
 * Lists the hopping game's sound effects as one fixed table, each entry tying a numeric id and a
 * symbol name to its WAV file name, its length in frames and its sample rate.
 */
package com.dalmefen.retrogames

/**
 * Holds no state besides the table, which is built once on first access and then shared.
 */
object RecoveredHoppingSoundAssets {
    /**
     * Duration in seconds is frames / sampleRate, so id 700 runs 22906 / 48000, about 0.48 s.
     */
    data class Asset(val id: Int, val symbol: String, val file: String, val frames: Int, val sampleRate: Int)

    /**
     * Ids run without gaps from 700 to 717 in list order, so id - 700 equals the list index of
     * each of the 18 entries, and every entry uses 48000 Hz; Glitch variants are separate entries
     * with their own files beside the plain ones.
     */
    val assets = listOf(
        Asset(700, "UI_GameTrampoline_Away_Retro", "raiders-hopping-sfx-away-retro.wav", 22906, 48000),
        Asset(701, "UI_GameTrampoline_CountdownEnd_Glitch_Retro", "raiders-hopping-sfx-countdownend-glitch-retro.wav", 32363, 48000),
        Asset(702, "UI_GameTrampoline_CountdownEnd_Retro", "raiders-hopping-sfx-countdownend-retro.wav", 67509, 48000),
        Asset(703, "UI_GameTrampoline_Countdown_Glitch_Retro", "raiders-hopping-sfx-countdown-glitch-retro.wav", 16703, 48000),
        Asset(704, "UI_GameTrampoline_Countdown_Retro", "raiders-hopping-sfx-countdown-retro.wav", 15944, 48000),
        Asset(705, "UI_GameTrampoline_CrushLeg_Retro", "raiders-hopping-sfx-crushleg-retro.wav", 21771, 48000),
        Asset(706, "UI_GameTrampoline_CrushSmall_Retro", "raiders-hopping-sfx-crushsmall-retro.wav", 11533, 48000),
        Asset(707, "UI_GameTrampoline_FallRecovery_Glitch_Retro", "raiders-hopping-sfx-fallrecovery-glitch-retro.wav", 31578, 48000),
        Asset(708, "UI_GameTrampoline_FallRecovery_Retro", "raiders-hopping-sfx-fallrecovery-retro.wav", 10186, 48000),
        Asset(709, "UI_GameTrampoline_Fall_Retro", "raiders-hopping-sfx-fall-retro.wav", 11908, 48000),
        Asset(710, "UI_GameTrampoline_GetCoin_Retro", "raiders-hopping-sfx-getcoin-retro.wav", 8887, 48000),
        Asset(711, "UI_GameTrampoline_GetIkura_Retro", "raiders-hopping-sfx-getikura-retro.wav", 41197, 48000),
        Asset(712, "UI_GameTrampoline_Hop_Retro", "raiders-hopping-sfx-hop-retro.wav", 8194, 48000),
        Asset(713, "UI_GameTrampoline_IkaDamage_Retro", "raiders-hopping-sfx-ikadamage-retro.wav", 8409, 48000),
        Asset(714, "UI_GameTrampoline_JumpLarge_Retro", "raiders-hopping-sfx-jumplarge-retro.wav", 22314, 48000),
        Asset(715, "UI_GameTrampoline_Jump_Retro", "raiders-hopping-sfx-jump-retro.wav", 9280, 48000),
        Asset(716, "UI_GameTrampoline_MutekiEnd_Retro", "raiders-hopping-sfx-mutekiend-retro.wav", 25318, 48000),
        Asset(717, "UI_GameTrampoline_RobotDamage_Retro", "raiders-hopping-sfx-robotdamage-retro.wav", 7525, 48000),
    )
}
