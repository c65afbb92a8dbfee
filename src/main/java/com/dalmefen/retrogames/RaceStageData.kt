package com.dalmefen.retrogames

/** A race stage: its length in seconds, its rival and its rows. */
data class RaceStageData(val seconds: Int, val rival: Float, val rows: List<List<Float>>)
