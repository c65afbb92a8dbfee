/*
 * Carries one step's steering input: a turn amount and a throttle flag.
 */
package com.dalmefen.retrogames

data class RacerControl(
    val turn: Float,
    val accelerate: Boolean,
)
