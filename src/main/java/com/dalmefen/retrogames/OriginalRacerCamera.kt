/*
 * Holds the camera position and its offset from the player between ticks; each tick keeps 99% of
 * the old offset and blends in 1% of the look-ahead point, and reset snaps it to 200 units up the
 * y axis from the player.
 */
package com.dalmefen.retrogames

/**
 * Follows the player, easing toward a point 200 table units ahead along the current wall pair.
 */
internal class OriginalRacerCamera {
    var position = RacerVector(0f, 168f)
        private set
    private var playerOffset = RacerVector(0f, -200f)

    fun reset(player: RacerVector) {
        position = player + RacerVector(0f, 200f)
        playerOffset = player - position
    }

    fun tick(player: RacerVector, wall: RacerWallPair) {
        val wallDirection = (wall.leftEnd + wall.rightEnd) - (wall.leftStart + wall.rightStart)
        val length = wallDirection.length
        val forward = if (length > 0f) wallDirection * (1f / length) else wallDirection
        val target = player - playerOffset
        position = target * 0.99f + (player + forward * 200f) * 0.01f
        playerOffset = player - position
    }
}
