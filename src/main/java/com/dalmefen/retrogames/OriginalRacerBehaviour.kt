/*
 * Steers rival racers: guidance tracks which wall pair a racer occupies and picks a target point
 * across it, offset by laneBias, and control turns that target into a turn sign and a throttle
 * flag.
 */
package com.dalmefen.retrogames

import kotlin.math.PI
import kotlin.math.cos

internal object OriginalRacerBehaviour {
    fun laneBias(word: UInt): Float {
        // The top 23 bits become the mantissa of a float in [1, 2); word 0 gives -0.05 and
        // 0x80000000u gives 0.
        val unit = Float.fromBits(((word shr 9) or 0x3f800000u).toInt()) - 1f
        return (unit * 0.10000000149011612 - 0.05000000074505806).toFloat()
    }

    /**
     * With 11 pairs, strip 5 yields factor * 0.75; strip 10 and beyond yields half.
     */
    fun rivalSpeedFactor(factor: Float, strip: Int, pairCount: Int): Float =
        factor * (1f - (strip.toFloat() / (pairCount - 1)).coerceIn(0f, 1f) * 0.5f)

    fun target(wall: RacerWallPair, position: RacerVector, radius: Float, bias: Float): RacerVector {
        val leftEnd = wall.leftEnd * 10f
        val across = (wall.rightEnd - wall.leftEnd) * 10f
        val width = across.length
        if (width < 2f * (radius + 12f) + 0.001f) return leftEnd + across * 0.5f
        val raw = (position - leftEnd).dot(across) / (width * width)
        val span = (12f + radius) / width
        // With width 100 and radius 8, span is 0.2, keeping the target between 20% and 80% across.
        return leftEnd + across * ((raw.coerceIn(0f, 1f) + bias).coerceIn(span, 1f - span))
    }

    fun guidance(stage: Int, previous: Int, position: RacerVector, radius: Float, bias: Float): RacerGuidance {
        val walls = OriginalRacerGeometry.walls(stage)
        val point = position * 0.1f
        var wall = previous
        // Checks the next pair before scanning from the first; the search never picks the last
        // pair.
        if (!wallAt(walls, wall).contains(point)) {
            wall = if (wall + 1 < walls.lastIndex && wallAt(walls, wall + 1).contains(point)) wall + 1
            else (0 until walls.lastIndex).firstOrNull { walls[it].contains(point) } ?: wall
        }
        var guide = target(wallAt(walls, wall), position, radius, bias)
        if ((guide - position).length < radius && wall + 1 < walls.lastIndex) guide = target(wallAt(walls, wall + 1), position, radius, bias)
        return RacerGuidance(wall, guide)
    }

    private fun wallAt(walls: List<RacerWallPair>, index: Int) = if (index in walls.indices) walls[index] else walls.first()

    fun control(position: RacerVector, facing: RacerVector, target: RacerVector): RacerControl {
        val difference = target - position
        val length = difference.length
        if (length == 0f) return RacerControl(0f, false)
        val direction = difference * (1f / length)
        // Throttle is on only while the target lies within 45 degrees of facing.
        return RacerControl(if (facing.cross(direction) >= 0f) -1f else 1f, facing.dot(direction) > cos(PI.toFloat() * 0.25f))
    }
}
