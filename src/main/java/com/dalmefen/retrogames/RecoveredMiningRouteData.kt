package com.dalmefen.retrogames

import kotlin.random.Random

/** Gradient table for the mining route noise: a fixed, seeded shuffle of 0..255. */
object RecoveredMiningRouteData {
    val permutation: IntArray = (0..255).shuffled(Random(1)).toIntArray()
}
