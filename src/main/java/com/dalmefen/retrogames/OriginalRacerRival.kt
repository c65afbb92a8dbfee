/*
 * Drives one computer-controlled rival across a stage. Each tick asks the behaviour code for a
 * target in the current strip, turns that into a turn and accelerate control, and advances the
 * shared motion model with a rival speed factor. It then moves the position, pushes it out of
 * walls, and marks the rival finished inside the finish area. Position is kept in Y-down space,
 * while motion velocity is Y-flipped, so every hand-off negates Y.
 */
package com.dalmefen.retrogames

internal class OriginalRacerRival(val index: Int) {
    /**
     * The rival grid slot is index + 1; for example, index 0 uses gridX(1) = -48.
     */
    var position = RacerVector(OriginalRacerRules.gridX(index + 1), -32f)
        private set

    val motion = OriginalRacerMotion().apply { resetSourceGrid() }

    var state = RacerBodyState.RACING
        private set

    var strip = 0
        private set

    var laneBias = 0f
        private set

    val finished: Boolean
        get() = state == RacerBodyState.FINISHED

    val eaten: Boolean
        get() = state == RacerBodyState.EATEN

    fun contactBody(): RacerContactBody =
        RacerContactBody(position, RacerVector(motion.vx, -motion.vy), state)

    fun applyContact(body: RacerContactBody) {
        position = body.position
        motion.setSourceVelocity(body.velocity)
        state = body.state
    }

    fun tick(
        stage: Int,
        strongestFactor: Float,
        random: JumpRandom,
        timeExpired: Boolean = false,
    ) {
        // Eaten rivals are frozen, with neither motion nor state changes.
        if (eaten) return
        // Once time expires, a racing rival becomes MISSED and from then on coasts with zero
        // control and controls disabled, so friction slows it down.
        if (timeExpired && state == RacerBodyState.RACING) state = RacerBodyState.MISSED
        val control = if (state == RacerBodyState.RACING) {
            val guidance = OriginalRacerBehaviour.guidance(
                stage,
                strip,
                position,
                16f,
                laneBias,
            )
            // A random draw is consumed only when the strip changes, so the lane bias stays fixed
            // within a strip.
            if (guidance.strip != strip) laneBias = OriginalRacerBehaviour.laneBias(random.next())
            strip = guidance.strip
            OriginalRacerBehaviour.control(
                position,
                RacerVector(motion.facingX, -motion.facingY),
                guidance.target,
            )
        } else {
            RacerControl(0f, false)
        }
        motion.tick(
            turnDirection = control.turn,
            accelerating = control.accelerate,
            drifting = false,
            itemType = -1,
            eaten = 0,
            rivalSpeedFactor = OriginalRacerBehaviour.rivalSpeedFactor(
                OriginalRacerRules.rivalFactor(index, strongestFactor),
                strip,
                OriginalRacerGeometry.walls(stage).size,
            ),
            controlsEnabled = state == RacerBodyState.RACING,
        )
        position += RacerVector(motion.vx, -motion.vy)
        // A non-zero push-out is applied to the position, then passed to motion with Y negated
        // back to the motion's convention.
        OriginalRacerGeometry.displacement(stage, position, 16f)
            ?.takeIf { it.x != 0f || it.y != 0f }
            ?.let {
                position += it
                motion.wallContactDisplacement(it.x, -it.y)
            }
        // Only racing rivals can finish, and the finish area is tested at one tenth of position
        // scale.
        if (
            state == RacerBodyState.RACING &&
            OriginalRacerGeometry.finish(stage).contains(position * 0.1f)
        ) {
            state = RacerBodyState.FINISHED
        }
    }
}
