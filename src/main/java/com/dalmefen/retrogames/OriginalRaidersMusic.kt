/*
 * Chooses the music track a game object should play, with null meaning no music. Each track holds
 * a file name, a sample rate, a frame count and a fourth number.
 */
package com.dalmefen.retrogames

object OriginalRaidersMusic {
    val hopping = TableturfMusicTrack("raiders-hopping-stage.flac", 48_000, 2_773_331, 0)
    val juggling = TableturfMusicTrack("raiders-juggling-stage.flac", RecoveredJugglingRhythmData.SAMPLE_RATE, RecoveredJugglingRhythmData.FRAMES, 0)
    val landing = TableturfMusicTrack("raiders-landing-stage.flac", 48_000, 3_113_510, 0)
    val mining = TableturfMusicTrack("raiders-mining-stage.flac", 48_000, 3_562_098, 378_947)
    val hoppingGold = TableturfMusicTrack("raiders-hopping-gold.flac", 48_000, 288_000, 0)
    val miningGold = TableturfMusicTrack("raiders-mining-gold.flac", 48_000, 288_000, 0)
    val landingGoal = TableturfMusicTrack("raiders-landing-goal.flac", 48_000, 67_765, -1)

    /**
     * The play phase and musicStarted are checked before the gold test, so a gold variant only
     * plays during play; any other object type gets null.
     */
    fun track(game: Any?): TableturfMusicTrack? = when (game) {
        is MiningGame -> when {
            game.phase != MiningGame.Phase.PLAY || !game.musicStarted -> null
            game.nativeActor.gold -> miningGold
            else -> mining
        }
        is HoppingGame -> when {
            game.phase != HoppingGame.Phase.PLAY || !game.musicStarted -> null
            game.nativeWorld.animation?.squidMode == 3 -> hoppingGold
            else -> hopping
        }
        is JugglingGame -> if (game.phase == JugglingGame.Phase.PLAY && game.musicStarted) juggling else null
        is LandingGame -> when (game.musicMode) {
            5 -> landing
            6 -> landingGoal
            else -> null
        }
        else -> null
    }
}
