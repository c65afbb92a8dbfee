/*
 * Holds one stage's hit goal and its rows of float values.
 */
package com.dalmefen.retrogames

data class BallStageData(val goal: Int, val rows: List<List<Float>>)
