/*
 * Maps each `GameId` to a new game built from the settings and seed. It also maps each game's
 * numeric effect ids to a sound asset file and a playback gain. `effectIds` lists the ids each
 * game can play, and `effectAsset` and `effectGain` turn one id into a file and a volume. Each
 * `when` takes its first matching branch, so the specific catalog and range checks must stay ahead
 * of the generic fallbacks.
 */
package com.dalmefen.retrogames

fun createGame(id: GameId, settings: Settings, seed: Int): Game = when (id) {
    GameId.FLAPPY -> FlappyGame(settings, seed)
    GameId.OMOK -> OmokGame(settings, seed)
    GameId.CARDS -> CardsGame(settings, seed)
    // Only Tableturf takes an extra stage from the settings and the opponent-picker flag.
    GameId.TABLETURF -> TableturfGame(settings, seed, settings.tableturfStage, showOpponentPicker = true)
    GameId.PLINKO -> PlinkoGame(settings, seed)
    GameId.JUMP -> JumpGame(settings, seed)
    GameId.RACER -> RacerGame(settings, seed)
    GameId.BALL -> BallGame(settings, seed)
    GameId.BEATZ -> BeatzSession(settings, seed)
    GameId.BEATZ2 -> Beatz2Session(settings, seed)
    GameId.MINING -> MiningGame(settings, seed)
    GameId.HOPPING -> HoppingGame(settings, seed)
    GameId.JUGGLING -> JugglingGame(settings, seed)
    GameId.LANDING -> LandingGame(settings, seed)
}

/**
 * Ids are told apart by range: 301..303 are BEATZ menu sounds, 400..419 BEATZ percussion, 500..507
 * BEATZ2 music, and a game-specific catalog id uses that catalog's file. An id that falls through
 * every branch, for example any Tableturf id, gets a generic "effect1..3.wav" clamped into range.
 */
fun GameId.effectAsset(effect: Int): String = when {
    this == GameId.MINING && effect in OriginalMiningSounds.assets -> OriginalMiningSounds.assets.getValue(effect).file
    this == GameId.HOPPING && effect in OriginalHoppingSounds.assets ->
        OriginalHoppingSounds.assets.getValue(effect).file
    this == GameId.JUGGLING && effect in OriginalJugglingSounds.assets ->
        OriginalJugglingSounds.assets.getValue(effect).file
    this == GameId.LANDING && effect in OriginalLandingSounds.assets ->
        OriginalLandingSounds.assets.getValue(effect).file
    this == GameId.PLINKO -> PlinkoSoundCatalog.asset(effect)
    // Music ids 500..507 become indexes 0..7.
    this == GameId.BEATZ2 && effect in 500..507 -> OriginalBeatz2Music.asset(effect - 500)
    // The effect number indexes this list directly, matching the ids 1..5 that effectIds gives
    // FLAPPY.
    this == GameId.FLAPPY -> listOf("", "flappy-original-wing.wav",
        "flappy-original-point.wav", "flappy-original-hit.wav", "flappy-original-swooshing.wav",
        "flappy-original-die.wav")[effect]
    this == GameId.BALL && effect in OriginalBallRules.sounds -> OriginalBallRules.sounds.getValue(effect)
    // JUMP borrows ids 212 and 213 from the Ball sound table.
    this == GameId.JUMP && effect in 212..213 -> OriginalBallRules.sounds.getValue(effect)
    this == GameId.CARDS && effect in OriginalCardsPresentation.soundAssets ->
        OriginalCardsPresentation.soundAssets.getValue(effect)
    this == GameId.OMOK && effect in OmokPresentation.soundAssets -> OmokPresentation.soundAssets.getValue(effect)
    // The Racer table holds names without an extension, so ".wav" is appended.
    this == GameId.RACER && effect in OriginalRacerRules.sounds -> "${OriginalRacerRules.sounds.getValue(effect)}.wav"
    this == GameId.BEATZ && effect in 301..303 -> listOf("beatz-select.wav", "beatz-confirm.wav", "beatz-mode.wav")[effect - 301]
    this == GameId.BEATZ && effect in 400..419 -> OriginalBeatzPercussion.voice(effect)!!.asset
    // Any other BEATZ id maps as follows: 1, 2 and 4 have their own sounds, and any other id, such
    // as 3, plays the miss sound.
    this == GameId.BEATZ -> when (effect) {
        1 -> "classic-MiniG_Nomal_A.wav"
        2 -> "classic-MGClear00.wav"
        4 -> "classic-MiniG_Nomal_B.wav"
        else -> "classic-MGMiss00.wav"
    }
    // These three games share the shot, clear and miss sounds for ids that their own tables did
    // not match.
    this in listOf(GameId.JUMP, GameId.RACER, GameId.BALL) -> when (effect) {
        1 -> "classic-MGShot00.wav"
        2 -> "classic-MGClear00.wav"
        else -> "classic-MGMiss00.wav"
    }
    else -> "effect${effect.coerceIn(1, 3)}.wav"
}

/**
 * Most games offer the generic ids 1..4 plus their catalog keys, while BEATZ2 offers only its
 * eight music ids.
 */
fun GameId.effectIds(): List<Int> = when (this) {
    GameId.FLAPPY -> (1..5).toList()
    GameId.OMOK -> (1..4).toList() + OmokPresentation.soundAssets.keys.toList()
    GameId.CARDS -> (1..4).toList() + OriginalCardsPresentation.soundAssets.keys.toList()
    GameId.PLINKO -> (1..4).toList() + PlinkoSoundCatalog.ids
    GameId.JUMP -> (1..4).toList() + listOf(212, 213)
    GameId.RACER -> (1..4).toList() + OriginalRacerRules.sounds.keys.toList()
    GameId.BALL -> (1..4).toList() + OriginalBallRules.sounds.keys.toList()
    GameId.BEATZ -> (1..4).toList() + (301..303).toList() + (400..419).toList()
    GameId.BEATZ2 -> (500..507).toList()
    GameId.MINING -> (1..4).toList() + OriginalMiningSounds.assets.keys.toList()
    GameId.HOPPING -> (1..4).toList() + OriginalHoppingSounds.assets.keys.toList()
    GameId.JUGGLING -> (1..4).toList() + OriginalJugglingSounds.assets.keys.toList()
    GameId.LANDING -> (1..4).toList() + OriginalLandingSounds.assets.keys.toList()
    else -> (1..4).toList()
}

/**
 * Ids below 100 are quieted to 0.45 on every game except FLAPPY, so OMOK effect 2 gets 0.45, BEATZ
 * effect 301 gets 1, and BEATZ2 music is scaled to 80% of its catalog gain.
 */
fun GameId.effectGain(effect: Int): Float =
    if (this == GameId.PLINKO) PlinkoSoundCatalog.gain(effect)
    else if (this == GameId.BEATZ2 && effect in 500..507) OriginalBeatz2Music.gain(effect - 500) * 0.80f
    else if (this == GameId.BEATZ && effect in 400..419) OriginalBeatzPercussion.voice(effect)!!.gain
    else if (this != GameId.FLAPPY && effect < 100) 0.45f else 1f
