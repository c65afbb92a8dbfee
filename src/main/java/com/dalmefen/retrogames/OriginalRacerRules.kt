/*
 * Holds the racer's fixed rules as constants and pure functions with no state of their own. These
 * cover countdown and clock stepping, end-of-stage scoring and extra lives, drift charge and its
 * sprite frame, body size, rival strength, starting grid slots, pickup placement and steering
 * rate. Callers pass every input in and store the results themselves.
 */
package com.dalmefen.retrogames

import kotlin.math.max

/** Scoring, timing and handling rules for the racer. */
internal object OriginalRacerRules {
    val textureNames = listOf("squid", "squid2", "racer-squid3", "racer-squid4")
    const val COUNTDOWN_TICKS = 120
    const val RIVAL_COUNT = 6
    const val ITEM_TICKS = 300
    /**
     * This is the number of milliseconds that decrementClock removes per tick.
     */
    const val CLOCK_STEP_MS = 16.68335f

    const val SOUND_COUNTDOWN = 201
    const val SOUND_DRIFT = 202
    const val SOUND_EAT = 203
    const val SOUND_ITEM = 204
    const val SOUND_JET = 205
    const val SOUND_START = 206
    const val SOUND_CLEAR = 207
    const val SOUND_MISS = 208
    const val SOUND_GAMEOVER = 209
    const val SOUND_ALLCLEAR = 210
    const val SOUND_CONTINUE_YES = 211
    const val SOUND_CONTINUE_NO = 212

    val sounds = mapOf(
        SOUND_COUNTDOWN to "racer-countdown",
        SOUND_DRIFT to "racer-drift",
        SOUND_EAT to "racer-eat",
        SOUND_ITEM to "racer-item",
        SOUND_JET to "racer-jet",
        SOUND_START to "racer-start",
        SOUND_CLEAR to "racer-clear",
        SOUND_MISS to "racer-miss",
        SOUND_GAMEOVER to "racer-gameover",
        SOUND_ALLCLEAR to "racer-allclear",
        SOUND_CONTINUE_YES to "racer-continue-yes",
        SOUND_CONTINUE_NO to "racer-continue-no",
    )

    /** Countdown digit from 3 down to 1 in 40-tick steps, or -1 once at most one tick is left. */
    fun countdownDigit(ticks: Int): Int =
        if (ticks <= 1) -1 else (3 - ticks / 40).coerceIn(1, 3)

    /** Counts the clock down by one step, stopping at zero. */
    fun decrementClock(remaining: Float): Float =
        max(remaining - CLOCK_STEP_MS, 0f)

    /**
     * Stages 1 to 10 give 300, stages 11 to 20 give 600, and later stages give 1000. The same
     * (stage - 1) / 10 tier also multiplies the time and rank bonuses.
     */
    fun stageBonus(stage: Int): Int = when ((stage - 1) / 10) {
        0 -> 300; 1 -> 600; else -> 1000
    }

    /**
     * Truncates the milliseconds, divides by 5 and applies the tier multiplier; for example, stage
     * 12 with 4321.7 ms gives 864 * 2 = 1728.
     */
    fun timeBonus(stage: Int, remainingMs: Float): Int =
        remainingMs.toInt() / 5 * ((stage - 1) / 10 + 1)

    /**
     * States 1, 2 and 3 earn 500, 300 and 100 times the tier, and any other state earns nothing.
     */
    fun rankBonus(stage: Int, state: Int): Int = (when (state) {
        1 -> 500
        2 -> 300
        3 -> 100
        else -> 0
    }) * ((stage - 1) / 10 + 1)

    fun scoreAfterFinish(
        score: Int,
        stage: Int,
        remainingMs: Float,
        state: Int,
    ): Int = (score + stageBonus(stage) + timeBonus(stage, remainingMs) + rankBonus(stage, state))
        .coerceIn(0, 99_999)

    /** Awards one extra life, up to five, when the score crosses a 10,000 boundary. */
    fun livesAfterFinish(currentLives: Int, scoreBefore: Int, scoreAfter: Int): Int =
        if (scoreAfter / 10_000 != scoreBefore / 10_000) (currentLives + 1).coerceAtMost(5)
        else currentLives

    /**
     * The charge gains 1 per held tick, so it fills in 20 ticks, and it drains by 3 per tick when
     * released.
     */
    fun driftCharge(current: Int, held: Boolean): Int = (current + if (held) 1 else -3).coerceIn(0, 20)

    /**
     * A full charge shows frame 3, charges 1 to 9 show frame 1 and charges 10 to 19 show frame 2.
     * With no charge, the frame steps down by one per tick until it reaches 0.
     */
    fun spriteFrame(charge: Int, previous: Int): Int = (when {
        charge == 20 -> 3
        charge > 0 -> charge / 10 + 1
        else -> previous - 1
    }).coerceIn(0, 3)

    /**
     * The base size is 16, growing 10% per eaten; for example, eaten 5 gives 24.
     */
    fun diameter(eaten: Int): Float = (1.0 + eaten.toFloat() * 0.1f.toDouble()).toFloat() * 16f
    /**
     * Spreads rivals linearly from 0.6 to 1.0 times the strongest factor, so index 5 gets exactly
     * the strongest factor.
     */
    fun rivalFactor(index: Int, strongest: Float): Float = (0.6f + index * 0.4f / (RIVAL_COUNT - 1)) * strongest

    /**
     * Even indices go right and odd indices go left, 48 units per column; indices 0, 1, 2 and 3
     * give 0, -48, 48 and -96.
     */
    fun gridX(index: Int): Float {
        val column = if (index % 2 == 0) index * 0.5f else -index * 0.5f - 0.5f
        return column * 16f * 3f
    }

    /**
     * Maps the upper 23 bits of a random word to a fraction of the playfield width,
     * keeping a margin on both sides.
     */
    fun pickupFraction(width: Float, randomWord: UInt): Float {
        // For example, width 400 gives a margin of 140 and a range from 0.35 to 0.65. When the
        // margin would leave no room, the range shrinks to a 0.01 band just right of left.
        val margin = (width * 0.25 + 40.0).toFloat()
        val left = margin / Math.max(width, margin * 2f)
        val right = if (left < 1f - left) 1f - left else left + 0.01f
        val unit = Float.fromBits((0x3F80_0000u or (randomWord shr 9)).toInt()) - 1f
        return (left.toDouble() + unit.toDouble() * (right - left)).toFloat()
    }

    fun steeringDegrees(
        speed: Float,
        maximumSpeed: Float,
        steering: Float,
        drifting: Boolean,
        accelerating: Boolean,
    ): Float {
        // Steering scales from 3 times the steering amount at rest down to 1 times at top speed,
        // then is doubled while drifting or cut to 0.6 while accelerating. For example, steering 1
        // at half speed gives 0.5 + 1.5 = 2, or 1.2 while accelerating.
        val speedRatio = speed / maximumSpeed
        var degrees = OriginalRacerMath.fused(speedRatio, steering, 3f * steering * (1f - speedRatio))
        degrees *= when {
            drifting -> 2f
            accelerating -> 0.6f
            else -> 1f
        }
        return degrees
    }
}
