/*
 * CRT tuning: blur sigmas and channel offsets in texels, scanline depth, period and phase.
 */
package com.dalmefen.retrogames

data class RaidersCrtProfile(
    val sigmaX: Float = 0.41f,
    val sigmaY: Float = 0.13f,
    val redOffset: Float = -0.98f,
    val blueOffset: Float = 0.85f,
    val scanlineDepth: Float = 0.24f,
    val period: Float = 1f,
    val phase: Float = 0f,
)
