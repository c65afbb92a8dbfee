/*
 * Manages a fixed pool of seven reusable coins that share one random state. Coins are spawned
 * through RecoveredHoppingSpawn, aged by tickActors, and collected when they overlap the robot or,
 * after recovery, the squid. Each collection raises delivered, which selects the phase whose coin
 * maximum and interval generate uses. clear empties every slot without counting deliveries.
 */
package com.dalmefen.retrogames

class RecoveredHoppingCoins(
    val random: RecoveredMiningSpawn.RandomState
) {
    /**
     * Fills the first three random-state words with fixed values and puts the given seed in the
     * fourth.
     */
    constructor(seed: Int) : this(
        RecoveredMiningSpawn.RandomState(123456789, 362436069, 521288629, seed)
    )

    /**
     * The list never grows, so at most seven coins can be active; spawning and collecting only
     * reuse slots.
     */
    val pool: List<Coin> = List(7) { Coin() }
    var spawnClock: Int = 40
        private set
    var delivered: Int = 0
        private set

    init {
        // Three coins are placed at construction, as if the squid were at x -300 with scale 1.
        repeat(3) { spawn(-300f, 1f) }
    }

    val phase: Int get() = RecoveredHoppingSpawn.phase(delivered)

    private fun spawn(squidX: Float, squidScale: Float): Boolean {
        // Coin receives a snapshot of every slot's state and returns a slot and position, or null,
        // which makes spawn return false with no slot changed.
        val result = RecoveredHoppingSpawn.coin(
            random,
            squidX,
            squidScale,
            pool.map { RecoveredHoppingSpawn.Coin(it.active, it.x, it.y) }
        ) ?: return false
        pool[result.slot].apply {
            active = true
            x = result.x
            y = result.y
            age = 0
            clock.frame = 0f
            clock.speed = 1f
            clock.flags = 2048
            clock.loopByte = 0
        }
        return true
    }

    fun tickActors() {
        for (coin in pool) if (coin.active) {
            // The previous position is saved before aging, once per tick for active coins only.
            coin.oldX = coin.x
            coin.oldY = coin.y
            coin.age++
        }
    }

    fun tickClocks() {
        for (coin in pool) coin.clock.tick()
    }

    fun generate(elapsedFrames: Int, squidX: Float, squidScale: Float) {
        // Nothing spawns until more than 15 frames have elapsed.
        if (elapsedFrames <= 15) return
        val definition = RecoveredHoppingData.phases[phase]
        // coinClock gets the current clock, the active count and the phase limits, returns the
        // next clock value and may call the lambda to spawn.
        spawnClock = RecoveredHoppingSpawn.coinClock(
            spawnClock,
            pool.count { it.active },
            definition.coinMaximum,
            definition.coinInterval
        ) { spawn(squidX, squidScale) }
    }

    fun collect(world: RecoveredHoppingWorld): Int {
        val robot = world.robot
        val squid = world.squid
        val bot = RecoveredRaidersCollision.Shape(
            0,
            robot.x,
            robot.y,
            if (robot.gold) 1.4f else 1f,
            150f,
            85f
        )
        val squidShape = RecoveredRaidersCollision.Shape(
            0,
            squid.x,
            squid.y,
            squid.scale,
            if (squid.gold) 120f else 85f,
            if (squid.gold) 100f else 70f
        )
        var collected = 0
        for (coin in pool) {
            // Coins aged 20 or less cannot be taken, and the squid collects only once
            // recoveryCounter reaches 90.
            if (!coin.active || coin.age <= 20) continue
            val shape = RecoveredRaidersCollision.Shape(0, coin.x, coin.y, 1f, 72f, 72f)
            if (RecoveredRaidersCollision.overlaps(shape, bot) ||
                (squid.recoveryCounter >= 90 && RecoveredRaidersCollision.overlaps(shape, squidShape))
            ) {
                collect(coin)
                collected++
            }
        }
        return collected
    }

    /**
     * Counts toward delivered, so each collection can move phase forward.
     */
    fun collect(coin: Coin) {
        coin.active = false
        coin.x = 0f
        coin.y = 0f
        coin.age = 0
        coin.clock.frame = 0f
        coin.clock.speed = 0f
        coin.clock.flags = 2048
        delivered++
    }

    fun clear() {
        for (coin in pool) {
            coin.active = false
            coin.x = 0f
            coin.y = 0f
            coin.age = 0
            coin.clock.frame = 0f
            coin.clock.speed = 0f
            coin.clock.flags = 2048
        }
    }

    class Coin(
        var active: Boolean = false,
        var x: Float = 0f,
        var y: Float = 0f,
        var age: Int = 0
    ) {
        var oldX: Float = 0f
        var oldY: Float = 0f
        val clock = RecoveredHoppingAnimation.Clock(5, false)
    }
}
