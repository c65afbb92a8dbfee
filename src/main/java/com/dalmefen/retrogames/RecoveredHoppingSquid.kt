/*
 * Steps a bouncing squid one frame at a time and makes it bounce off a bot, always returning a new
 * State copy. While recoveryCounter is under 90, move pins the squid above the bot and skips
 * gravity. rebound sets the upward speed and sideways drift used by later move calls.
 */
package com.dalmefen.retrogames

object RecoveredHoppingSquid {
    fun move(s: State, botHighJumpCounter: Int, botX: Float = s.x, onBeforeGravity: ((State) -> Unit)? = null): State {
        var x = s.x; var y = s.y; var counter = s.recoveryCounter
        // While recovering, the squid is pinned above the bot and gravity is skipped.
        if (counter < 90) { x = botX; y = 400f; counter += 1 }
        x += s.vx; y += s.vy
        // A counter of 89 becomes 90 above, so gravity resumes in that same frame.
        if (counter < 90) return s.copy(x = x, y = y, recoveryCounter = counter)
        onBeforeGravity?.invoke(s.copy(x = x, y = y, recoveryCounter = counter))
        var gravity = if (s.gold) 0.82f else 0.72f
        // High jumps feel 15% of gravity while the bot's counter runs, e.g. 0.72 becomes 0.108.
        if (s.jumpType == 1 && botHighJumpCounter > 0) gravity *= 0.15f
        return s.copy(x = x, y = y, vy = s.vy - gravity, recoveryCounter = counter)
    }

    fun rebound(s: State, bot: Bot, contact: Boolean): State {
        // No bounce unless touching and the squid falls faster than the bot.
        if (!contact || s.vy >= bot.vy) return s
        var v = 17.3f
        if (s.gold) v = 19.5f
        var jumpType = 0
        // A 20% cut gives 17.3 → 13.84.
        if (bot.jumpDownPlaying || bot.landingPlaying) { v *= 0.8f; jumpType = 3 }
        else if (bot.vy > 0f) { v = RecoveredRaidersMath.fused(if (bot.gold) 0.45f else 0.63f, bot.vy, v); jumpType = 1 }
        var vx = 0f; val d = s.x - bot.x
        // Offsets past 25 units drift in proportion to half the bot's scaled width: width 160,
        // scales 1, d=40 gives 40/80*5 = 2.5.
        if (kotlin.math.abs(d) > 25f) vx = d / (bot.width * bot.baseScale * bot.scale * .5f) * if (s.gold) 6.5f else 5f
        vx = RecoveredRaidersMath.fused(0.1f, bot.vx, vx)
        return s.copy(vx = vx, vy = v, jumpType = jumpType)
    }

    data class State(val x: Float, val y: Float, val vx: Float, val vy: Float, val gold: Boolean = false, val jumpType: Int = 0, val recoveryCounter: Int = 90, val recovering: Boolean = false, val recoveryContactFlag: Boolean = true, val scale: Float = 1f)
    data class Bot(val x: Float, val vx: Float, val vy: Float, val width: Float = 160f, val scale: Float = 1f, val baseScale: Float = 1f, val gold: Boolean = false, val jumpDownPlaying: Boolean = false, val landingPlaying: Boolean = false, val highJumpCounter: Int = 0)
}
