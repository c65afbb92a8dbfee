/*
 * Keeps one set of game options in a key-value Storage under "settings."-prefixed keys, loading
 * and clamping each value at construction and writing it back whenever a method changes it. The
 * public properties have private setters, so changes only go through cycle, setTilt and the select
 * methods. cycle takes the same numeric indexes that rows hands out, which is how a menu row maps
 * back to the option it toggles. modeKey folds the options that affect a game's setup into a
 * string that keys its leaderboard, and snapshot copies every value into MemoryStorage to build an
 * independent Settings.
 */
package com.dalmefen.retrogames

/** Persistent settings shared by every game. */
class Settings(private val storage: Storage) {
    val fps = 0
    val tableturfDecks = TableturfDeckLibrary(storage)

    /**
     * Each stored value is parsed by the int helper below and then clamped, so a stored "7" loads
     * as 2 and a missing or non-numeric value falls back to 1.
     */
    var difficulty: Int = storage.int("difficulty", 1).coerceIn(0, 2)
        private set
    var tableturfOpponent: Int =
        storage.int("tableturfOpponent", 0).coerceIn(0, 18)
        private set
    /**
     * The fallback reads difficulty, which is already set because properties initialize in
     * declaration order; with no stored level and difficulty 2, the level starts at 2.
     */
    var tableturfLevel: Int = storage.int("tableturfLevel", difficulty).coerceIn(0, 2)
        private set
    var tableturfStage: Int =
        storage.int("tableturfStage", 0).coerceIn(0, 7)
        private set
    /**
     * Booleans are stored as integers and are true only when the stored number is exactly 1, so a
     * stored 2 loads as false.
     */
    var sound: Boolean = storage.int("sound", 1) == 1
        private set
    var haptics: Boolean = storage.int("haptics", 1) == 1
        private set
    /**
     * Null means no choice has been saved, either because the key is missing or because it holds
     * anything other than "1" or "0". The value is read directly rather than through int, under
     * the same full key.
     */
    private var tiltPreference: Boolean? = when (storage.read("settings.tilt")) {
        "1" -> true
        "0" -> false
        else -> null
    }
    /**
     * Starts off until applyTiltDefault or setTilt changes it.
     */
    var tilt: Boolean = tiltPreference ?: false
        private set
    var sensitivity: Int = storage.int("sensitivity", 1).coerceIn(0, 2)
        private set
    var ai: Boolean = storage.int("ai", 1) == 1
        private set
    var strictOmok: Boolean = storage.int("strictOmok", 1) == 1
        private set
    var cardSize: Int = storage.int("cardSize", 0).coerceIn(0, 2)
        private set
    /**
     * Each step shows as 25 ms in labels, so the range -3..3 appears as -75 ms to 75 ms.
     */
    var latency: Int = storage.int("latency", 0).coerceIn(-3, 3)
        private set
    var touchMode: Int = storage.int("touchMode", 2).coerceIn(0, 2)
        private set
    var sourcePresentation: Boolean = storage.int("sourcePresentation", 0) == 1
        private set
    var rhythmLoop: Boolean = storage.int("rhythmLoop", 1) == 1
        private set
    var rhythmTrack: Int = storage.int("rhythmTrack", 0).coerceIn(0, 30)
        private set
    var beatz2Track: Int = storage.int("beatz2Track", 0).coerceIn(0, 41)
        private set
    var beatz2Mode: Int = storage.int("beatz2Mode", 0).coerceIn(-1, 1)
        private set
    var flappyReferenceRendering: Boolean =
        storage.int("flappyReferenceRendering", 1) == 1
        private set
    var raidersCrt: Boolean = storage.int("raidersCrt", 0) == 1
        private set

    /**
     * True once a "1" or "0" has been read or setTilt has run; snapshot always writes a tilt
     * value, so a snapshot reports true here.
     */
    val tiltConfigured: Boolean get() = tiltPreference != null

    /** Accelerometer availability only chooses the initial tilt mode. */
    fun applyTiltDefault(available: Boolean) {
        // Nothing is written, so an unconfigured tilt is decided again from sensor availability
        // for each new Settings.
        if (!tiltConfigured) tilt = available
    }

    /**
     * Sets the preference as well, so later applyTiltDefault calls leave tilt alone.
     */
    fun setTilt(enabled: Boolean) {
        tiltPreference = enabled
        tilt = enabled
        storage.write("settings.tilt", if (enabled) "1" else "0")
    }

