/*
 * Holds the decoded wall pairs of each stage and pushes circles out of them. walls takes a 1-based
 * stage number, row skips the first pair, and finish is the second-to-last. displacement tests
 * each wall as a segment scaled by 10 and inset 8 units, against the circle's nearest edge.
 */
package com.dalmefen.retrogames

/** Parsed once from the encoded wall bits: ';'-separated rows of eight float bit patterns per stage. */
internal object OriginalRacerGeometry {
    private val stages = originalRacerWallBits.map { encoded ->
        encoded.split(';').map { field ->
            val b = field.split(',').map { Float.fromBits(it.toInt()) }
            RacerWallPair(
                RacerVector(b[0], b[1]), RacerVector(b[2], b[3]),
                RacerVector(b[4], b[5]), RacerVector(b[6], b[7]),
            )
        }
    }

    fun walls(stage: Int): List<RacerWallPair> = stages[stage - 1]
    fun row(stage: Int, index: Int): RacerWallPair = walls(stage)[index + 1]
    fun finish(stage: Int): RacerWallPair = walls(stage)[walls(stage).size - 2]

    // Insets both walls of every pair by 8 table units; the pushes from all walls the point
    // penetrates are combined from their per-axis minimum and maximum.
    fun displacement(stage: Int, position: RacerVector, radius: Float): RacerVector? {
        var minX = 0f
        var minY = 0f
        var maxX = 0f
        var maxY = 0f
        var hit = false
        for (wall in walls(stage)) for (side in 0..1) {
            val a = (if (side == 0) wall.leftStart else wall.rightStart) * 10f
            val b = (if (side == 0) wall.leftEnd else wall.rightEnd) * 10f
            val delta = b - a
            // A segment whose computed length is not positive is skipped before its direction is
            // used.
            val length = with(OriginalRacerMath) { squared(delta.x, delta.y).let { it * inverseLength(it) } }
            if (length <= 0f) continue
            val direction = delta * with(OriginalRacerMath) { inverseLength(squared(delta.x, delta.y)) }
            val normal = if (side == 0) RacerVector(direction.y, -direction.x) else RacerVector(-direction.y, direction.x)
            val los0 = a + normal * 8f
            val los1 = b + normal * 8f
            // Offsets the center by radius against the normal, testing the circle's near edge.
            val pos = position - normal * radius
            val along = (pos - los0).dot(direction)
            // Points projecting beyond either end of the segment are ignored.
            if (along < 0f || along > length) continue
            val cross = with(OriginalRacerMath) {
                fused(los1.x - los0.x, pos.y - los0.y, -((pos.x - los0.x) * (los1.y - los0.y)))
            }
            if ((side == 0 && cross < 0f) || (side == 1 && cross > 0f)) continue
            val source = pos - (los0 + direction * along)
            val squared = with(OriginalRacerMath) { squared(source.x, source.y) }
            val depth = if (squared > 0.001f) with(OriginalRacerMath) { squared * inverseLength(squared) } else 0f
            // Depths beyond twice radius plus 8 are ignored, so a far wall does not pull the
            // circle across.
            if (depth > 2f * (radius + 8f)) continue
            val adjust = normal * depth
            minX = minOf(minX, adjust.x)
            minY = minOf(minY, adjust.y)
            maxX = maxOf(maxX, adjust.x)
            maxY = maxOf(maxY, adjust.y)
            hit = true
        }
        // Opposing pushes partly cancel, while pushes of one sign keep only the largest: x pushes
        // of 3 and 5 give 5, while 3 and -2 give 1.
        return if (hit) RacerVector(minX + maxX, minY + maxY) else null
    }
}
