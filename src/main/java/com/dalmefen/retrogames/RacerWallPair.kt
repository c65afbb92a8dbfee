/*
 * Holds a quadrilateral spanned by a left and a right wall segment, and tests whether a point lies
 * inside it.
 */
package com.dalmefen.retrogames

internal data class RacerWallPair(
    val leftStart: RacerVector,
    val leftEnd: RacerVector,
    val rightStart: RacerVector,
    val rightEnd: RacerVector,
) {
    operator fun contains(point: RacerVector): Boolean {
        val corners = listOf(leftStart, leftEnd, rightEnd, rightStart)
        val side = (corners[1] - corners[0]) cross (point - corners[0])
        // The point counts as inside when the cross products for edges 1 to 3 have the same sign
        // as edge 0, with index 3 wrapping back to the start; a zero product counts as inside.
        return (1..3).all { index ->
            val edge = corners[(index + 1) % 4] - corners[index]
            val current = edge cross (point - corners[index])
            current * side >= 0f
        }
    }
}
