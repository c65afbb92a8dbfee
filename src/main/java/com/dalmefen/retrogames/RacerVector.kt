/*
 * Immutable 2D float vector with arithmetic operators, dot and cross products, and Euclidean
 * length.
 */
package com.dalmefen.retrogames

import kotlin.math.hypot

data class RacerVector(val x: Float, val y: Float) {
    operator fun plus(b: RacerVector) = RacerVector(x + b.x, y + b.y)
    operator fun minus(b: RacerVector) = RacerVector(x - b.x, y - b.y)
    operator fun times(s: Float) = RacerVector(x * s, y * s)

    infix fun dot(b: RacerVector) = x * b.x + y * b.y
    /**
     * Gives the z component of the 3D cross product, and its sign shows which side of this vector
     * b lies on; for example, (1,0) cross (0,1) = 1.
     */
    infix fun cross(b: RacerVector) = x * b.y - y * b.x
    val length get() = hypot(x, y)
}
