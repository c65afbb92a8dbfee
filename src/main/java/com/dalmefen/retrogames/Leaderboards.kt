/*
 * Keeps up to ten scores per game and mode in one storage string, which is parsed on each read and
 * rewritten whole on each record.
 */
package com.dalmefen.retrogames

class Leaderboards(private val storage: Storage) {
    fun entries(game: String, mode: String): List<ScoreEntry> =
        storage.read("scores.$game.$mode").orEmpty().split(';').mapNotNull {
            val p = it.split(',')
            val score = p.getOrNull(0)?.toIntOrNull() ?: return@mapNotNull null
            val timestamp = p.getOrNull(1)?.toLongOrNull() ?: return@mapNotNull null
            ScoreEntry(score, timestamp, p.getOrNull(2)?.takeIf { s -> s.length == 3 } ?: "---")
        }.sortedByDescending { it.score }.take(10)

    fun record(game: String, mode: String, score: Int, time: Long, initials: String = "AAA") {
        // The sort is stable, so a new score that ties an old one ranks below it. With ten entries
        // already tied at the bottom, the new score is dropped.
        val updated = (entries(game, mode) + ScoreEntry(score.coerceAtLeast(0), time, ArcadeInitials.normalize(initials))).sortedByDescending { it.score }.take(10)
        storage.write("scores.$game.$mode", updated.joinToString(";") { "${it.score},${it.timestamp},${it.initials}" })
    }
}
