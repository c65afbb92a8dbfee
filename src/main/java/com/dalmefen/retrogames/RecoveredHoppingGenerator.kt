/*
 * Spawns enemies into a fixed pool of ten reusable slots, at most one per advance call. Call reset
 * first to seed the lane clocks. Each advance then ticks the clocks, picks an open lane at random,
 * picks a weighted enemy definition for the current phase, and finds a free slot, a side and a
 * gold flag. It writes these into that slot and returns the slot index, or null if nothing
 * spawned. The clocks array is shared state between the two calls.
 */
package com.dalmefen.retrogames

import kotlin.math.abs

class RecoveredHoppingGenerator(val random: RecoveredMiningSpawn.RandomState) {
    data class Enemy(var mode: Int = 0, var type: Int = 2, var altitude: Int = 0, var x: Float = 0f, var y: Float = 0f, var vx: Float = 0f, var vy: Float = 0f, var gold: Boolean = false)
    /**
     * A slot with mode 0 is free and mode 3 is an active spawn; slots are overwritten in place.
     */
    val pool: List<Enemy> = List(10) { Enemy() }
    /**
     * Indices 0-2 hold each lane's target delay, 3-5 each lane's elapsed ticks, 6 the global spawn
     * counter and 7 the ticks since gold last became possible.
     */
    val clocks = IntArray(8)

    fun reset() {
        clocks.fill(0)
        repeat(3) { level ->
            val offset = 60 + integer(121)
            clocks[level] = offset
            clocks[level + 3] = offset
        }
    }

    fun advance(elapsedFrames: Int, delivered: Int, botGold: Boolean, squidGold: Boolean): Int? {
        // The first 15 frames tick no clocks and spawn nothing.
        if (elapsedFrames <= 15) return null
        val phase = RecoveredHoppingData.phases[RecoveredHoppingSpawn.phase(delivered)]
        val active = pool.filter { it.mode == 3 }
        val counts = IntArray(3)
        active.forEach { counts[it.altitude.coerceIn(0, 2)]++ }
        val hasGold = pool.any { it.mode != 0 && it.gold }
        if (active.size < phase.enemyMaximum) clocks[6]++
        repeat(3) { clocks[it + 3]++ }
        // The gold clock runs only while no gold enemy exists anywhere.
        if (phase.goldProbability > 0f && !hasGold && !botGold && !squidGold) clocks[7]++
        if (clocks[6] < 20f * phase.intervalCoefficient || active.size >= phase.enemyMaximum) return null
        val lanes = (0..2).filter { counts[it] < phase.altitudeMaxima[it] && clocks[it] < clocks[it + 3] }
        if (lanes.isEmpty()) return null
        val lane = lanes[integer(lanes.size)]
        val candidates = RecoveredHoppingData.enemies.filter { it.altitude == lane && (phase.weights[it.type] ?: 0) > 0 }
        if (candidates.isEmpty()) return null
        // With weights 3 and 1, the selection is 0..3: values 0-2 take the first candidate and 3
        // takes the second.
        var selection = integer(candidates.sumOf { phase.weights.getValue(it.type) })
        val definition = candidates.first { enemy ->
            selection -= phase.weights.getValue(enemy.type)
            selection < 0
        }
        val slot = pool.indexOfFirst { it.mode == 0 }
        if (slot < 0) return null
        var x = 655f
        if (phase.bothSides) {
            // Picks a random side, then flips back to the other side if the first is crowded.
            if (random.nextWord() and 1 != 0) x = -x
            if (!accepts(x, definition, lane)) x = -x
        }
        if (!accepts(x, definition, lane)) return null
        val eligible = phase.goldProbability > 0f && clocks[7].let { it > 0 } &&
            lane == 2 && !hasGold && !botGold && !squidGold
        // The roll is always drawn so the random sequence advances the same way.
        val chance = random.nextFloat() * 100f
        // Gold is granted on a roll below the probability, or once the gold clock passes the
        // guarantee.
        val gold = eligible && (chance < phase.goldProbability || phase.goldGuarantee < clocks[7])
        val height = if (definition.type == 2) 80f else 160f
        val baseY = when (lane) {
            0 -> -420f
            1 -> -50f
            else -> 220f
        } + 0.5f * height - definition.offset
        val enemy = pool[slot]
        enemy.mode = 3
        enemy.type = definition.type
        enemy.altitude = lane
        enemy.x = x
        enemy.y = baseY
        // The enemy moves inward from whichever edge it spawned on.
        enemy.vx = if (x <= 0f) definition.velocity else -definition.velocity
        enemy.vy = 0f
        enemy.gold = gold
        clocks[6] = 0
        clocks[lane + 3] = 0
        // A coefficient of 1.5 with a draw of 60 gives a new target of 180 ticks.
        clocks[lane] = (phase.intervalCoefficient * (60 + integer(121))).toInt()
        if (gold) clocks[7] = 0
        return slot
    }

    // Scales an unsigned 32-bit random word into the range [0, bound).
    private fun integer(bound: Int): Int = ((random.nextWord().toLong() and 0xffff_ffffL) * bound ushr 32).toInt()

    // Rejects a spawn position too close to a same-type enemy moving the same way on the same altitude.
    private fun accepts(x: Float, definition: RecoveredHoppingData.Enemy, altitude: Int): Boolean {
        // Side 1 means rightward motion, matching a spawn on the left edge.
        val side = if (x < 0f) 1 else -1
        return pool.none {
            it.mode != 0 && it.type == definition.type && it.altitude == altitude &&
                (if (it.vx < 0f) -1 else 1) == side && abs(it.x - x) < 180f
        }
    }
}
