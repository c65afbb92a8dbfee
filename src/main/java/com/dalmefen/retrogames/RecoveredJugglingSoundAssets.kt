/*
 * Lists the fixed sound catalogue for the juggling game. Each entry pairs a numeric id and a
 * symbol with a WAV file name, its length in frames, its sample rate and a loop flag. Playback
 * length in seconds is frames divided by sampleRate.
 */
package com.dalmefen.retrogames

/** Raw audio assets used by the juggling game. */
object RecoveredJugglingSoundAssets {
    /**
     * One sound entry. With all rates at 48_000, frames 24_000 gives 0.5 seconds and 96_000 gives
     * 2 seconds.
     */
    data class Asset(
        val id: Int,
        val symbol: String,
        val file: String,
        val frames: Int,
        val sampleRate: Int,
        val looping: Boolean,
    )

    /**
     * Ids run from 800 to 815 without gaps and follow list order. Every entry uses 48_000. Only
     * the two drumroll entries set looping, and their short lengths of about 6_000 frames (roughly
     * 0.125 s) are meant to repeat. Several sounds have a separate glitch variant with its own
     * file and length.
     */
    val assets: List<Asset> = listOf(
        Asset(800, "UI_GameTwin_CountdownEnd_Retro", "raiders-juggling-sfx-countdownend-retro.wav", 67_727, 48_000, false),
        Asset(801, "UI_GameTwin_Countdown_Retro", "raiders-juggling-sfx-countdown-retro.wav", 16_227, 48_000, false),
        Asset(802, "UI_GameTwin_Drumroll_Glitch_Retro", "raiders-juggling-sfx-drumroll-glitch-retro.wav", 6_052, 48_000, true),
        Asset(803, "UI_GameTwin_Drumroll_Retro", "raiders-juggling-sfx-drumroll-retro.wav", 5_956, 48_000, true),
        Asset(804, "UI_GameTwin_Fall_Glitch_Retro", "raiders-juggling-sfx-fall-glitch-retro.wav", 47_974, 48_000, false),
        Asset(805, "UI_GameTwin_Fall_Retro", "raiders-juggling-sfx-fall-retro.wav", 22_724, 48_000, false),
        Asset(806, "UI_GameTwin_Fever_Oneshot_Retro", "raiders-juggling-sfx-fever-oneshot-retro.wav", 96_000, 48_000, false),
        Asset(807, "UI_GameTwin_GetBigCoin_Retro", "raiders-juggling-sfx-getbigcoin-retro.wav", 66_491, 48_000, false),
        Asset(808, "UI_GameTwin_GetCoin_Retro", "raiders-juggling-sfx-getcoin-retro.wav", 37_163, 48_000, false),
        Asset(809, "UI_GameTwin_IkaSlide_Retro", "raiders-juggling-sfx-ikaslide-retro.wav", 6_218, 48_000, false),
        Asset(810, "UI_GameTwin_IkaToss_Glitch_Retro", "raiders-juggling-sfx-ikatoss-glitch-retro.wav", 37_534, 48_000, false),
        Asset(811, "UI_GameTwin_IkaToss_Retro", "raiders-juggling-sfx-ikatoss-retro.wav", 24_000, 48_000, false),
        Asset(812, "UI_GameTwin_RobotSlide_Retro", "raiders-juggling-sfx-robotslide-retro.wav", 7_800, 48_000, false),
        Asset(813, "UI_GameTwin_RobotToss_Glitch_Retro", "raiders-juggling-sfx-robottoss-glitch-retro.wav", 44_454, 48_000, false),
        Asset(814, "UI_GameTwin_RobotToss_Retro", "raiders-juggling-sfx-robottoss-retro.wav", 24_000, 48_000, false),
        Asset(815, "UI_GameTwin_Whistle_Retro", "raiders-juggling-sfx-whistle-retro.wav", 74_357, 48_000, false),
    )
}
