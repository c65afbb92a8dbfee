package com.dalmefen.retrogames

/**
 * Movement of a hopping enemy: horizontal damping and upward push while it is
 * attacked, and the per-tick position update.
 */
object RecoveredHoppingEnemy {
    data class State(
        val x: Float,
        val y: Float,
        val vx: Float,
        val vy: Float,
        val attacked: Boolean = false,
        val mode: Int = 3,
        val visible: Boolean = true,
        val life: Int = 3,
    )

    data class Motion(
        val state: State,
        val oldX: Float,
        val oldY: Float,
    )

    fun setLife(s: State, amount: Int): State {
        /**
         * Life is clamped to 0..3. At zero the enemy switches to mode 2 and is forced visible,
         * whatever its previous mode.
         */
        val clamped = amount.coerceIn(0, 3)
        return s.copy(
            life = clamped,
            mode = if (clamped < 1) 2 else s.mode,
            visible = if (clamped < 1) true else s.visible,
        )
    }

    fun move(
        s: State,
        finished: Boolean = false,
        crushPlaying: Boolean = false,
    ): Motion {
        var vx = s.vx
        var vy = s.vy
        if (s.attacked) {
            vy -= 0.65f
            val speed = kotlin.math.abs(vx)
            // Damp the horizontal speed towards zero without overshooting.
            if (speed > 1.1920929e-7f) {
                if (vx < 0f) {
                    vx += 0.12f
                    // Clamp so the 0.12 step never flips direction. For example, vx -0.05 becomes
                    // 0.07 and is then set to 0.
                    if (vx > 0f) vx = 0f
                } else if (vx > 0f) {
                    vx -= 0.12f
                    if (vx < 0f) vx = 0f
                }
            }
        }
        val afterAttack =
            s.copy(
                vx = vx,
                vy = vy,
                mode = if (finished) 0 else s.mode,
                visible = if (finished) false else s.visible,
            )
        // While a crush clip is playing the enemy keeps its position.
        if (crushPlaying) return Motion(afterAttack, s.x, s.y)
        // The position moves by this tick's damped velocity. oldX and oldY keep the position from
        // before the move.
        return Motion(
            afterAttack.copy(x = s.x + vx, y = s.y + vy),
            oldX = s.x,
            oldY = s.y,
        )
    }
}
