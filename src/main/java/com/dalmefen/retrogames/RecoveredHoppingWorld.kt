/*
 * Advances one frame of a robot-and-squid hopping scene in a fixed order: robot update, squid
 * move, caller hooks, fall recovery, bounds, overlap test and squid rebound. Both actors are
 * immutable states that each stage replaces with a copy, so later stages always see the earlier
 * stages' results. The optional animation object gets a hook at each stage; when it is null, every
 * hook is skipped and the states pass through unchanged. Previous positions, the touch and rebound
 * flags, the fall award and the timer stay readable after each advance.
 */
package com.dalmefen.retrogames

/** Hopping World orchestrator with optional animation playback. */
class RecoveredHoppingWorld(withAnimation: Boolean = true) {
    val animation = if (withAnimation) RecoveredHoppingAnimation() else null
    var robotOldX = 0f
        private set
    var robotOldY = 0f
        private set
    var squidOldX = 0f
        private set
    var squidOldY = 0f
        private set
    var touching = false
        private set
    var lastRebound = false
        private set
    var fallAward = 0
        private set
    var timerAfterFall: Int? = null
        private set

    var robot = RecoveredHoppingRobot.State(y = -377.5f)
    var squid = RecoveredHoppingSquid.State(-300f, 0f, 0f, 0f)

    /**
     * Only mode 2 makes the robot gold, and any other mode clears it; gold scales the robot by 1.4
     * in bounds, collision and rebound.
     */
    fun robotState(mode: Int) {
        animation?.robotState(mode)
        robot = robot.copy(gold = mode == 2)
    }

    /**
     * The animation receives the squid's vertical velocity before the copy. Mode 3 sets gold, mode
     * 2 sets recovering, and any other mode clears both.
     */
    fun squidState(mode: Int, freshGold: Boolean = false) {
        animation?.squidState(mode, squid.vy, freshGold)
        squid = squid.copy(gold = mode == 3, recovering = mode == 2)
    }

    fun advance(
        axis: Float, heldMask: Int, pressed: Boolean, enabled: Boolean,
        timerFrames: Int? = null, commands: ((RecoveredHoppingWorld) -> Unit)? = null,
        deferClocks: Boolean = false,
        onActorsUpdated: ((RecoveredHoppingWorld) -> Unit)? = null,
    ): Boolean {
        // Per-frame outputs are reset, so a frame without a recovery award reports 0 and the timer
        // passes through as given.
        fallAward = 0
        timerAfterFall = timerFrames
        // The robot's previous position is captured only while hitStopCounter is nonzero;
        // otherwise robotOldX and robotOldY keep their earlier values.
        if (robot.hitStopCounter != 0) {
            robotOldX = robot.x
            robotOldY = robot.y
            animation?.beginRobotFrame()
        }
        squidOldX = squid.x
        squidOldY = squid.y
        // The enabled flag goes into the state first so the robot update sees it.
        robot = robot.copy(enabled = enabled)
        robot = RecoveredHoppingRobot.update(
            robot, axis, heldMask, pressed,
            animation?.let { ani -> { ani.jump() } },
            animation?.let { ani -> { state: RecoveredHoppingRobot.State -> ani.beforeRobotIntegration(state) } },
        )
        squid = animation?.beforeSquidMove(squid) ?: squid
        squid = RecoveredHoppingSquid.move(
            squid, robot.highJumpCounter, robot.x,
            animation?.let { ani -> { state: RecoveredHoppingSquid.State -> ani.beforeSquidGravity(state) } },
        )
        // Both callbacks run after movement but before recovery and bounds, so any actor changes
        // they make are still constrained.
        commands?.invoke(this)
        onActorsUpdated?.invoke(this)
        // Recovery runs only when enabled and a timer is supplied; an award sets fallAward to
        // HOPPING_FALL_FRAMES, but the fall animation plays only while the returned timer is still
        // positive.
        if (enabled && timerFrames != null) {
            val recovery = RecoveredHoppingRecovery.apply(squid, robot.x, robot.gold, timerFrames)
            squid = recovery.squid
            robot = robot.copy(gold = recovery.botMode == 2)
            timerAfterFall = recovery.timerFrames
            if (recovery.awarded) fallAward = OriginalRaidersParameters.HOPPING_FALL_FRAMES
            if (recovery.awarded && recovery.timerFrames > 0) animation?.fall()
            if (recovery.awarded && recovery.timerFrames > 0 && recovery.botMode == 3) {
                animation?.robotState(3)
            }
        }
        val (containedRobot, containedSquid) = RecoveredHoppingBounds.constrain(
            RecoveredHoppingBounds.Body(
                robot.x, robot.y, robot.vx, robot.vy, if (robot.gold) 1.4f else 1f,
            ),
            RecoveredHoppingBounds.Body(
                squid.x, squid.y, squid.vx, squid.vy, squid.scale,
            ),
            squid.gold,
        )
        robot = robot.copy(
            x = containedRobot.x, y = containedRobot.y,
            vx = containedRobot.vx, vy = containedRobot.vy,
        )
        squid = squid.copy(
            x = containedSquid.x, y = containedSquid.y,
            vx = containedSquid.vx, vy = containedSquid.vy,
        )
        // The robot box is 150 by 85; the squid box is 120 by 100 when gold, otherwise 85 by 70,
        // each scaled.
        touching = RecoveredRaidersCollision.overlaps(
            RecoveredRaidersCollision.Shape(
                0, robot.x, robot.y,
                if (robot.gold) 1.4f else 1f, 150f, 85f,
            ),
            RecoveredRaidersCollision.Shape(
                0, squid.x, squid.y,
                squid.scale, if (squid.gold) 120f else 85f, if (squid.gold) 100f else 70f,
            ),
        )
        // A rebound counts only on contact while the squid's vertical velocity is below the
        // robot's.
        lastRebound = touching && squid.vy < robot.vy
        // This is saved before rebound changes vy, so the recovered animation gets the incoming
        // velocity.
        val incomingSquidVelocity = squid.vy
        squid = RecoveredHoppingSquid.rebound(
            squid,
            RecoveredHoppingSquid.Bot(
                robot.x, robot.vx, robot.vy, 160f,
                if (robot.gold) 1.4f else 1f,
                1f,
                robot.gold,
                (animation?.robot?.get(5)?.speed ?: 0f) != 0f,
                (animation?.robot?.get(6)?.speed ?: 0f) != 0f,
                robot.highJumpCounter,
            ),
            touching,
        )
        // Recovering is cleared only by a counted rebound, not by mere contact.
        if (lastRebound) {
            animation?.rebound(robot)
            if (squid.recovering) {
                squid = squid.copy(recovering = false)
                animation?.recovered(incomingSquidVelocity)
            }
        }
        // With deferClocks set, the caller is expected to tick the animation itself.
        if (!deferClocks) animation?.tick()
        return lastRebound
    }
}
