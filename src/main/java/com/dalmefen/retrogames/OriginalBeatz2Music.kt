/*
 * Holds fixed tables for the beatz2 assets: a list of texture names, a catalog of music tracks
 * with sample rate, length and loop point, and a small table of sound voices. At runtime it only
 * looks up values and never computes new ones. asset turns a voice number into a wav file name by
 * indexing the private voices list, and gain picks a volume factor for the same number through a
 * when. All data lives in read-only lists on a singleton object, so callers share it with no setup
 * and no required call order.
 */
package com.dalmefen.retrogames

/**
 * As a Kotlin object it is created once, on first access, and every list below is built at that
 * moment.
 */
object OriginalBeatz2Music {
    /**
     * One music entry: asset is a flac file name, and frames and loopStart are counts at
     * sampleRate. Read as sample frames, track 0 lasts 3839360 / 44100 ≈ 87.06 s and its loopStart
     * of 573440 falls at about 13.0 s. Track 9 at 48000 lasts 1986560 / 48000 ≈ 41.39 s, so the
     * rate must travel with the counts whenever they are turned into time.
     */
    data class Track(
        val index: Int,
        val asset: String,
        val sampleRate: Int,
        val frames: Int,
        val loopStart: Int,
    )

    /**
     * 267 names in order: 43 non-dance names first, then three runs of dance frames with
     * zero-padded three-digit numbers, A000–A089 (90), B000–B059 (60) and C000–C073 (74). Because
     * each run is contiguous, Dance_A000 sits at position 43, Dance_B000 at 133 and Dance_C000 at
     * 193. Inserting or removing any earlier name shifts every later position.
     */
    val textureNames = listOf("beatz2-Bad", "beatz2-Base_Caption", "beatz2-Base_Manual", "beatz2-Base_notation", "beatz2-BeatFrame", "beatz2-Block_high", "beatz2-Block_normal", "beatz2-Block_off", "beatz2-Caption_Return", "beatz2-Good", "beatz2-Great", "beatz2-Hitbar", "beatz2-HitEffect_A00", "beatz2-HitEffect_A01", "beatz2-HitEffect_A02", "beatz2-HitEffect_A03", "beatz2-HitEffect_A04", "beatz2-HitEffect_B00", "beatz2-HitEffect_B01", "beatz2-HitEffect_B02", "beatz2-HitEffect_B03", "beatz2-HitEffect_B04", "beatz2-Hitzone", "beatz2-IcolizerFrame", "beatz2-IkaIcon_Bronze", "beatz2-IkaIcon_Gold", "beatz2-IkaIcon_Silver", "beatz2-Mask", "beatz2-Measure", "beatz2-Measure_Dark", "beatz2-Miss", "beatz2-Playmark", "beatz2-Playmark_Dark", "beatz2-StopMark", "beatz2-Title", "beatz2-Tone_A", "beatz2-Tone_AB", "beatz2-Tone_AB_Big", "beatz2-Tone_A_Big", "beatz2-Tone_A_Big_B", "beatz2-Tone_A_B_Big", "beatz2-Tone_B", "beatz2-Tone_B_Big", "beatz2-Dance_A000", "beatz2-Dance_A001", "beatz2-Dance_A002", "beatz2-Dance_A003", "beatz2-Dance_A004", "beatz2-Dance_A005", "beatz2-Dance_A006", "beatz2-Dance_A007", "beatz2-Dance_A008", "beatz2-Dance_A009", "beatz2-Dance_A010", "beatz2-Dance_A011", "beatz2-Dance_A012", "beatz2-Dance_A013", "beatz2-Dance_A014", "beatz2-Dance_A015", "beatz2-Dance_A016", "beatz2-Dance_A017", "beatz2-Dance_A018", "beatz2-Dance_A019", "beatz2-Dance_A020", "beatz2-Dance_A021", "beatz2-Dance_A022", "beatz2-Dance_A023", "beatz2-Dance_A024", "beatz2-Dance_A025", "beatz2-Dance_A026", "beatz2-Dance_A027", "beatz2-Dance_A028", "beatz2-Dance_A029", "beatz2-Dance_A030", "beatz2-Dance_A031", "beatz2-Dance_A032", "beatz2-Dance_A033", "beatz2-Dance_A034", "beatz2-Dance_A035", "beatz2-Dance_A036", "beatz2-Dance_A037", "beatz2-Dance_A038", "beatz2-Dance_A039", "beatz2-Dance_A040", "beatz2-Dance_A041", "beatz2-Dance_A042", "beatz2-Dance_A043", "beatz2-Dance_A044", "beatz2-Dance_A045", "beatz2-Dance_A046", "beatz2-Dance_A047", "beatz2-Dance_A048", "beatz2-Dance_A049", "beatz2-Dance_A050", "beatz2-Dance_A051", "beatz2-Dance_A052", "beatz2-Dance_A053", "beatz2-Dance_A054", "beatz2-Dance_A055", "beatz2-Dance_A056", "beatz2-Dance_A057", "beatz2-Dance_A058", "beatz2-Dance_A059", "beatz2-Dance_A060", "beatz2-Dance_A061", "beatz2-Dance_A062", "beatz2-Dance_A063", "beatz2-Dance_A064", "beatz2-Dance_A065", "beatz2-Dance_A066", "beatz2-Dance_A067", "beatz2-Dance_A068", "beatz2-Dance_A069", "beatz2-Dance_A070", "beatz2-Dance_A071", "beatz2-Dance_A072", "beatz2-Dance_A073", "beatz2-Dance_A074", "beatz2-Dance_A075", "beatz2-Dance_A076", "beatz2-Dance_A077", "beatz2-Dance_A078", "beatz2-Dance_A079", "beatz2-Dance_A080", "beatz2-Dance_A081", "beatz2-Dance_A082", "beatz2-Dance_A083", "beatz2-Dance_A084", "beatz2-Dance_A085", "beatz2-Dance_A086", "beatz2-Dance_A087", "beatz2-Dance_A088", "beatz2-Dance_A089", "beatz2-Dance_B000", "beatz2-Dance_B001", "beatz2-Dance_B002", "beatz2-Dance_B003", "beatz2-Dance_B004", "beatz2-Dance_B005", "beatz2-Dance_B006", "beatz2-Dance_B007", "beatz2-Dance_B008", "beatz2-Dance_B009", "beatz2-Dance_B010", "beatz2-Dance_B011", "beatz2-Dance_B012", "beatz2-Dance_B013", "beatz2-Dance_B014", "beatz2-Dance_B015", "beatz2-Dance_B016", "beatz2-Dance_B017", "beatz2-Dance_B018", "beatz2-Dance_B019", "beatz2-Dance_B020", "beatz2-Dance_B021", "beatz2-Dance_B022", "beatz2-Dance_B023", "beatz2-Dance_B024", "beatz2-Dance_B025", "beatz2-Dance_B026", "beatz2-Dance_B027", "beatz2-Dance_B028", "beatz2-Dance_B029", "beatz2-Dance_B030", "beatz2-Dance_B031", "beatz2-Dance_B032", "beatz2-Dance_B033", "beatz2-Dance_B034", "beatz2-Dance_B035", "beatz2-Dance_B036", "beatz2-Dance_B037", "beatz2-Dance_B038", "beatz2-Dance_B039", "beatz2-Dance_B040", "beatz2-Dance_B041", "beatz2-Dance_B042", "beatz2-Dance_B043", "beatz2-Dance_B044", "beatz2-Dance_B045", "beatz2-Dance_B046", "beatz2-Dance_B047", "beatz2-Dance_B048", "beatz2-Dance_B049", "beatz2-Dance_B050", "beatz2-Dance_B051", "beatz2-Dance_B052", "beatz2-Dance_B053", "beatz2-Dance_B054", "beatz2-Dance_B055", "beatz2-Dance_B056", "beatz2-Dance_B057", "beatz2-Dance_B058", "beatz2-Dance_B059", "beatz2-Dance_C000", "beatz2-Dance_C001", "beatz2-Dance_C002", "beatz2-Dance_C003", "beatz2-Dance_C004", "beatz2-Dance_C005", "beatz2-Dance_C006", "beatz2-Dance_C007", "beatz2-Dance_C008", "beatz2-Dance_C009", "beatz2-Dance_C010", "beatz2-Dance_C011", "beatz2-Dance_C012", "beatz2-Dance_C013", "beatz2-Dance_C014", "beatz2-Dance_C015", "beatz2-Dance_C016", "beatz2-Dance_C017", "beatz2-Dance_C018", "beatz2-Dance_C019", "beatz2-Dance_C020", "beatz2-Dance_C021", "beatz2-Dance_C022", "beatz2-Dance_C023", "beatz2-Dance_C024", "beatz2-Dance_C025", "beatz2-Dance_C026", "beatz2-Dance_C027", "beatz2-Dance_C028", "beatz2-Dance_C029", "beatz2-Dance_C030", "beatz2-Dance_C031", "beatz2-Dance_C032", "beatz2-Dance_C033", "beatz2-Dance_C034", "beatz2-Dance_C035", "beatz2-Dance_C036", "beatz2-Dance_C037", "beatz2-Dance_C038", "beatz2-Dance_C039", "beatz2-Dance_C040", "beatz2-Dance_C041", "beatz2-Dance_C042", "beatz2-Dance_C043", "beatz2-Dance_C044", "beatz2-Dance_C045", "beatz2-Dance_C046", "beatz2-Dance_C047", "beatz2-Dance_C048", "beatz2-Dance_C049", "beatz2-Dance_C050", "beatz2-Dance_C051", "beatz2-Dance_C052", "beatz2-Dance_C053", "beatz2-Dance_C054", "beatz2-Dance_C055", "beatz2-Dance_C056", "beatz2-Dance_C057", "beatz2-Dance_C058", "beatz2-Dance_C059", "beatz2-Dance_C060", "beatz2-Dance_C061", "beatz2-Dance_C062", "beatz2-Dance_C063", "beatz2-Dance_C064", "beatz2-Dance_C065", "beatz2-Dance_C066", "beatz2-Dance_C067", "beatz2-Dance_C068", "beatz2-Dance_C069", "beatz2-Dance_C070", "beatz2-Dance_C071", "beatz2-Dance_C072", "beatz2-Dance_C073")

