package com.dalmefen.retrogames

/** Decides whether a squid that fell below the screen is recovered and how the timer is charged. */
object RecoveredHoppingRecovery {
    data class Outcome(val squid: RecoveredHoppingSquid.State, val botMode: Int, val timerFrames: Int, val awarded: Boolean)

    fun apply(squid: RecoveredHoppingSquid.State, botX: Float, botGold: Boolean, timerFrames: Int): Outcome {
        val bottom = RecoveredRaidersMath.fused(squid.scale * 120f, 0.5f, squid.y)
        /**
         * A squid still on screen keeps the timer and awards nothing.
         */
        if (bottom >= -480f) return Outcome(squid, if (botGold) 2 else 0, timerFrames, false)
        /**
         * Each fall costs 600 frames, clamped to 0..5999; for example, 700 becomes 100.
         */
        val next = (timerFrames - 600).coerceIn(0, 5999)
        if (next <= 0) return Outcome(squid, if (botGold) 2 else 0, next, true)
        /**
         * The squid respawns at the bot's x and y 400 only while time remains.
         */
        return Outcome(RecoveredHoppingSquid.State(botX, 400f, 0f, 0f, recovering = true, recoveryCounter = 0), if (botGold) 3 else 0, next, true)
    }
}
