package com.dalmefen.retrogames

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Tables for OriginalBeatzFft (N = 512), computed at class load except bandSizes. */
internal object OriginalBeatzFftTables {
    /** The nine index bits reversed. */
    val permutation = IntArray(512) { Integer.reverse(it) ushr 23 }
    val cosine = FloatArray(256) { cos(2.0 * PI * it / 512).toFloat() }
    val negativeSine = FloatArray(256) { (-sin(2.0 * PI * it / 512)).toFloat() }
    /** Hann window. */
    val window = FloatArray(512) { (0.5 - 0.5 * cos(2.0 * PI * it / 511)).toFloat() }
    /** Bins per band, 198 of the 256 in all. */
    val bandSizes = intArrayOf(1, 1, 1, 2, 2, 3, 4, 5, 7, 9, 12, 16, 21, 28, 37, 49)
}
