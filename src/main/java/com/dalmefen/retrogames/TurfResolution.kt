/*
 * Bundles a board array, special owners, a charged set and points.
 */
package com.dalmefen.retrogames

data class TurfResolution(
    val board: IntArray,
    val specialOwners: Map<Int, Int>,
    val charged: Set<Int>,
    val points: IntArray
)