    /** Current setting labels; Beatz also gets its track and playback labels. */
    fun labels(id: GameId? = null) = listOf(
        "Difficulty  ·  " + listOf("Relaxed", "Normal", "Hard")[difficulty],
        "Sound  ·  " + if (sound) "On" else "Off",
        "Haptics  ·  " + if (haptics) "On" else "Off",
        "Tilt controls  ·  " + if (!tilt) "Off" else "On",
        "Tilt sensitivity  ·  " +
            listOf("Low", "Medium", "High")[sensitivity],
        "Board opponent  ·  " + if (ai) "Computer" else "Pass & play",
        "Omok rules  ·  " + if (strictOmok) "Double-three" else "Freestyle",
        "Cards  ·  " + listOf("4 × 3", "5 × 4", "6 × 5")[cardSize],
        "Frame rate  ·  " + (if (fps == 0) "60" else "30"),
        "Audio offset  ·  " + latency * 25 + " ms",
        "Touch  ·  " + listOf(
            "Invisible regions",
            "Split hold",
            if (id == GameId.MINING) {
                "Drag / hold to drill"
            } else {
                "Hold + drag / tilt"
            },
        )[touchMode],
    ) + if (id == GameId.BEATZ) listOf(
        "Track  ·  " + (rhythmTrack + 1) + ": " +
            OriginalBeatzTracks.all[rhythmTrack].title,
        "Playback  ·  " + if (rhythmLoop) "Repeat" else "One cycle",
    ) else emptyList()

    /**
     * The index is a row id from rows: 0 to 12 are positions in labels and 13 to 15 are the extra
     * rows, so reordering labels changes what each index toggles.
     */
    fun cycle(index: Int) {
        // Tilt and the three display toggles at 13 to 15 persist only their own key and return
        // before the bulk write below.
        if (index == 3) return setTilt(!tilt)
        if (index == 15) {
            sourcePresentation = !sourcePresentation
            storage.write("settings.sourcePresentation", if (sourcePresentation) "1" else "0")
            return
        }
        if (index == 14) {
            raidersCrt = !raidersCrt
            storage.write("settings.raidersCrt", if (raidersCrt) "1" else "0")
            return
        }
        if (index == 13) {
            flappyReferenceRendering = !flappyReferenceRendering
            storage.write(
                "settings.flappyReferenceRendering",
                if (flappyReferenceRendering) "1" else "0",
            )
            return
        }
        // Numeric options wrap around, so difficulty 2 goes to 0 and rhythmTrack 30 goes to 0. An
        // index with no branch changes nothing but still reaches the write below.
        when (index) {
            0 -> difficulty = (difficulty + 1) % 3
            1 -> sound = !sound
            2 -> haptics = !haptics
            4 -> sensitivity = (sensitivity + 1) % 3
            5 -> ai = !ai
            6 -> strictOmok = !strictOmok
            7 -> cardSize = (cardSize + 1) % 3
            // Steps up by one and wraps from 3 back to -3, giving seven positions.
            9 -> latency = if (latency == 3) -3 else latency + 1
            10 -> touchMode = (touchMode + 1) % 3
            11 -> rhythmTrack = (rhythmTrack + 1) % 31
            12 -> rhythmLoop = !rhythmLoop
        }
        // Rewrites all twelve of these values, not just the one that changed, each as its decimal
        // string.
        listOf(
            "difficulty" to difficulty,
            "sound" to (if (sound) 1 else 0),
            "haptics" to (if (haptics) 1 else 0),
            "sensitivity" to sensitivity,
            "ai" to (if (ai) 1 else 0),
            "strictOmok" to (if (strictOmok) 1 else 0),
            "cardSize" to cardSize,
            "fps" to fps,
            "latency" to latency,
            "touchMode" to touchMode,
            "rhythmTrack" to rhythmTrack,
            "rhythmLoop" to (if (rhythmLoop) 1 else 0),
        ).forEach { storage.write("settings." + it.first, it.second.toString()) }
    }

    /** Direct card-size picker. */
    fun selectCardSize(size: Int) {
        // Out-of-range input is clamped, so 5 selects 2, and an unchanged size writes nothing.
        val value = size.coerceIn(0, 2)
        if (cardSize == value) return
        cardSize = value
        storage.write("settings.cardSize", value.toString())
    }

