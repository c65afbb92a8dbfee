package com.dalmefen.retrogames

internal object OriginalJumpScoring {
    data class Result(val score: Int, val lives: Int)

    /** Base award per group of ten stages. */
    fun stageAward(stage: Int) = when ((stage - 1) / 10) { 0 -> 300; 1 -> 600; else -> 1000 }

    /** Time bonus from the elapsed ticks, scaled per group of ten stages. */
    fun timeBonus(stage: Int, ticks: Int): Int {
        // 600 ticks give 1001 tenths, then 600.6 and so 600 s. The bonus is (2400 - 600) / 2 =
        // 900, and it doubles for stages 11..20.
        val tenth = (ticks / 0.5994f).toInt()
        val seconds = tenth * 60f / 100f
        // Never negative, because long runs clamp to 0.
        return ((2400 - seconds.toInt()) / 2 * ((stage - 1) / 10 + 1)).coerceAtLeast(0)
    }

    /**
     * Score is capped at 99,999. Crossing a 10,000 boundary awards one life, up to 5.
     */
    fun complete(stage: Int, ticks: Int, score: Int, lives: Int): Result {
        val next = (score + stageAward(stage) + timeBonus(stage, ticks)).coerceIn(0, 99_999)
        // Compares ten-thousands digits, so each call grants at most one life however many
        // boundaries it crosses. At 99,999 the digit no longer changes.
        val extra = next / 10_000 != score / 10_000
        return Result(next, if (extra) (lives + 1).coerceAtMost(5) else lives)
    }
}
