package com.dalmefen.retrogames

/**
 * Pairs a strip index with a target position vector.
 */
data class RacerGuidance(val strip: Int, val target: RacerVector)
