/*
 * Fixed juggling reward values: crystal score, respawn height and respawn hold ticks.
 */
package com.dalmefen.retrogames

object ObservedJugglingRewards {
    const val CRYSTAL_SCORE = 15
    const val RESPAWN_Y = 63.75f
    const val RESPAWN_HOLD_TICKS = 170
}
