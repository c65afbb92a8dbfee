/*
 * Describes a music asset and the frame its loop restarts from.
 */
package com.dalmefen.retrogames

data class TableturfMusicTrack(
    val asset: String,
    val sampleRate: Int,
    val frames: Int,
    val loopStartFrame: Int,
)