    fun selectTableturf(opponent: Int, level: Int, stage: Int) {
        val values = listOf(
            "tableturfOpponent" to opponent.coerceIn(
                0, 18,
            ),
            "tableturfLevel" to level.coerceIn(0, 2),
            "tableturfStage" to stage.coerceIn(0, 7),
        )
        // When all three clamped values match the current ones nothing is written; otherwise all
        // three are stored together.
        if (
            tableturfOpponent == values[0].second &&
            tableturfLevel == values[1].second &&
            tableturfStage == values[2].second
        ) return
        tableturfOpponent = values[0].second
        tableturfLevel = values[1].second
        tableturfStage = values[2].second
        values.forEach { storage.write("settings." + it.first, it.second.toString()) }
    }

    fun selectRhythm(track: Int, mode: Int) {
        rhythmTrack = track.coerceIn(0, 30)
        storage.write("settings.rhythmTrack", rhythmTrack.toString())
        // Only 1 or 2 replaces difficulty; any other mode keeps the current difficulty while the
        // track is still stored.
        if (mode in 1..2) {
            difficulty = mode
            storage.write("settings.difficulty", mode.toString())
        }
    }

    fun selectBeatz2(track: Int, mode: Int) {
        // Both values are clamped before they are stored, so track 50 saves as 41 and mode -2 as
        // -1.
        beatz2Track = track.coerceIn(0, 41)
        beatz2Mode = mode.coerceIn(-1, 1)
        storage.write("settings.beatz2Track", beatz2Track.toString())
        storage.write("settings.beatz2Mode", beatz2Mode.toString())
    }

    fun rows(id: GameId): List<Pair<Int, String>> {
        // Label indexes per GameId ordinal.
        val indexes = when (id.ordinal) {
            // Each list holds cycle indexes in display order, and an ordinal outside 0..13 throws.
            // labels returns 11 entries, or 13 when id is BEATZ, so only a list used with BEATZ
            // can include 11 or 12 without an out-of-range error.
            0 -> listOf(5, 6, 3, 1, 2)
            10 -> listOf(5, 7, 0, 3, 1, 2)
            1, 2, 3 -> listOf(10, 3, 1, 2)
            4 -> listOf(9, 12, 1, 2)
            5 -> listOf(1, 2)
            6, 7 -> listOf(0, 10, 3, 1, 2)
            8 -> listOf(0, 3, 1, 2)
            9 -> listOf(3, 1, 2)
            12 -> listOf(3, 1, 2)
            13 -> listOf(1, 2)
            11 -> listOf(1, 2)
            else -> throw NoWhenBranchMatchedException()
        }
        val labels = labels(id)
        // Each pair carries the cycle index together with its label. At most one extra row is
        // appended and the first matching branch wins, so FLAPPY gets only its renderer row even
        // if RaidersCrt.isSupported would also accept it.
        return indexes.map { it to labels[it] } + when {
            id == GameId.FLAPPY -> listOf(
                13 to "Reference renderer  ·  " +
                    if (flappyReferenceRendering) "On" else "Off",
            )
            RaidersCrt.isSupported(id) -> listOf(
                14 to "CRT display  ·  " + if (raidersCrt) "On" else "Off",
            )
            id == GameId.BEATZ || id == GameId.BEATZ2 -> listOf(
                15 to "Screen style  ·  " +
                    if (sourcePresentation) "Original" else "Watch",
            )
            else -> emptyList()
        }
    }

