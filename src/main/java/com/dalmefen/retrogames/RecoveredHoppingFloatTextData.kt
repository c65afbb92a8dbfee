/*
 * Constant float data for text layout: a 40-entry curve that never decreases and runs from 0 to
 * 100, plus fixed em and baseline values.
 */
package com.dalmefen.retrogames

object RecoveredHoppingFloatTextData {
    val retroY = floatArrayOf(0f,5f,10f,15f,20f,25f,30f,35f,40f,45f,50f,55f,60f,65f,70f,75f,75f,80f,80f,85f,85f,85f,90f,90f,90f,90f,95f,95f,95f,95f,95f,100f,100f,100f,100f,100f,100f,100f,100f,100f)
    const val em = 50f
    const val baseline = 20.75f
}
