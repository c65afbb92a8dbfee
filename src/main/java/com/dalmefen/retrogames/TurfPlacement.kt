/*
 * Records a card's board position, rotation and special-use flag.
 */
package com.dalmefen.retrogames

data class TurfPlacement(
    val card: TurfCard,
    val x: Int,
    val y: Int,
    val rotation: Int,
    val special: Boolean = false
)
