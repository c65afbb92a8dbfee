package com.dalmefen.retrogames

/**
 * Landing test of the jump player against a platform; only types 0 to 4 can be
 * landed on.
 */
object OriginalJumpCollision {
  /**
   * The player must be falling, with feet now below top but above top minus half a tile before
   * this step. Each side is inset an eighth of a tile (1.5 at tile 12).
   */
  fun lands(
    x: Float,
    feet: Float,
    vy: Float,
    halfWidth: Float,
    left: Float,
    top: Float,
    width: Float,
    type: Int,
    tile: Float = 12f,
  ): Boolean =
    type in 0..4 &&
      vy < 0f &&
      feet - vy > top - .5f * tile &&
      feet < top &&
      x + (halfWidth - .125f * tile) > left &&
      x - (halfWidth - .125f * tile) < left + width

  fun landedVx(vx: Float, type: Int): Float = if (type == 3) vx else 0f

  /**
   * Type 3 keeps horizontal speed but cancels any downward speed.
   */
  fun landedVy(vy: Float, type: Int): Float = if (type == 3) vy.coerceAtLeast(0f) else vy
}
