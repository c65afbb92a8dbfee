/*
 * Fixed rhythm table: a loop of FRAMES sample frames, about 52.6 s at SAMPLE_RATE, with ascending
 * high and low markers all inside it.
 */
package com.dalmefen.retrogames

/** Rhythm marker positions in 48 kHz sample frames. */
internal object RecoveredJugglingRhythmData {
    const val FRAMES = 2526963
    const val SAMPLE_RATE = 48000
    val high = intArrayOf(538838, 557418, 891869, 910450, 966192, 1579352, 1597932, 2229673, 2248254, 2303995, 2322576, 2378318, 2415479, 2452640)
    val low = intArrayOf(929030, 947611, 984772, 1003353, 2266834, 2285415, 2341157, 2359737, 2471221, 2489801)
}