    /**
     * Stable but distinct key per complete deterministic game setup.
     */
    fun modeKey(id: GameId? = null): String = when (id) {
        // Each key combines only the options that affect that game, so changing an unrelated
        // option keeps the same leaderboard. For CARDS with cardSize 1, a computer opponent and
        // difficulty 2, the key is "cards-original-v1-size1-cpu-2". Games with a fixed string
        // share one key across all settings, and any id not listed, including null, gets a key
        // built from difficulty, opponent, Omok rules and card size.
        GameId.CARDS ->
            "cards-original-v1-size$cardSize-" + (if (ai) "cpu" else "local") + "-" + difficulty
        GameId.JUMP -> "v272-jump-scoring-v2"
        GameId.RACER -> "v272-racer-scene-v2"
        GameId.BALL -> "v272-ball-scene-v3"
        GameId.PLINKO -> "plinko-idle-v1"
        GameId.OMOK ->
            (if (ai) "cpu" else "local") + "-" +
                (if (strictOmok) "strict" else "free")
        // The stored indexes pick the stage and opponent ids, joined with the deck library's
        // selected key and a 1-based level, so level 0 appears as "lv1".
        GameId.TABLETURF -> "tableturf-1.1.0-npcs-v4-" +
            OriginalTableturfBoards.stages[tableturfStage].id + "-" +
            tableturfDecks.selectedKey + "-" +
            OriginalTableturfOpponents.all[tableturfOpponent].id +
            "-lv" + (tableturfLevel + 1)
        // Difficulties 0 and 1 both give mode1 and only 2 gives mode2, matching the values
        // selectRhythm can set.
        GameId.BEATZ ->
            "original-v5-track$rhythmTrack-mode" +
                (if (difficulty == 2) 2 else 1) + "-" +
                (if (rhythmLoop) "repeat" else "once")
        GameId.BEATZ2 ->
            Beatz2Session.key(beatz2Track, beatz2Mode)
        GameId.MINING -> "mining-native-scene-v6-d" + difficulty
        GameId.HOPPING -> "hopping-native-scene-v8-d" + difficulty
        GameId.JUGGLING -> "juggling-native-v4-d" + difficulty
        GameId.LANDING -> "landing-native-v3"
        GameId.FLAPPY -> "android-1.3-original-v1"
        else ->
            difficulty.toString() + "-" +
                (if (ai) "cpu" else "local") + "-" +
                (if (strictOmok) "strict" else "free") + "-" +
                cardSize +
                if (id == GameId.BEATZ) {
                    "-original-v3-track$rhythmTrack-" +
                        if (rhythmLoop) "repeat" else "once"
                } else {
                    ""
                }
    }

    /** Copy of the current settings backed by in-memory storage. */
    fun snapshot(): Settings {
        // Starts empty; every value written below is read back by the new Settings' own
        // initializers, so the usual clamping applies again.
        val snapshot = MemoryStorage()
        listOf(
            "difficulty" to difficulty,
            "sound" to (if (sound) 1 else 0),
            "haptics" to (if (haptics) 1 else 0),
            "tilt" to (if (tilt) 1 else 0),
            "sensitivity" to sensitivity,
            "ai" to (if (ai) 1 else 0),
            "strictOmok" to (if (strictOmok) 1 else 0),
            "cardSize" to cardSize,
            "fps" to fps,
            "latency" to latency,
            "touchMode" to touchMode,
            "rhythmTrack" to rhythmTrack,
            "rhythmLoop" to (if (rhythmLoop) 1 else 0),
        ).forEach { snapshot.write("settings." + it.first, it.second.toString()) }
        listOf(
            "tableturfOpponent" to tableturfOpponent,
            "tableturfLevel" to tableturfLevel,
            "tableturfStage" to tableturfStage,
        ).forEach { snapshot.write("settings." + it.first, it.second.toString()) }
        snapshot.write("settings.beatz2Track", beatz2Track.toString())
        snapshot.write("settings.beatz2Mode", beatz2Mode.toString())
        // Passes the in-memory storage to the deck library's copyTo, so the copy's deck library is
        // built from the same storage.
        tableturfDecks.copyTo(snapshot)
        snapshot.write(
            "settings.flappyReferenceRendering",
            if (flappyReferenceRendering) "1" else "0",
        )
        snapshot.write("settings.raidersCrt", if (raidersCrt) "1" else "0")
        snapshot.write(
            "settings.sourcePresentation",
            if (sourcePresentation) "1" else "0",
        )
        // The new instance is constructed over MemoryStorage, so its setters write only there and
        // never to this instance's storage.
        return Settings(snapshot)
    }

    /** Best stored score for the game's current setup. */
    internal fun bestScore(id: GameId): Int =
        Leaderboards(storage).entries(id.id, modeKey(id)).firstOrNull()
            ?.score?.coerceAtLeast(0) ?: 0

    /**
     * Prefixes the key with "settings." and falls back when the key is missing or not an integer;
     * clamping is left to each caller.
     */
    private fun Storage.int(key: String, fallback: Int): Int =
        read("settings.$key")?.toIntOrNull() ?: fallback
}
