/*
 * Picks a squid texture frame: while charging, chargeTicks / 10 + 1 (25 ticks gives 3); otherwise
 * one lower per call, clamped to 0..3.
 */
package com.dalmefen.retrogames

object OriginalJumpAnimation {
  private val textures = listOf("squid", "squid3", "squid4", "squid5")

  fun advance(previous: Int, chargeTicks: Int): Int =
    (if (chargeTicks > 0) chargeTicks / 10 + 1 else previous - 1).coerceIn(0, 3)

  fun texture(frame: Int): String = textures[frame.coerceIn(0, 3)]
}
