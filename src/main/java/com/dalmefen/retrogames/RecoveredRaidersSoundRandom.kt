/*
 * Picks a weighted random index from a shared RandomState: with weights 1 and 3, a draw that gives
 * position 2.5 returns index 1, and a total that is not positive, including NaN, returns -1.
 */
package com.dalmefen.retrogames

class RecoveredRaidersSoundRandom(
    val state: RecoveredMiningSpawn.RandomState,
) {
    constructor(seed: Int) : this(RecoveredMiningSpawn.RandomState.fromSeed(seed))

    fun choose(vararg weights: Float): Int {
        val total = weights.sum()
        if (!(total > 0f)) return -1
        val position = state.nextFloat() * total
        var cumulative = 0f
        weights.forEachIndexed { index, weight ->
            cumulative += weight
            if (position < cumulative) return index
        }
        return -1
    }
}
