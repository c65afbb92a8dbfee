/*
 * Tuning constants for the raiders games, with timers counted at 60 frames per second, so 60 * 60
 * is one minute.
 */
package com.dalmefen.retrogames

object OriginalRaidersParameters {
    const val HOPPING_INITIAL_FRAMES = 60 * 60
    /**
     * 5999 frames is the largest time, and it reads "99.9" on the HUD.
     */
    const val HOPPING_MAX_FRAMES = 99 * 60 + 59
    const val HOPPING_COIN_FRAMES = 63
    const val HOPPING_DAMAGE_FRAMES = -450
    const val HOPPING_FALL_FRAMES = -600

    const val MINING_INITIAL_FRAMES = 40 * 60
    const val MINING_MAX_FRAMES = 50 * 60
    const val MINING_COIN_FRAMES = 60

    const val JUGGLING_LIVES = 5
    const val JUGGLING_TOSS_SCORE = 30
    const val JUGGLING_MOVE_SPEED = 239.625f
}
