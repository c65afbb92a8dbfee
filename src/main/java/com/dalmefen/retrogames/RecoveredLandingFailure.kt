/*
 * Returns coins times 30 once time is negative or all stages are passed; otherwise it returns
 * null.
 */
package com.dalmefen.retrogames

object RecoveredLandingFailure {
    fun award(remainingFrames: Float, stageIndex: Int, stageCount: Int, coins: Int): Int? =
        if (remainingFrames < 0.0f || stageIndex >= stageCount) coins * 30 else null
}
