/*
 * Declares the fixed set of FLAC music tracks as TableturfMusicTrack values, each built with the
 * same 48_000 argument and two further integers.
 */
package com.dalmefen.retrogames

internal object OriginalTableturfMusic {
    val battle =
        TableturfMusicTrack("tableturf-battle.flac", 48_000, 4_356_170, 342_891)
    val edit = TableturfMusicTrack("tableturf-edit.flac", 48_000, 3_131_429, 22_866)
    val deckSelect =
        TableturfMusicTrack("tableturf-deck-select.flac", 48_000, 2_702_753, 221_484)
    val lastThree =
        TableturfMusicTrack("tableturf-last-three.flac", 48_000, 3_093_944, 329_229)
    val levelSelect =
        TableturfMusicTrack("tableturf-level-select.flac", 48_000, 1_313_264, 207_375)
    val win = TableturfMusicTrack("tableturf-win.flac", 48_000, 1_808_935, 368_524)
    val lose = TableturfMusicTrack("tableturf-lose-draw.flac", 48_000, 2_216_271, 88_790)
    /**
     * Collects all seven tracks in declaration order for callers that iterate over every track.
     */
    val all = listOf(battle, edit, deckSelect, lastThree, levelSelect, win, lose)
}
