/*
 * Steps a mover's speeds one frame at a time over an immutable State, and each function returns a
 * copy. update turns input into a target speed and moves x by the new vx. positionVertically
 * resets y to 300 unless damage or braking holds it. reboundFromWall sets damageAnimation, which
 * slows later updates.
 */
package com.dalmefen.retrogames

object RecoveredMiningMotion {
    data class State(
        val x: Float = 0f,
        val y: Float = 300f,
        val vx: Float = 0f,
        val vy: Float = 0f,
        val savedVx: Float = 0f,
        val savedVy: Float = 0f,
        val direction: Int = -1,
        val targetVx: Float = 0f,
        val heldFrames: Int = 0,
        val brakeFrames: Int = 0,
        val boosting: Boolean = false,
        val braking: Boolean = false,
        val gold: Boolean = false,
        val damageAnimation: Boolean = false,
    )

    /**
     * Example: vy 4 becomes -0.4.
     */
    fun reboundFromWall(s: State) = s.copy(vx = -s.vx, vy = s.vy * -0.1f, damageAnimation = true)

    fun positionVertically(s: State, damageActive: Boolean) =
        if (damageActive) s else if (s.braking) s.copy(x = s.x + 0f, y = s.y + 0f) else s.copy(y = 300f)

    fun update(s: State, axis: Float, heldMask: Int): State {
        /**
         * The base target is 1 while damaged, 9 when gold and 3 otherwise; braking doubles it and
         * the axis scales it, so 3 at axis 0.5 gives 1.5.
         */
        var tvx = if (s.damageAnimation) 1f else if (s.gold) 9f else 3f
        if (s.braking) tvx *= 2f
        tvx = when {
            heldMask and 0x40000 != 0 -> -tvx
            heldMask and 0x80000 != 0 -> tvx
            else -> tvx * axis
        }
        /**
         * d is -1 when there is no target, 1 for a positive target and 0 for a negative one; at
         * -1, vx decays toward zero.
         */
        val d = if (tvx == 0f) -1 else if (tvx >= 0f) 1 else 0
        var boost = false; var brake = false
        if (s.gold) boost = true
        else if (!s.damageAnimation) { boost = heldMask and 0x4021 != 0; brake = !boost }
        /**
         * Gold pins the count at 120; otherwise it grows while d repeats and resets when d
         * changes.
         */
        val held = if (s.gold) 120 else if (s.direction == d) (s.heldFrames + 1).coerceAtMost(120) else 0
        /**
         * Counts up to 21 and holds there, and resets to 0 when not braking.
         */
        val brakeFrames = if (brake) s.brakeFrames + if (s.brakeFrames > 20) 0 else 1 else 0
        var savedVx = s.savedVx; var savedVy = s.savedVy
        /**
         * Speeds are captured only on the first braking frame.
         */
        if (brake && !s.braking) { savedVx = s.vx; savedVy = s.vy }
        var vx = s.vx; var vy = s.vy
        val boostStep = if (s.gold) 0.15f else 0.03f; val boostCap = if (s.gold) 16f else 13.5f
        val cruise = if (s.gold) 16f else 4f
        if (boost) vy = (vy + boostStep).coerceAtMost(boostCap)
        if (vy >= cruise) {
            if (brake) vy = RecoveredRaidersMath.fused(0.02f, cruise - vy, vy)
            if (!boost && !brake && vy > cruise) vy = RecoveredRaidersMath.fused(0.02f, cruise - vy, vy)
        } else if (!boost) vy = (vy + 0.03f).coerceAtMost(cruise)
        val accel = if (s.gold) 3f else 0.3f; val decel = if (s.gold) 1f else 0.2f
        vx = when (d) {
            -1 -> if (vx < 0f) (vx + decel).coerceAtMost(0f) else if (vx > 0f) (vx - decel).coerceAtLeast(0f) else vx
            1 -> if (vx < tvx) (vx + accel).coerceAtMost(tvx) else (vx - decel).coerceAtLeast(tvx)
            else -> if (tvx < vx) (vx - accel).coerceAtLeast(tvx) else (vx + decel).coerceAtMost(tvx)
        }
        return s.copy(boosting=boost, braking=brake, heldFrames=held, brakeFrames=brakeFrames, savedVx=savedVx, savedVy=savedVy, vx=vx, vy=vy, direction=d, targetVx=tvx, x=s.x + vx, y=s.y + 0f)
    }
}
