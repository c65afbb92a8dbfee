/*
 * Holds a fixed table of fifty mining sound records, each pairing a numeric id with a symbol name,
 * a WAV file name, a length in frames, a sample rate and a looping flag. Nothing here loads, plays
 * or searches the table, so callers read the list directly. Ids run 900 through 949 in list order,
 * and every entry uses 48000 as its sample rate. Nine entries are flagged to loop: 909, 910 and
 * 936 through 942. Each file name follows its symbol: UI_GameMining_ becomes a raiders-mining-sfx-
 * prefix and the rest is lowercased and hyphenated with the Retro suffix kept, so
 * UI_GameMining_GetCoin_Retro maps to raiders-mining-sfx-getcoin-retro.wav.
 */
package com.dalmefen.retrogames

/**
 * As a Kotlin object the table exists once per process, and its list is built on first access.
 * Being internal keeps it visible only inside this module. Entries come in numbered sets 00
 * through 06 for Drill, Drill_Result, Move, Move_Result, Muteki and Muteki_Result, plus six single
 * entries and two Glitch variants.
 */
internal object RecoveredMiningSoundAssets {
    /**
     * One row of the table, compared and printed by value as a data class. Dividing frames by
     * sampleRate gives the clip length in seconds when frames counts sample frames. For example,
     * the first entry's 67750 / 48000 is about 1.41 seconds, and the shortest, 2409 / 48000, is
     * about 0.05. The looping value is only a stored flag, and no code here acts on it.
     */
    data class Asset(val id: Int, val symbol: String, val file: String, val frames: Int, val sampleRate: Int, val looping: Boolean)

