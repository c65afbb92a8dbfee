/*
 * Samples keyframe tracks in which each key holds time, value and, for hermite, a tangent, in that
 * order; keys must be non-empty and sorted by time. step holds the earlier key's value, hermite
 * blends between the two neighboring keys, and colorByte rounds a sampled channel into 0 to 255.
 */
package com.dalmefen.retrogames

import kotlin.math.abs

object RecoveredRaidersTrack {
    fun step(keys: List<FloatArray>, time: Float): Float {
        if (keys.size == 1 || keys[0][0] >= time) return keys.first()[1]
        val last = keys.last()
        if (last[0] <= time) return last[1]
        var lo = 0
        var hi = keys.lastIndex
        while (lo != hi - 1 && lo != hi) {
            val mid = (lo + hi) / 2
            if (keys[mid][0] <= time) lo = mid else hi = mid
        }
        // A time within 0.001 of the next key snaps to that key's value.
        return if (abs(time - keys[hi][0]) < 0.001f) keys[hi][1] else keys[lo][1]
    }

    fun hermite(keys: List<FloatArray>, time: Float): Float {
        if (keys.size == 1 || keys[0][0] >= time) return keys.first()[1]
        val last = keys.last()
        if (last[0] <= time) return last[1]
        var lo = 0
        var hi = keys.lastIndex
        while (lo != hi - 1 && lo != hi) {
            val mid = (lo + hi) / 2
            if (keys[mid][0] >= time) hi = mid else lo = mid
        }
        val a = keys[lo]
        val b = keys[hi]
        if (abs(time - b[0]) < 0.001f) {
            // When two keys share a time, the later key's value wins, which allows a jump.
            return if (hi < keys.lastIndex && keys[hi + 1][0] == b[0]) keys[hi + 1][1] else b[1]
        }
        // With s = t0 / (b[0] - a[0]), n2 and n3 are s squared and s cubed, while t2 and t3 carry
        // an extra factor of t0, so the tangents are weighted in time units.
        val t0 = time - a[0]
        val h = 1f / (b[0] - a[0])
        val t2 = t0 * t0 * h
        val n2 = h * t2
        val t3 = t0 * n2
        val n3 = h * t3
        val h0 = RecoveredRaidersMath.fused(n3, 2f, -(3f * n2)) + 1f
        val h1 = RecoveredRaidersMath.fused(n3, -2f, 3f * n2)
        val h2 = RecoveredRaidersMath.fused(t2, -2f, t3) + t0
        val h3 = t3 - t2
        return RecoveredRaidersMath.fused(
            b[2],
            h3,
            RecoveredRaidersMath.fused(a[2], h2, RecoveredRaidersMath.fused(a[1], h0, b[1] * h1)),
        )
    }

    /**
     * Adds 0.5 before truncating, so 127.6 becomes 128, and values outside 0 to 255 are clamped.
     */
    fun colorByte(value: Float): Int = (value + 0.5f).coerceIn(0f, 255f).toInt()
}
