/*
 * Maps numeric sound effect ids to asset file names, playback gain and voice counts. pin and
 * bucket turn game values into ids, and any id outside ids is treated as the UI sound.
 */
package com.dalmefen.retrogames

object PlinkoSoundCatalog {
    const val PIN_START = 800
    const val PIN_LAST = 807
    const val GOLD = 808
    const val SPLIT = 812
    const val PURCHASE = 816
    const val UI = 819
    const val BUCKET_START = 820
    const val BUCKET_LAST = 835

    val ids: List<Int> = (PIN_START..PIN_LAST).toList() +
        listOf(GOLD, SPLIT, PURCHASE, UI) + (BUCKET_START..BUCKET_LAST).toList()

    /**
     * Wraps any index onto the eight pin sounds, negatives included, so -1 gives 807.
     */
    fun pin(index: Int) = PIN_START + index.mod(8)
    /**
     * Multiplier 1 gives 820, and 16 or more gives 835.
     */
    fun bucket(multiplier: Int) = BUCKET_START + (multiplier.coerceAtLeast(1) - 1).coerceAtMost(15)

    private fun canonical(effect: Int) = if (effect in ids) effect else UI
    fun asset(effect: Int): String = "plinko-idle-${when (val id = canonical(effect)) {
        in PIN_START..PIN_LAST -> "pin-${id - PIN_START}"
        in BUCKET_START..BUCKET_LAST -> "bucket-${id - BUCKET_START + 1}"
        GOLD -> "gold"
        SPLIT -> "split"
        PURCHASE -> "purchase"
        else -> "ui"
    }}.wav"
    fun gain(effect: Int): Float = when (val id = canonical(effect)) {
        in PIN_START..PIN_LAST -> 0.2f
        UI -> 0.3f
        else -> 0.42f
    }
    fun voices(effect: Int): Int = if (canonical(effect) in PIN_START..PIN_LAST) 4 else 2
}