    /**
     * This read-only list's position equals id minus 900, because ids are consecutive and
     * ascending, so inserting or reordering entries breaks that relation for any caller that
     * indexes this way. In the Move set, frames shrink from 31113 at 00 to 2409 at 06. The looping
     * Muteki set shrinks the same way, from 73773 to 47953. Symbols and file names are each
     * unique, so either can serve as a key.
     */
    val assets = listOf(
        Asset(900, "UI_GameMining_CountdownEnd_Retro", "raiders-mining-sfx-countdownend-retro.wav", 67750, 48000, false),
        Asset(901, "UI_GameMining_Countdown_Retro", "raiders-mining-sfx-countdown-retro.wav", 16274, 48000, false),
        Asset(902, "UI_GameMining_Damage_Retro", "raiders-mining-sfx-damage-retro.wav", 52645, 48000, false),
        Asset(903, "UI_GameMining_Drill_00_Retro", "raiders-mining-sfx-drill-00-retro.wav", 30349, 48000, false),
        Asset(904, "UI_GameMining_Drill_01_Retro", "raiders-mining-sfx-drill-01-retro.wav", 20772, 48000, false),
        Asset(905, "UI_GameMining_Drill_02_Retro", "raiders-mining-sfx-drill-02-retro.wav", 31616, 48000, false),
        Asset(906, "UI_GameMining_Drill_03_Retro", "raiders-mining-sfx-drill-03-retro.wav", 30650, 48000, false),
        Asset(907, "UI_GameMining_Drill_04_Retro", "raiders-mining-sfx-drill-04-retro.wav", 39102, 48000, false),
        Asset(908, "UI_GameMining_Drill_05_Retro", "raiders-mining-sfx-drill-05-retro.wav", 33515, 48000, false),
        Asset(909, "UI_GameMining_Drill_06_Glitch_Retro", "raiders-mining-sfx-drill-06-glitch-retro.wav", 2493, 48000, true),
        Asset(910, "UI_GameMining_Drill_06_Retro", "raiders-mining-sfx-drill-06-retro.wav", 9473, 48000, true),
        Asset(911, "UI_GameMining_Drill_Result_00_Retro", "raiders-mining-sfx-drill-result-00-retro.wav", 22764, 48000, false),
        Asset(912, "UI_GameMining_Drill_Result_01_Retro", "raiders-mining-sfx-drill-result-01-retro.wav", 20772, 48000, false),
        Asset(913, "UI_GameMining_Drill_Result_02_Retro", "raiders-mining-sfx-drill-result-02-retro.wav", 31615, 48000, false),
        Asset(914, "UI_GameMining_Drill_Result_03_Retro", "raiders-mining-sfx-drill-result-03-retro.wav", 30650, 48000, false),
        Asset(915, "UI_GameMining_Drill_Result_04_Retro", "raiders-mining-sfx-drill-result-04-retro.wav", 26049, 48000, false),
        Asset(916, "UI_GameMining_Drill_Result_05_Retro", "raiders-mining-sfx-drill-result-05-retro.wav", 13519, 48000, false),
        Asset(917, "UI_GameMining_Drill_Result_06_Retro", "raiders-mining-sfx-drill-result-06-retro.wav", 38561, 48000, false),
        Asset(918, "UI_GameMining_GetCoin_Glitch_Retro", "raiders-mining-sfx-getcoin-glitch-retro.wav", 24001, 48000, false),
        Asset(919, "UI_GameMining_GetCoin_Retro", "raiders-mining-sfx-getcoin-retro.wav", 15464, 48000, false),
        Asset(920, "UI_GameMining_GetIkura_Retro", "raiders-mining-sfx-getikura-retro.wav", 12426, 48000, false),
        Asset(921, "UI_GameMining_Move_00_Retro", "raiders-mining-sfx-move-00-retro.wav", 31113, 48000, false),
        Asset(922, "UI_GameMining_Move_01_Retro", "raiders-mining-sfx-move-01-retro.wav", 21577, 48000, false),
        Asset(923, "UI_GameMining_Move_02_Retro", "raiders-mining-sfx-move-02-retro.wav", 14386, 48000, false),
        Asset(924, "UI_GameMining_Move_03_Retro", "raiders-mining-sfx-move-03-retro.wav", 9588, 48000, false),
        Asset(925, "UI_GameMining_Move_04_Retro", "raiders-mining-sfx-move-04-retro.wav", 7199, 48000, false),
        Asset(926, "UI_GameMining_Move_05_Retro", "raiders-mining-sfx-move-05-retro.wav", 4790, 48000, false),
        Asset(927, "UI_GameMining_Move_06_Retro", "raiders-mining-sfx-move-06-retro.wav", 2409, 48000, false),
        Asset(928, "UI_GameMining_Move_Result_00_Retro", "raiders-mining-sfx-move-result-00-retro.wav", 21863, 48000, false),
        Asset(929, "UI_GameMining_Move_Result_01_Retro", "raiders-mining-sfx-move-result-01-retro.wav", 48284, 48000, false),
        Asset(930, "UI_GameMining_Move_Result_02_Retro", "raiders-mining-sfx-move-result-02-retro.wav", 14385, 48000, false),
        Asset(931, "UI_GameMining_Move_Result_03_Retro", "raiders-mining-sfx-move-result-03-retro.wav", 9589, 48000, false),
        Asset(932, "UI_GameMining_Move_Result_04_Retro", "raiders-mining-sfx-move-result-04-retro.wav", 7198, 48000, false),
        Asset(933, "UI_GameMining_Move_Result_05_Retro", "raiders-mining-sfx-move-result-05-retro.wav", 4789, 48000, false),
        Asset(934, "UI_GameMining_Move_Result_06_Retro", "raiders-mining-sfx-move-result-06-retro.wav", 2410, 48000, false),
        Asset(935, "UI_GameMining_MutekiBreak_Retro", "raiders-mining-sfx-mutekibreak-retro.wav", 36640, 48000, false),
        Asset(936, "UI_GameMining_Muteki_00_Retro", "raiders-mining-sfx-muteki-00-retro.wav", 73773, 48000, true),
        Asset(937, "UI_GameMining_Muteki_01_Retro", "raiders-mining-sfx-muteki-01-retro.wav", 68505, 48000, true),
        Asset(938, "UI_GameMining_Muteki_02_Retro", "raiders-mining-sfx-muteki-02-retro.wav", 63939, 48000, true),
        Asset(939, "UI_GameMining_Muteki_03_Retro", "raiders-mining-sfx-muteki-03-retro.wav", 59941, 48000, true),
        Asset(940, "UI_GameMining_Muteki_04_Retro", "raiders-mining-sfx-muteki-04-retro.wav", 56417, 48000, true),
        Asset(941, "UI_GameMining_Muteki_05_Retro", "raiders-mining-sfx-muteki-05-retro.wav", 53281, 48000, true),
        Asset(942, "UI_GameMining_Muteki_06_Retro", "raiders-mining-sfx-muteki-06-retro.wav", 47953, 48000, true),
        Asset(943, "UI_GameMining_Muteki_Result_00_Retro", "raiders-mining-sfx-muteki-result-00-retro.wav", 46781, 48000, false),
        Asset(944, "UI_GameMining_Muteki_Result_01_Retro", "raiders-mining-sfx-muteki-result-01-retro.wav", 6308, 48000, false),
        Asset(945, "UI_GameMining_Muteki_Result_02_Retro", "raiders-mining-sfx-muteki-result-02-retro.wav", 4474, 48000, false),
        Asset(946, "UI_GameMining_Muteki_Result_03_Retro", "raiders-mining-sfx-muteki-result-03-retro.wav", 24369, 48000, false),
        Asset(947, "UI_GameMining_Muteki_Result_04_Retro", "raiders-mining-sfx-muteki-result-04-retro.wav", 27053, 48000, false),
        Asset(948, "UI_GameMining_Muteki_Result_05_Retro", "raiders-mining-sfx-muteki-result-05-retro.wav", 38521, 48000, false),
        Asset(949, "UI_GameMining_Muteki_Result_06_Retro", "raiders-mining-sfx-muteki-result-06-retro.wav", 34801, 48000, false)
    )
}
