/*
 * Decides when and where coins spawn: phase turns a delivery count into a phase index, coinClock
 * counts ticks toward a spawn attempt, and coin picks a free slot and a position by rejection
 * sampling.
 */
package com.dalmefen.retrogames

import kotlin.math.sqrt

object RecoveredHoppingSpawn {
    data class Coin(val active: Boolean, val x: Float, val y: Float)
    data class Placement(val slot: Int, val x: Float, val y: Float)

    private val deliveries = RecoveredHoppingData.phases.map { it.deliveries }

    /**
     * With deliveries [3, 5], delivered 2 gives 0, delivered 3 gives 1, and delivered 10 clamps to
     * the last index, 1.
     */
    fun phase(delivered: Int): Int {
        var total = 0
        deliveries.forEachIndexed { index, value ->
            total += value
            if (delivered < total) return index
        }
        return deliveries.lastIndex
    }

    fun coinClock(clock: Int, count: Int, maximum: Int, interval: Int, spawn: () -> Boolean): Int {
        if (count >= maximum) return clock
        val next = clock + 1
        // spawn runs only once next exceeds interval, and a false result keeps the clock counting.
        return if (interval < next && spawn()) 0 else next
    }

    fun coin(
        random: RecoveredMiningSpawn.RandomState,
        squidX: Float,
        squidScale: Float,
        coins: List<Coin>,
        coinWidth: Float = 30f,
    ): Placement? {
        val slot = coins.indexOfFirst { !it.active }
        if (slot < 0) return null
        // A squid scale of 1 and a coin width of 30 give 60 + 15 = 75.
        val playerHalf = 120f * squidScale * 0.5f + coinWidth * 1f * 1f * 0.5f
        repeat(100) {
            val px = (random.nextFloat() * 800f) - 400f
            val py = (random.nextFloat() * 380f) + -20f
            if (px >= squidX - playerHalf && px <= squidX + playerHalf) return@repeat
            val near = coins.any { c ->
                c.active && sqrt(RecoveredRaidersMath.fused(c.x - px, c.x - px, (c.y - py) * (c.y - py))) <= 200f
            }
            if (!near) return Placement(slot, px, py)
        }
        // All 100 candidates were too close to the squid or to another coin.
        return null
    }
}
