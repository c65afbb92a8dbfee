/*
 * Holds one racer's mutable per-frame state: position, velocity, race status and counters.
 */
package com.dalmefen.retrogames

internal data class RacerContactBody(
    var position: RacerVector,
    var velocity: RacerVector,
    var state: RacerBodyState = RacerBodyState.RACING,
    var eaten: Int = 0,
    var item: Int = -1,
    var eatEffectTicks: Int = 0,
)
