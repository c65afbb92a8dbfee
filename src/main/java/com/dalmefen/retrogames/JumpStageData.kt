/*
 * Per-stage tuning: gap and width ranges, speeds, type-indexed weights.
 */
package com.dalmefen.retrogames

data class JumpStageData(
    val gapMin: Int, val gapMax: Int, val widthMin: Int, val widthMax: Int,
    val beltSpeed: Float, val movingSpeed: Float, val weights: List<Int>
)
