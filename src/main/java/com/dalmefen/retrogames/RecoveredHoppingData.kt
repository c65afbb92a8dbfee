/*
 * Constant tuning tables only; nothing here computes. Phase rows bundle the limits for successive
 * stage steps, and their weights keys reuse the type numbers of the Enemy entries, so the two
 * lists join on type. Each clip group is three parallel collections where one index picks a name,
 * its duration and its loop flag, so all three must change together.
 */
package com.dalmefen.retrogames

/**
 * Stage phases, enemy definitions and the animation clip tables
 * (names, frame durations, looping flags) for the hopping game.
 */
object RecoveredHoppingData {
    /**
     * Every row supplies exactly three altitudeMaxima, matching the altitudes 0 to 2 used in
     * enemies.
     */
    data class Phase(
        val deliveries: Int,
        val enemyMaximum: Int,
        val altitudeMaxima: List<Int>,
        val weights: Map<Int, Int>,
        val goldProbability: Float,
        val goldGuarantee: Int,
        val intervalCoefficient: Float,
        val bothSides: Boolean,
        val coinMaximum: Int,
        val coinInterval: Int
    )

    data class Enemy(
        val type: Int,
        val altitude: Int,
        val velocity: Float,
        val offset: Float
    )

    /**
     * Seventeen rows; enemyMaximum never falls from one row to the next (1 up to 13) while
     * intervalCoefficient drops from 1 to .05. Only the first four rows have bothSides false and
     * zero goldProbability, and only the last has zero deliveries. Row eight's weights, for
     * instance, sum to 3+1+4+2 = 10.
     */
    val phases = listOf(
        Phase(1, 1, listOf(1, 0, 0), mapOf(26 to 1, 23 to 1), 0f, 1800, 1f, false, 5, 80),
        Phase(3, 2, listOf(1, 0, 1), mapOf(26 to 1, 23 to 1), 0f, 1800, 1f, false, 5, 80),
        Phase(8, 2, listOf(2, 0, 1), mapOf(26 to 1, 23 to 1), 0f, 1800, 1f, false, 5, 80),
        Phase(10, 3, listOf(2, 1, 1), mapOf(26 to 1, 23 to 1), 0f, 1200, 1f, false, 5, 70),
        Phase(10, 3, listOf(2, 1, 1), mapOf(26 to 1, 23 to 4, 30 to 1), 10f, 1500, 1f, true, 5, 70),
        Phase(12, 4, listOf(2, 1, 2), mapOf(26 to 1, 23 to 4, 30 to 1), 10f, 1500, 1f, true, 5, 70),
        Phase(12, 4, listOf(2, 2, 2), mapOf(26 to 1, 23 to 4, 30 to 2), 10f, 1500, 1f, true, 5, 60),
        Phase(12, 5, listOf(3, 2, 2), mapOf(26 to 3, 2 to 1, 23 to 4, 30 to 2), 10f, 1500, .7f, true, 5, 60),
        Phase(15, 5, listOf(3, 3, 2), mapOf(26 to 2, 2 to 1, 23 to 4, 30 to 1), 10f, 1500, .7f, true, 5, 60),
        Phase(15, 6, listOf(3, 3, 2), mapOf(26 to 2, 2 to 1, 23 to 4, 30 to 1), 7.5f, 1500, .5f, true, 6, 60),
        Phase(20, 6, listOf(4, 3, 2), mapOf(26 to 1, 2 to 1, 23 to 3, 30 to 1), 7.5f, 1500, .35f, true, 6, 60),
        Phase(30, 7, listOf(4, 3, 2), mapOf(26 to 1, 2 to 1, 23 to 3, 30 to 2), 5f, 1800, .25f, true, 6, 60),
        Phase(30, 7, listOf(4, 3, 2), mapOf(26 to 1, 2 to 2, 23 to 3, 30 to 2), 5f, 1800, .25f, true, 6, 60),
        Phase(50, 8, listOf(4, 3, 2), mapOf(26 to 1, 2 to 2, 23 to 1, 30 to 1), 5f, 2700, .25f, true, 6, 60),
        Phase(80, 9, listOf(4, 3, 2), mapOf(26 to 1, 2 to 2, 23 to 1, 30 to 1), 2f, 2700, .2f, true, 6, 60),
        Phase(50, 12, listOf(6, 3, 3), mapOf(26 to 4, 2 to 1, 23 to 4, 30 to 1), 1f, 3600, .1f, true, 6, 60),
        Phase(0, 13, listOf(6, 3, 3), mapOf(26 to 2, 2 to 3, 23 to 2, 30 to 3), 1f, 3600, .05f, true, 6, 60)
    )

    /**
     * Types 23 and 30 each appear at altitudes 1 and 2, moving faster at altitude 2, so type alone
     * does not pick a single entry.
     */
    val enemies = listOf(
        Enemy(2, 0, 6.5f, 0f),
        Enemy(26, 0, 2.2f, 40f), Enemy(23, 1, 2.7f, 55f), Enemy(30, 1, 4.6f, 55f),
        Enemy(23, 2, 3.3f, 55f), Enemy(30, 2, 5.3f, 55f)
    )

    val robotClipNames = listOf("Damage", "Muteki", "TypeGold", "GoldEndLoop", "JumpUp", "JumpDown", "Landing", "Move", "Bounce", "TypeTexture")
    /**
     * Ten entries each, aligned with robotClipNames; only GoldEndLoop and Move loop.
     */
    val robotDurations = intArrayOf(24, 140, 1, 15, 1, 1, 6, 15, 6, 2)
    val robotLoops = booleanArrayOf(false, false, false, true, false, false, false, true, false, false)

    val squidClipNames = listOf("Damage", "Muteki", "FallRecovery", "TypeGold", "GoldEndLoop", "JumpType", "GoldLoop")
    /**
     * Seven entries; GoldEndLoop and GoldLoop are the looping clips.
     */
    val squidDurations = intArrayOf(96, 90, 180, 1, 15, 1, 23)
    val squidLoops = booleanArrayOf(false, false, false, false, true, false, true)

    val enemyClipNames = listOf("TypeDirection", "TypeSake", "Move", "MoveLeg", "Rotate", "StepGround", "CrushSmall", "CrushLeg", "StepFly", "TypeGold")
    /**
     * Ten entries; Move, MoveLeg and Rotate loop.
     */
    val enemyDurations = intArrayOf(1, 3, 23, 35, 31, 11, 29, 19, 15, 1)
    val enemyLoops = booleanArrayOf(false, false, true, true, true, false, false, false, false, false)
}
