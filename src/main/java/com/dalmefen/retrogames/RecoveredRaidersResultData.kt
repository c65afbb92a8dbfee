/*
 * Holds the result panel's design sizes, offsets and text metrics; RecoveredRaidersResult
 * multiplies each one by the layout scale, so at scale 1 they are pixels.
 */
package com.dalmefen.retrogames

object RecoveredRaidersResultData {
    const val WIDTH = 700f
    const val HEIGHT = 370f
    const val ROW = 70f
    const val HEADER = 190f
    const val BOTTOM = 40f
    const val EM = 50f
    const val BASELINE = 20.75f
    const val SCORE_BASELINE = 84.75f
    const val RANK_BASELINE = 154.75f
    const val SCORE_X = 100f
    const val VALUE_X = 400f
    const val CURSOR_X = 150f
    const val CURSOR_SIZE = 80f
    const val CURSOR_TOP = 50f
    const val BUTTON_X = 250f
}
