/*
 * Holds the stateless rules of a Plinko game: where pins and buckets sit, how a ball moves between
 * lanes and lands, and how upgrade levels turn into timings, values, multipliers and prices.
 * Callers pass the current level into each function. Price sums stop at Double.MAX_VALUE instead
 * of overflowing.
 */
package com.dalmefen.retrogames

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.pow

object PlinkoRules {
    const val BUCKETS = 6
    const val ROWS = 8
    const val ACTIVE_SECONDS = 5.0
    const val MIN_SPAWN_SECONDS = 0.25
    const val MIN_REST_SECONDS = 5.0

    val initialMultipliers: List<Double> = listOf(5.0, 2.0, 1.0, 1.0, 2.0, 5.0)

    enum class PinKind { NORMAL, GOLD, GREEN }

    enum class Upgrade(val title: String, val detail: String, val baseCost: Double) {
        BALL_VALUE("BALL VALUE", "+1 coin per ball", 10.0),
        SPAWN_RATE("SPAWN RATE", "5% faster automatic drops", 15.0),
        BUCKET_MULTIPLIER("BUCKET MULTIPLIER", "+1 to every multiplier", 50.0),
        GOLD_PIN("GOLD PIN", "Marks a ball for a 3x payout", 100.0),
        GREEN_PIN("GREEN PIN", "Splits a ball into two", 250.0),
    }

    /**
     * Lanes are 28 apart starting at x 40, and rows are 43 apart starting at y 86, so row 7 sits
     * at y 387.
     */
    data class Pin(val row: Int, val lane: Int) {
        val x: Float get() = 40f + lane * 28f
        val y: Float get() = 86f + row * 43f
    }

    class Board {
        /**
         * Even rows hold even lanes 0..10 (6 pins) and odd rows hold lanes 1..9 (5 pins), 44 pins
         * in all.
         */
        val pins = buildList {
            for (row in 0 until ROWS) for (lane in 0..10) if (lane % 2 == row % 2) add(Pin(row, lane))
        }

        fun at(row: Int, lane: Int) = pins.firstOrNull { it.row == row && it.lane == lane }
    }

    /**
     * Bucket k lines up with pin lane 2k because 56 is twice the lane spacing; out-of-range
     * indices clamp to an edge bucket.
     */
    fun bucketX(index: Int) = 40f + index.coerceIn(0, BUCKETS - 1) * 56f
    /**
     * A step past an edge bounces inward: lane 0 with direction -1 gives lane 1, and lane 10 with
     * +1 gives lane 9.
     */
    fun branch(lane: Int, direction: Int) =
        (lane + direction).let { if (it < 0) 1 else if (it > 10) 9 else it }
    /**
     * An even lane drops into bucket lane/2, while an odd lane lies between two buckets, so lane 5
     * gives buckets 2 and 3.
     */
    fun terminalBuckets(lane: Int): List<Int> {
        if (lane % 2 == 0) return listOf((lane / 2).coerceIn(0, BUCKETS - 1))
        return listOf((lane / 2).coerceIn(0, BUCKETS - 1), (lane / 2 + 1).coerceIn(0, BUCKETS - 1)).distinct()
    }

    /**
     * The interval starts at 3 s and shrinks by 5% per level, first hitting the 0.25 s floor at
     * level 49.
     */
    fun spawnInterval(level: Int) = max(MIN_SPAWN_SECONDS, 3.0 * 0.95.pow(level.coerceAtLeast(0)))
    fun baseValue(level: Int) = 1.0 + level.coerceAtLeast(0)
    fun multipliers(level: Int) = initialMultipliers.map { it + level.coerceAtLeast(0) }
    /**
     * Level 1 rests 20 s and each later level removes 1 s, so the 5 s floor is reached at level
     * 16.
     */
    fun restSeconds(level: Int) = max(MIN_REST_SECONDS, 20.0 - (level.coerceAtLeast(1) - 1))
    fun maxed(upgrade: Upgrade, level: Int) = when (upgrade) {
        Upgrade.SPAWN_RATE -> spawnInterval(level) <= MIN_SPAWN_SECONDS
        Upgrade.GOLD_PIN, Upgrade.GREEN_PIN -> level > 0 && restSeconds(level) <= MIN_REST_SECONDS
        else -> false
    }
    fun rawPrice(upgrade: Upgrade, level: Int) = ceil(upgrade.baseCost * 1.15.pow(level.coerceAtLeast(0)))
    /**
     * Only 1 or 10 is accepted. It adds the rawPrice of successive levels, so BALL_VALUE bought
     * from level 0 in tens costs 10+12+14+...+36 = 209.
     */
    fun price(upgrade: Upgrade, level: Int, quantity: Int = 1): Double {
        if (quantity !in setOf(1, 10)) return Double.MAX_VALUE
        var total = 0.0
        for (offset in 0 until quantity) {
            val next = level.toLong() + offset
            if (next > Int.MAX_VALUE) return Double.MAX_VALUE
            val cost = rawPrice(upgrade, next.toInt())
            if (!cost.isFinite() || cost > Double.MAX_VALUE - total) return Double.MAX_VALUE
            total += cost
        }
        return total
    }
    fun purchaseAvailable(upgrade: Upgrade, level: Int, quantity: Int): Boolean {
        if (quantity !in setOf(1, 10) || level < 0 || level.toLong() + quantity > Int.MAX_VALUE) return false
        // Every level in the batch must be below its cap, so SPAWN_RATE at level 40 can buy 1 but
        // not 10.
        if ((0 until quantity).none { maxed(upgrade, level + it) || !rawPrice(upgrade, level + it).isFinite() }) {
            val total = (0 until quantity).sumOf { rawPrice(upgrade, level + it) }
            if (total.isFinite()) return true
        }
        return false
    }

    fun add(a: Double, b: Double): Double =
        if (!a.isFinite() || !b.isFinite() || b > Double.MAX_VALUE - a) Double.MAX_VALUE else a + b
    fun multiply(a: Double, b: Double): Double =
        when {
            a <= 0.0 || b <= 0.0 -> 0.0
            a > Double.MAX_VALUE / b -> Double.MAX_VALUE
            else -> a * b
        }
    fun splitValue(value: Double) = ceil(value / 2.0)
    fun payout(value: Double, multiplier: Double, golden: Boolean) =
        multiply(multiply(value, multiplier), if (golden) 3.0 else 1.0)
}
