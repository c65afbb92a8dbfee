/*
 * Keeps a fixed pool of 20 reusable obstacle slots: kind 0 rocks with a rockKind, kind 1 coins,
 * and a rarer kind 2. generate fills free slots for a newly reached chunk, scrollAndCull moves
 * active slots by the scroll speed and frees those past y 480, and breakRock followed by
 * updateActors plays a crash animation before freeing a slot. lastSpawnChunks records, per kind,
 * the chunk of the latest spawn; it feeds both the spawn chance and the kind 2 cooldown. Every
 * random draw comes from the shared random state, so changing the order of calls changes which
 * objects appear.
 */
package com.dalmefen.retrogames

class RecoveredMiningObjects(
    val random: RecoveredMiningSpawn.RandomState,
) {
    class Obstacle {
        var kind = 0
        var state = 0
        var visible = false
        var x = 0f
        var y = 0f
        var rockKind = -1
        var boundsHeight = 320f
        var scaleY = 1f
        var baseScaleY = 1f
        val crash = RecoveredMiningActor.Clock(16, loops = false)
        val loop = RecoveredMiningActor.Clock(31, loops = true).also { it.speed = 1f }

        /**
         * Setting true gives state 3 and makes the slot visible. Any nonzero state counts as
         * active, including the breaking state 2, so a breaking rock keeps its slot until
         * updateActors frees it.
         */
        var active: Boolean
            get() = state != 0
            set(value) {
                state = if (value) 3 else 0
                visible = value
            }

        /**
         * Footprint used for spacing checks: rock kind 1 is 120, rock kind 2 is 320, and every
         * other object is 80. one recomputes the same table before the object exists.
         */
        val size: Float
            get() = if (kind == 0) {
                when (rockKind) {
                    1 -> 120f
                    2 -> 320f
                    else -> 80f
                }
            } else {
                80f
            }
    }

    private val maximum = RecoveredMiningObjectData.maxima
    private val guarantee = RecoveredMiningObjectData.guarantees
    private val probabilities = RecoveredMiningObjectData.percentages
    private val rockMaximum = RecoveredMiningObjectData.rockMaxima
    private val rockWeight = RecoveredMiningObjectData.rockWeights
    private val wallMinimum = RecoveredMiningObjectData.minimumWall

    val pool = MutableList(20) { Obstacle() }
    /**
     * Chunk of the most recent spawn for each kind; -2 means none yet.
     */
    val lastSpawnChunks = IntArray(3) { -2 }

    private fun free(): Obstacle? = pool.firstOrNull { !it.active }

    /**
     * Resets the crash clock so a reused slot does not resume an earlier break animation.
     */
    private fun activate(obj: Obstacle, kind: Int, rock: Int, x: Float, y: Float) {
        obj.active = true
        obj.kind = kind
        obj.rockKind = rock
        obj.x = x
        obj.y = y
        obj.crash.frame = 0f
        obj.crash.speed = 0f
        obj.crash.flags = 0
    }

    /**
     * kind and rockKind are kept; the next activate overwrites them.
     */
    fun deactivate(obj: Obstacle) {
        obj.active = false
        obj.x = 0f
        obj.y = 0f
        obj.scaleY = 1f
    }

    /**
     * Switches to state 2 and runs the crash clock at speed 1. updateActors frees the slot once
     * that clock sets bit 1 of its flags.
     */
    fun breakRock(obj: Obstacle) {
        obj.state = 2
        obj.visible = true
        obj.crash.frame = 0f
        obj.crash.speed = 1f
        obj.crash.flags = 0
    }

    fun updateActors() {
        for (obj in pool) {
            if (obj.state == 2 && obj.crash.flags and 1 != 0) deactivate(obj)
        }
    }

    fun translate(x: Float, y: Float) {
        for (obj in pool) {
            obj.x += x
            obj.y += y
        }
    }

    /**
     * Ticks every slot, inactive ones included.
     */
    fun tickClocks() {
        for (obj in pool) {
            obj.crash.tick()
            obj.loop.tick()
        }
    }

    fun scrollAndCull(speed: Float, chunk: Int) {
        for (obj in pool) if (obj.active) {
            obj.x += 0f
            obj.y += speed
        }
        for (obj in pool) if (obj.active) {
            val height = obj.baseScaleY * obj.scaleY * obj.boundsHeight
            // Reading fused as a multiply-add, this is y minus half the scaled height, the
            // object's top edge; once it passes 480 the slot is freed.
            if (RecoveredRaidersMath.fused(height, -0.5f, obj.y) > 480f) {
                // Storing chunk - 16 lets the 16-chunk cooldown in generate pass at once: culled
                // at chunk 40, it stores 24, and 40 - 24 = 16.
                if (obj.kind == 2) lastSpawnChunks[2] = chunk - 16
                deactivate(obj)
            }
        }
    }

    fun generate(chunk: Int, sceneY: Float, playerGold: Boolean = false) {
        // For example, chunk 3 gives 4 * 960 + 480 = 4320.
        val worldDepth = (chunk + 1) * 960f + 480f
        val rockCounts = IntArray(3)

        // Kind 2 spawns only from chunk 16 on, only while the player lacks gold, only when no kind
        // 2 is active, and only after 16 or more chunks since the last one.
        if (chunk >= 16 && !playerGold && pool.none { it.active && it.kind == 2 }) {
            if (chunk - lastSpawnChunks[2] >= 16 && chance(chunk, 2)) one(chunk, worldDepth, sceneY, rockCounts, 2, -1)
        }

        if (chunk >= 0) {
            repeat(maximum[1]) {
                if (chance(chunk, 1) && free() != null) {
                    val position = RecoveredMiningSpawn.candidate(
                        chunk,
                        worldDepth,
                        80f,
                        80f,
                        200f,
                        random,
                    )
                    if (position != null && accepts(sceneY, worldDepth, position, 1, 80f, true)) {
                        // Maps an unsigned 32-bit word into [0, size) by multiplying and shifting.
                        // With 6 groups, word 0x80000000 gives index 3.
                        val group = RecoveredMiningObjectData.coinGroups[
                            (random.nextWord().toLong() and 0xffff_ffffL)
                                .times(RecoveredMiningObjectData.coinGroups.size)
                                .ushr(32)
                                .toInt()
                        ]
                        // Each group is a flat list of dx, dy pairs. Placement stops early when
                        // the pool runs out of free slots.
                        for (offset in 0 until group.size step 2) {
                            val coin = free() ?: break
                            val dx = group[offset]
                            val dy = group[offset + 1]
                            // In chunk 0, a coin is placed only if its y plus 40 stays below -480;
                            // the remaining pairs are still tried.
                            if (chunk < 1 && sceneY + position.offsetY + dy + 40f >= -480f) continue
                            activate(coin, 1, -1, dx + position.x, dy + position.offsetY + sceneY)
                            lastSpawnChunks[1] = chunk
                        }
                    }
                }
            }
        }

        repeat(maximum[0]) {
            if (!chance(chunk, 0)) return@repeat
            // Candidate rock kinds: those still under this call's per-kind cap and having a
            // positive weight.
            val choices = (0..2).filterTo(mutableListOf()) { index ->
                rockCounts[index] < rockMaximum[index] && rockWeight[index] > 0f
            }
            while (choices.isNotEmpty()) {
                val total = choices.fold(0f) { sum, index -> sum + rockWeight[index] }
                // Weighted roulette. With weights 1, 2, 1 and threshold 2.4, the running sums are
                // 1 then 3, which picks index 1. selected starts at the first choice in case
                // rounding leaves threshold not below the final sum.
                val threshold = total * random.nextFloat()
                var cumulative = 0f
                var selected = choices.first()
                for (index in choices) {
                    cumulative += rockWeight[index]
                    if (threshold < cumulative) {
                        selected = index
                        break
                    }
                }
                // A kind that fails to place is dropped, and the draw repeats over the remaining
                // weights until one places or none remain.
                if (one(chunk, worldDepth, sceneY, rockCounts, 0, selected)) return@repeat
                choices.remove(selected)
            }
        }
    }

    private fun chance(chunk: Int, kind: Int): Boolean = RecoveredMiningSpawn.shouldSpawn(
        chunk,
        lastSpawnChunks[kind],
        guarantee[kind],
        probabilities[kind],
        random,
    )

    /**
     * Tests the candidate against a snapshot of every slot, with inactive ones marked as such. It
     * uses 60-unit spacing and, only when coinSeparation is set, the 200-unit coin separation.
     */
    private fun accepts(
        sceneY: Float,
        worldDepth: Float,
        position: RecoveredMiningSpawn.Position,
        kind: Int,
        size: Float,
        coinSeparation: Boolean,
    ): Boolean = RecoveredMiningSpawn.accepts(
        y = sceneY + position.offsetY,
        worldDepth = worldDepth - position.offsetY,
        x = position.x,
        width = size,
        height = size,
        kind = kind,
        minimumWall = wallMinimum[kind],
        maximumWall = RecoveredMiningObjectData.maximumWall[kind],
        spacingX = 60f,
        spacingY = 60f,
        coinSpacing = 200f,
        checkCoinSeparation = coinSeparation,
        objects = pool.map {
            RecoveredMiningSpawn.Occupant(
                it.active,
                it.kind,
                it.x,
                it.y,
                it.size,
                it.size,
            )
        },
    )

    private fun one(
        chunk: Int,
        worldDepth: Float,
        sceneY: Float,
        rockCounts: IntArray,
        kind: Int,
        rock: Int,
    ): Boolean {
        // The free slot is chosen before sampling but activated only on success, so failed
        // attempts leave the pool unchanged.
        val obj = free() ?: return false
        val size = if (kind == 0) {
            when (rock) {
                1 -> 120f
                2 -> 320f
                else -> 80f
            }
        } else {
            80f
        }
        // Tries up to 10 candidate positions. On success it records the chunk for this kind and
        // counts the rock toward the per-call cap; kind 2 passes rock -1, so it is not counted.
        repeat(10) {
            val position = RecoveredMiningSpawn.candidate(
                chunk,
                worldDepth,
                size,
                size,
                wallMinimum[kind],
                random,
            )
            if (position != null && accepts(sceneY, worldDepth, position, kind, size, false)) {
                activate(obj, kind, rock, position.x, sceneY + position.offsetY)
                lastSpawnChunks[kind] = chunk
                if (rock >= 0) rockCounts[rock]++
                return true
            }
        }
        return false
    }
}
