/*
 * Texel scale, scanline origin and CRT profile from which RaidersCrtFilter derives its kernels.
 */
package com.dalmefen.retrogames

data class RaidersCrtFrame(
    val texelSize: Float,
    val originY: Float,
    val profile: RaidersCrtProfile = RaidersCrt.approximate,
)