    /**
     * For all 42 entries, each index equals that entry's position in this list, from 0 to 41.
     * Tracks 5, 18 and 23 carry loopStart -1 and track 25 carries 0, so a consumer must treat the
     * negative value apart from a real offset. Every non-negative loopStart is below its track's
     * frames. Sample rates mix 44_100 and 48_000, so two tracks with similar frames can differ in
     * length.
     */
    val tracks = listOf(
        Track(0, "beatz2-00.flac", 44_100, 3839360, 573440),
        Track(1, "beatz2-01.flac", 44_100, 3284535, 888832),
        Track(2, "beatz2-02.flac", 44_100, 3273968, 86016),
        Track(3, "beatz2-03.flac", 44_100, 3585895, 129024),
        Track(4, "beatz2-04.flac", 44_100, 5307084, 616448),
        Track(5, "beatz2-05.flac", 44_100, 2742275, -1),
        Track(6, "beatz2-06.flac", 44_100, 1358717, 157696),
        Track(7, "beatz2-07.flac", 44_100, 1856512, 243712),
        Track(8, "beatz2-08.flac", 44_100, 2129792, 315392),
        Track(9, "beatz2-09.flac", 48_000, 1986560, 143360),
        Track(10, "beatz2-10.flac", 48_000, 3786752, 100352),
        Track(11, "beatz2-11.flac", 44_100, 3413252, 243712),
        Track(12, "beatz2-12.flac", 44_100, 3305456, 659456),
        Track(13, "beatz2-13.flac", 44_100, 3645926, 616448),
        Track(14, "beatz2-14.flac", 48_000, 3772035, 172032),
        Track(15, "beatz2-15.flac", 48_000, 6128587, 1247232),
        Track(16, "beatz2-16.flac", 48_000, 6342196, 2437120),
        Track(17, "beatz2-17.flac", 48_000, 11137030, 1921024),
        Track(18, "beatz2-18.flac", 48_000, 11543799, -1),
        Track(19, "beatz2-19.flac", 44_100, 4516692, 1046528),
        Track(20, "beatz2-20.flac", 44_100, 3825234, 587776),
        Track(21, "beatz2-21.flac", 44_100, 4542162, 917504),
        Track(22, "beatz2-22.flac", 44_100, 4417012, 415744),
        Track(23, "beatz2-23.flac", 44_100, 2740020, -1),
        Track(24, "beatz2-24.flac", 44_100, 2572275, 344064),
        Track(25, "beatz2-25.flac", 48_000, 1097142, 0),
        Track(26, "beatz2-26.flac", 44_100, 1077863, 301056),
        Track(27, "beatz2-27.flac", 44_100, 6076672, 28672),
        Track(28, "beatz2-28.flac", 44_100, 2053388, 129024),
        Track(29, "beatz2-29.flac", 48_000, 2206019, 387072),
        Track(30, "beatz2-30.flac", 48_000, 2524005, 329728),
        Track(31, "beatz2-31.flac", 48_000, 4126962, 172032),
        Track(32, "beatz2-32.flac", 48_000, 3871104, 559104),
        Track(33, "beatz2-33.flac", 48_000, 1712384, 272384),
        Track(34, "beatz2-34.flac", 44_100, 4408660, 272384),
        Track(35, "beatz2-35.flac", 44_100, 3343174, 143360),
        Track(36, "beatz2-36.flac", 44_100, 2604311, 301056),
        Track(37, "beatz2-37.flac", 44_100, 3259208, 415744),
        Track(38, "beatz2-38.flac", 44_100, 3190590, 602112),
        Track(39, "beatz2-39.flac", 44_100, 5562564, 344064),
        Track(40, "beatz2-40.flac", 44_100, 3248112, 602112),
        Track(41, "beatz2-41.flac", 44_100, 3029238, 315392),
    )

    /**
     * Eight voice slots, addressed by position 0–7. Slots 3 to 6 all name Kick01, and slots 1 and
     * 7 both name SD01, so different voice numbers can load the same file.
     */
    private val voices = listOf("Tamb", "SD01", "Clap01", "Kick01", "Kick01", "Kick01", "Kick01", "SD01")

    /**
     * Volume factor per voice number: only voices 0 and 2 differ from 1f. Because the when has an
     * else branch, any other Int, including one outside 0–7, returns 1f rather than failing.
     */
    fun gain(voice: Int): Float = when (voice) {
        // The cases are keyed by position, not by file name. If voices is reordered, these two
        // cases no longer match the Tamb (0) and Clap01 (2) slots.
        0 -> 1.05f
        2 -> 1.08f
        else -> 1f
    }

    /**
     * Builds the file name from the slot: asset(3) gives beatz2-Kick01.wav and asset(0) gives
     * beatz2-Tamb.wav. Unlike gain, this indexes the list directly, so a voice below 0 or above 7
     * throws IndexOutOfBoundsException.
     */
    fun asset(voice: Int): String = "beatz2-${voices[voice]}.wav"
}
