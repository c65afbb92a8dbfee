/*
 * Places spawnable objects along a route. shouldSpawn decides whether a chunk gets one, candidate
 * proposes a position between the route walls, and accepts checks that position against wall
 * distance and nearby objects. Every draw comes from one RandomState owned by the caller, so
 * results repeat for a given seed only when calls keep the same order.
 */
package com.dalmefen.retrogames

import kotlin.math.absoluteValue

object RecoveredMiningSpawn {
    /**
     * Xorshift128 generator: each nextWord shifts the four words down one place and mixes a new d
     * from the old a and d, with Int overflow wrapping.
     */
    class RandomState(var a: Int, var b: Int, var c: Int, var d: Int) {
        fun nextWord(): Int {
            val t = a xor (a shl 11)
            a = b
            b = c
            c = d
            d = (d ushr 19) xor t xor (t ushr 8) xor d
            return d
        }

        /**
         * The top 23 bits sit under the bit pattern of 1.0f to form a float in [1, 2), and
         * subtracting 1 gives a value in [0, 1).
         */
        fun nextFloat() = Float.fromBits((nextWord().toUInt() shr 9).toInt() or 0x3f800000) - 1f

        companion object {
            fun fromSeed(seed: Int): RandomState {
                var value = seed
                val words = IntArray(4)
                repeat(4) { index ->
                    value = value.toUInt().let { it xor (it shr 30) }.toInt() * 1812433253 + index + 1
                    words[index] = value
                }
                return RandomState(words[0], words[1], words[2], words[3])
            }
        }
    }

    /**
     * Because && binds tighter than ||, a met guarantee returns true without drawing from random.
     * For example, chunk 10 with lastSpawnChunk 7 and guarantee 3 returns true at once. A
     * guarantee below 1 disables this check.
     */
    fun shouldSpawn(
        chunk: Int,
        lastSpawnChunk: Int,
        guarantee: Int,
        probabilityPercent: Int,
        random: RandomState
    ) = guarantee >= 1 && chunk - lastSpawnChunk >= guarantee ||
        random.nextFloat() * 100f < probabilityPercent

    data class Occupant(
        val active: Boolean,
        val kind: Int,
        val x: Float,
        val y: Float,
        val width: Float,
        val height: Float
    )

    data class Position(val x: Float, val offsetY: Float)

    fun accepts(
        worldDepth: Float,
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        kind: Int,
        minimumWall: Float,
        maximumWall: Float,
        spacingX: Float,
        spacingY: Float,
        coinSpacing: Float,
        checkCoinSeparation: Boolean,
        objects: List<Occupant>
    ): Boolean {
        val halfWidth = width * 0.5f
        val halfHeight = height * 0.5f
        val route = RecoveredMiningRoute.sample(worldDepth)
        val halfCorridor = route.width * 0.5f
        val leftBoundary = route.center - halfCorridor + 20f
        val rightBoundary = route.center + halfCorridor - 20f
        /**
         * Rejects a spot that is at least maximumWall clear of both inner boundaries.
         */
        if (maximumWall <= x - halfWidth - leftBoundary &&
            rightBoundary - (halfWidth + x) >= maximumWall
        ) return false
        fun touchesWall(depth: Float): Boolean {
            val local = RecoveredMiningRoute.sample(depth)
            val half = local.width * 0.5f
            return (local.center - half + 20f - x).absoluteValue < halfWidth + 20f ||
                (local.center + half - 20f - x).absoluteValue < 20f + halfWidth
        }
        /**
         * Samples the wall every 40 units before the object. With minimumWall 100 it checks
         * worldDepth - halfHeight minus 120, 80 and 40, and with minimumWall 0 it checks nothing.
         */
        var sampleDepth = worldDepth - halfHeight - minimumWall - 20f
        if (sampleDepth < worldDepth - halfHeight - 20f) {
            do {
                if (touchesWall(sampleDepth)) return false
                sampleDepth += 40f
            } while (sampleDepth < worldDepth - halfHeight - 20f)
        }
        sampleDepth = halfHeight + worldDepth + minimumWall + 20f
        if (worldDepth + halfHeight + 20f < sampleDepth) {
            do {
                if (touchesWall(sampleDepth)) return false
                sampleDepth -= 40f
            } while (worldDepth + halfHeight + 20f < sampleDepth)
        }
        for (other in objects) {
            if (!other.active) continue
            val dx = (x - other.x).absoluteValue
            val dy = (y - other.y).absoluteValue
            // Two kind 1 objects compare only their vertical gap, and they never block each other
            // when checkCoinSeparation is false. Any other pair is rejected only when both edge
            // gaps fall short.
            if (kind == 1 && other.kind == 1) {
                if (checkCoinSeparation && dy - (other.height * 0.5f + halfHeight) < coinSpacing) return false
            } else if (dx - (other.width * 0.5f + halfWidth) < spacingX &&
                dy - (other.height * 0.5f + halfHeight) < spacingY
            ) return false
        }
        return true
    }

    fun candidate(
        chunk: Int,
        worldDepth: Float,
        width: Float,
        height: Float,
        margin: Float,
        random: RandomState
    ): Position? {
        val halfWidth = width * 0.5f
        val halfHeight = height * 0.5f
        // The offset lies in [-480, 0) when chunk is -1, and in [-480, 480) otherwise.
        val local = (if (chunk == -1) 480f else 960f) * random.nextFloat() - 480f
        val depth = worldDepth - local
        var left = -10_000_000f
        var right = 10_000_000f
        var sample = depth - halfHeight
        val end = depth + halfHeight
        // Narrows left and right to the tightest inner boundaries across the object's height.
        while (sample < end) {
            val route = RecoveredMiningRoute.sample(sample)
            val halfCorridor = route.width * 0.5f
            val trustedRight = route.center + halfCorridor - 20f
            val trustedLeft = route.center - halfCorridor + 20f
            if (trustedRight < right) right = trustedRight
            if (left < trustedLeft) left = trustedLeft
            sample += 40f
        }
        val maximum = right - halfWidth - margin
        val minimum = halfWidth + left + margin
        // Returns null when no room remains. A successful call draws from random twice, and a null
        // result draws once.
        return if (maximum <= minimum) null
        else Position(minimum + (maximum - minimum) * random.nextFloat(), local)
    }
}
