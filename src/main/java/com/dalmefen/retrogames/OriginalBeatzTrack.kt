/*
 * Describes one track: its note charts for normal and extreme difficulty, left and right, its loop
 * points and where playable audio ends. noteSample turns chart ticks into a sample position, and
 * noteTime and inFirstLoop build on it.
 */
package com.dalmefen.retrogames

data class OriginalBeatzTrack(
    val index: Int,
    val title: String,
    val artist: String,
    val bpm: Float,
    val sampleRate: Int,
    val frames: Int,
    /** Samples at or past this boundary are not playable. */
    val chartBoundarySample: Int,
    val normalLeft: IntArray,
    val normalRight: IntArray,
    val extremeLeft: IntArray,
    val extremeRight: IntArray,
    val chartLoopStartSample: Int,
    val audioLoopStartSample: Int?,
    val scoreEndSample: Int? = null,
) {
    val asset get() = "music/beatz-${index.toString().padStart(2, '0')}.flac"
    val duration get() = chartBoundarySample.toFloat() / sampleRate

    /**
     * At 480 ticks per beat, 120 bpm and 44100 Hz give 22050 samples per beat, so 480 ticks maps
     * to sample 22050.
     */
    fun noteSample(ticks: Int) = ticks * (sampleRate * 60f / bpm) / 480f

    fun noteTime(ticks: Int) = noteSample(ticks) / sampleRate

    fun isPlayableSample(sample: Float) = sample < chartBoundarySample

    fun inFirstLoop(ticks: Int) = isPlayableSample(noteSample(ticks))
}
