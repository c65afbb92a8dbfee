/*
 * Holds fixed tuning data with no logic: three-entry tables of counts, guarantees, percentages,
 * rock weights and scales, and wall bounds, plus twelve float lists.
 */
package com.dalmefen.retrogames

object RecoveredMiningObjectData {
    val maxima = intArrayOf(2, 3, 1)
    val guarantees = intArrayOf(9999, 5, 48)
    val percentages = intArrayOf(40, 6, 1)
    val rockMaxima = intArrayOf(2, 2, 1)
    val minimumWall = floatArrayOf(50f, 0f, 20f)
    val maximumWall = floatArrayOf(1280f, 1280f, 1280f)
    val rockWeights = floatArrayOf(3f, 6f, 1f)
    val rockScales = floatArrayOf(1f, 1.5f, 4f)
    /**
     * Every list has even length. Groups 0 and 7 are identical, as are 1 and 6, while 2 and 4, 8
     * and 9, and 10 and 11 differ only by negating every other value, starting at the first.
     */
    val coinGroups = listOf(
        floatArrayOf(0f,35f,0f,-35f,0f,105f,0f,-105f),
        floatArrayOf(-50f,0f,0f,50f,50f,0f,0f,-50f),
        floatArrayOf(45f,105f,15f,35f,-15f,-35f,-45f,-105f),
        floatArrayOf(0f,90f,-35f,20f,35f,20f,-70f,-50f,0f,-50f,70f,-50f),
        floatArrayOf(-45f,105f,-15f,35f,15f,-35f,45f,-105f),
        floatArrayOf(40f,80f,-40f,80f,40f,0f,-40f,0f,40f,-80f,-40f,-80f),
        floatArrayOf(-50f,0f,0f,50f,50f,0f,0f,-50f),
        floatArrayOf(0f,35f,0f,-35f,0f,105f,0f,-105f),
        floatArrayOf(65f,90f,20f,30f,-25f,-30f,-70f,-90f),
        floatArrayOf(-65f,90f,-20f,30f,25f,-30f,70f,-90f),
        floatArrayOf(-60f,120f,0f,60f,60f,0f,0f,-60f,-60f,-120f),
        floatArrayOf(60f,120f,0f,60f,-60f,0f,0f,-60f,60f,-120f),
    )
}
