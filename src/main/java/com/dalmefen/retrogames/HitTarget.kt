/*
 * A labeled rectangle with an action; contains() treats edge points as inside.
 */
package com.dalmefen.retrogames

data class HitTarget(
    val x: Float,
    val y: Float,
    val w: Float,
    val h: Float,
    val label: String,
    val action: () -> Unit
) {
    fun contains(px: Float, py: Float) = px >= x && px <= x + w && py >= y && py <= y + h
}
