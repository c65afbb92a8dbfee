/*
 * Holds one score: points, a timestamp, and initials defaulting to dashes.
 */
package com.dalmefen.retrogames

data class ScoreEntry(
    val score: Int,
    val timestamp: Long,
    val initials: String = "---",
)
