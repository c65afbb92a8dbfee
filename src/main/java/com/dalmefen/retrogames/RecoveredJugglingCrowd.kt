/*
 * Manages a fixed pool of 144 jelly actors placed on seats from a randomly chosen pattern.
 * `initialize` resets the pool and picks a pattern by cumulative probability. It then generates
 * the seats, shuffles them with a separate state derived from `entropy`, and spawns an initial
 * batch directly on their seats. Each `advance` call may bring one more actor in from the side
 * toward its seat. Pool index and seat index both come from `spawned`, so actor n always belongs
 * to seat n. After both calls, settled actors are turned toward the nearest active fish.
 */
package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.sqrt

class RecoveredJugglingCrowd(val random: RecoveredMiningSpawn.RandomState, val beatRandom: RecoveredMiningSpawn.RandomState) {
    // Scales an unsigned 32-bit random word into [0, bound).
    private inline fun integer(r: RecoveredMiningSpawn.RandomState, bound: Int) =
        ((r.nextWord().toLong() and 0xffff_ffffL) * bound ushr 32).toInt()

    /**
     * The maximum is exclusive: range(2, 5) adds a value in 0..2 to 2. When minimum equals maximum
     * the bound is 0 and the result is minimum.
     */
    private fun range(minimum: Int, maximum: Int) =
        if (minimum <= maximum) integer(random, maximum - minimum) + minimum else minimum

    data class Fish(val x: Float, val y: Float, val mode: Int)

    val pool = List(144) { RecoveredJugglingJelly(random, beatRandom) }
    val seats = mutableListOf<RecoveredJugglingSeats.Seat>()
    var counter = 0
    var interval = 120
    var pattern = 0
    var spawned = 0

    fun initialize(entropy: Int, fish: List<Fish>) {
        interval = 120
        counter = 0
        spawned = 0
        pool.forEach { it.reset() }
        val chance = random.nextFloat() * 100f
        var total = 0f
        // Walks the cumulative table: with entries 30 and 20 and a chance of 45, index 0 fails and
        // index 1 is chosen. If no entry matches, the previous pattern is kept.
        pattern = (0 until 5).firstOrNull {
            total += RecoveredJugglingJellyData.seatProbability[it]
            chance < total
        } ?: pattern
        seats.clear(); seats += RecoveredJugglingSeats.generate(pattern, random, beatRandom)
        // Each seed feeds the next, and Int arithmetic wraps on overflow. The shuffle therefore
        // depends only on `entropy`, not on `random`.
        val a = initializeSeed(entropy, 1)
        val b = initializeSeed(a, 2)
        val c = initializeSeed(b, 3)
        val d = initializeSeed(c, 4)
        val shuffle = RecoveredMiningSpawn.RandomState(a, b, c, d)
        // Shuffles from the end: each slot n-1 is swapped with a random index in [0, n).
        for (n in seats.size downTo 2) {
            val i = integer(shuffle, n)
            val last = seats[n - 1]; seats[n - 1] = seats[i]; seats[i] = last
        }
        // The clamp keeps the initial count within the seat list. `spawned` ends equal to that
        // count.
        for (it in 0 until range(RecoveredJugglingJellyData.seatInitialMin[pattern], RecoveredJugglingJellyData.seatInitialMax[pattern]).coerceIn(0, seats.size)) {
            val p = seats[it]; pool[it].spawn(p.x, p.y); spawned++
        }
        nearest(fish)
    }

    // Seed expansion step used to derive the shuffle state from the entropy value.
    private fun initializeSeed(previous: Int, index: Int) = (previous ushr 30 xor previous) * 1_812_433_253 + index

    fun advance(fish: List<Fish>) {
        // `counter++` runs only while seats remain, and compares its old value. With interval 120
        // the spawn happens on the 121st eligible call. The counter keeps rising while any active
        // actor is still delayed or walking.
        if (spawned < seats.size && counter++ >= interval && pool.none { it.mode != 0 && (it.delay >= 0 || it.walking) }) {
            val p = seats[spawned]
            // The actor enters at ±660 on the same side as its seat, and its targets are set to
            // the seat.
            pool[spawned].spawn(if (p.x >= 0f) 660f else -660f, p.y)
            pool[spawned].targetX = p.x; pool[spawned].targetY = p.y
            counter = 0; spawned++
            interval = range(RecoveredJugglingJellyData.seatIntervalMin[pattern], RecoveredJugglingJellyData.seatIntervalMax[pattern])
        }
        nearest(fish)
    }

    /**
     * Only actors within 1 unit of their target on both axes are considered settled. Inactive fish
     * are skipped, ties keep the first fish found, and with no active fish the look target stays
     * unchanged.
     */
    private fun nearest(fish: List<Fish>) = pool.filter { it.mode != 0 && abs(it.x - it.targetX) <= 1f && abs(it.y - it.targetY) <= 1f }.forEach { me ->
        var best: Fish? = null
        var distance = 1_000_000f
        fish.forEach { f -> if (f.mode != 0) { val dy = me.y - f.y; val dx = me.x - f.x; val d = sqrt(RecoveredRaidersMath.fused(dx, dx, dy * dy)); if (best == null || d < distance) { best = f; distance = d } } }
        best?.let { me.lookX = it.x; me.lookY = it.y }
    }

    /**
     * Actors advance only in modes 1 to 3, while clocks tick for every slot.
     */
    fun tickActors() = pool.forEach { if (it.mode in 1..3) it.tickActor() }
    fun tickClocks() = pool.forEach(RecoveredJugglingJelly::tickClocks)
    fun rhythm(high: Boolean) = pool.forEach { if (it.mode != 0) it.rhythm(high) }
    fun jump() = pool.forEach { if (it.mode != 0) it.jump() }
    fun observeFish(fish: List<Fish>) = nearest(fish)
    fun render(p: Painter, width: Float, height: Float) = pool.forEach { it.render(p, width, height) }
}
