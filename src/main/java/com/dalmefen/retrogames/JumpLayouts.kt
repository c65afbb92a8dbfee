/*
 * Builds a stage layout from a stage number and a seeded JumpRandom. Platforms are added at rising
 * rows until the row passes 200, and pickups then go into rows that are still free. The output
 * depends on the exact order of random calls, so reordering steps changes every layout for a given
 * seed.
 */
package com.dalmefen.retrogames

import kotlin.math.abs

object JumpLayouts {
    fun generate(stage: Int, random: JumpRandom): JumpLayout {
        // Stages cycle every 25, and mod stays non-negative, so stage 26 uses index 0 and stage 0
        // uses index 24.
        val data = OriginalJumpStages.stages[(stage - 1).mod(25)]
        val entities = mutableListOf(JumpEntity(0, 15f, 0, 30))
        var row = 0
        while (row < 200) {
            val threshold = random.fraction() * data.weights.take(4).sum()
            var accumulator = 0
            // This is a weighted pick over types 0 to 3. With weights 3,1,1,0 and a threshold of
            // 3.5, the pick is type 1.
            val type = (0..3).first { accumulator += data.weights[it]; threshold < accumulator }
            row += data.gapMin + random.bounded(data.gapMax - data.gapMin + 1)
            val width = data.widthMin + random.bounded(data.widthMax - data.widthMin + 1)
            val min = width * 0.5f - 14f
            val range = 28f - width
            // This keeps x between width/2+1 and 29-width/2, so width 10 gives 6 to 24.
            val x = (random.fraction().toDouble() * range + min).toFloat() + 15f
            val speed = when (type) { 1 -> data.beltSpeed; 2 -> data.movingSpeed; else -> 0f }
            entities += JumpEntity(type, x, row, width, if (random.next() and 1u != 0u) speed else -speed)
        }
        val lastPlatformRow = row; val pickupSpeed = entities.last().speed
        for (type in 5..7) repeat(data.weights[type]) {
            for (attempt in 0 until 100) {
                // Candidate rows run from 8 to lastPlatformRow-9. A pickup is dropped after 100
                // failed tries to find a row at least two away from every entity, including
                // earlier pickups.
                val itemRow = 8 + random.bounded(lastPlatformRow - 16)
                val clear = entities.none { abs(it.row - itemRow) <= 1 }
                if (clear) {
                    val x = (random.fraction() * 28.0 - 14.0).toFloat() + 15f
                    entities += JumpEntity(type, x, itemRow, 2, pickupSpeed)
                    break
                }
            }
        }
        // The goal lies one maximum gap beyond the last platform.
        return JumpLayout(entities, lastPlatformRow + data.gapMax)
    }
}
