/*
 * Maps a game to a threshold row and a score to a rank letter C, B, A or S, then draws "RANK x"
 * centred on a point. A game whose type is -1 always gets index 0, so it shows C.
 */
package com.dalmefen.retrogames

internal object RecoveredRaidersRank {
    /**
     * Row 0 is the fallback, and game type t uses row t + 1. Each value is the lowest score for
     * that rank index.
     */
    private val thresholds = listOf(
        intArrayOf(0, 0, 0, 0),
        intArrayOf(0, 3000, 6000, 12000),
        intArrayOf(0, 3000, 5500, 13000),
        intArrayOf(0, 2500, 7500, 20000),
        intArrayOf(0, 6500, 9000, 11000),
    )

    fun type(id: GameId) = when (id) {
        GameId.MINING -> 0
        GameId.HOPPING -> 1
        GameId.JUGGLING -> 2
        GameId.LANDING -> 3
        else -> -1
    }

    fun index(type: Int, score: Int): Int {
        if (type == -1) return 0
        val values = thresholds.getOrNull(type + 1) ?: thresholds[0]
        // Scans from the top rank down. For example, HOPPING uses 0, 3000, 5500, 13000, so a score
        // of 6000 gives 2, "A". A negative score matches no threshold, gives -1 and shows as "-".
        for (rank in values.indices.reversed()) if (values[rank] <= score) return rank
        return -1
    }

    fun label(index: Int) = when (index) {
        0 -> "C"
        1 -> "B"
        2 -> "A"
        3 -> "S"
        else -> "-"
    }

    fun rank(id: GameId, score: Int) = label(index(type(id), score))

    fun maximumIndex(id: GameId): Int = (thresholds.getOrNull(type(id) + 1) ?: thresholds[0]).lastIndex

    fun draw(p: Painter, id: GameId, score: Int, centerX: Float, baseline: Float, size: Float, color: Int = 0xffffffff.toInt()) {
        val text = "RANK ${rank(id, score)}"
        // Subtracting half the measured width centres the text on centerX.
        OriginalRaidersFont.draw(
            p,
            text,
            centerX - OriginalRaidersFont.measure(text, size) / 2f,
            baseline,
            size,
            color = color,
        )
    }
}
