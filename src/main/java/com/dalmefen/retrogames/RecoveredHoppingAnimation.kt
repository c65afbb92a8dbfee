/*
 * Drives the hopping robot and squid sprites by keeping one frame clock per clip and choosing
 * which clips play, stop or hold a fixed frame from each character's mode and motion state. All
 * clip changes go through one private command helper. It sets a clock's frame and speed, resets
 * its flags, and moves the clip to the end of that character's draw-order list. Each game tick the
 * before-hooks are called to read last tick's end-of-clip flags, advance mode timers and start or
 * stop clips. Then tick advances every clock, and the clip arrays list clip names and frames in
 * the current order.
 */
package com.dalmefen.retrogames

class RecoveredHoppingAnimation {
    /**
     * One clip's playhead; speed is frames per tick, negative plays backwards, and zero holds the
     * current frame.
     */
    class Clock(val duration: Int, val loops: Boolean) {
        private var position = 0f
        /**
         * Setting the frame also sets displayFrame, so a commanded frame is visible without
         * waiting for a tick.
         */
        var frame: Float
            get() = position
            set(value) {
                position = value
                displayFrame = value
            }
        var speed = 0f
        var loopByte = 0
        var flags = 0x800
        var displayFrame = 0f
            private set

        /**
         * displayFrame takes the frame as it was before this step, so between ticks it trails
         * frame by one step.
         */
        fun tick() {
            displayFrame = frame
            // The low four bits only report end-of-clip events of the current tick
            flags = flags and 15.inv()
            if (speed == 0f) return
            val next = RecoveredRaidersMath.fused(speed, 1f, frame)
            // End events depend on loopByte: a non-looping clip (0) sets bit 1 at either end, loop
            // modes 1 and 2 set bit 4 at the far end or bit 8 at the start, and other values set
            // nothing.
            if (speed > 0 && next >= duration) flags = flags or when (loopByte) { 0 -> 1; 1, 2 -> 4; else -> 0 }
            if (speed < 0 && next <= 0) flags = flags or when (loopByte) { 0 -> 1; 1, 2 -> 8; else -> 0 }
            val result = RecoveredRaidersMath.animationStep(frame, speed, 1f, duration, loopByte)
            position = result.frame
            speed = result.speed
        }
    }

    private val robotOrderList = mutableListOf<Int>()
    private val squidOrderList = mutableListOf<Int>()
    private val sounds = mutableListOf<String>()
    val robotOrder: List<Int> = robotOrderList
    val squidOrder: List<Int> = squidOrderList
    fun drainSounds(): List<String> = sounds.toList().also { sounds.clear() }
    val robot = RecoveredHoppingData.robotDurations.mapIndexed { i, d -> Clock(d, RecoveredHoppingData.robotLoops[i]) }
    val squid = RecoveredHoppingData.squidDurations.mapIndexed { i, d -> Clock(d, RecoveredHoppingData.squidLoops[i]) }

    var squidMode = 0
        private set
    var robotMode = 0
        private set
    var squidGoldAge = 0
        private set
    var robotGoldAge = 0
        private set
    var squidGoldDelay = 0
        private set
    var robotGoldDelay = 0
        private set
    /**
     * Moving i to the end of the order list makes the most recently commanded clip come last in
     * robotClips and squidClips. A non-zero speed also refreshes loopByte from the clock's loops
     * setting.
     */
    private fun command(clocks: List<Clock>, order: MutableList<Int>, i: Int, frame: Float, speed: Float) {
        clocks[i].frame = frame
        clocks[i].speed = speed
        clocks[i].flags = 0x800
        order.remove(i); order.add(i)
        if (speed != 0f) clocks[i].loopByte = if (clocks[i].loops) 1 else 0
    }
    private fun stopRobot(i: Int, end: Boolean = false) = command(robot, robotOrderList, i, if (end) robot[i].duration.toFloat() else 0f, 0f)
    private fun playRobot(i: Int, speed: Float = 1f) = command(robot, robotOrderList, i, if (speed < 0) robot[i].duration.toFloat() else 0f, speed)
    private fun stopSquid(i: Int, end: Boolean = false) = command(squid, squidOrderList, i, if (end) squid[i].duration.toFloat() else 0f, 0f)
    var robotGoldEnded = false
        private set
    fun beginRobotFrame() { robotGoldEnded = false }
    private fun frameSquid(i: Int, frame: Float) = command(squid, squidOrderList, i, frame, 0f)
    /**
     * Rests the squid clips, with clip 0 held at its end and clip 5 on frame 1 when rising or
     * still (vy <= 0), otherwise frame 0.
     */
    private fun resetSquid(vy: Float = 0f) {
        listOf(0,1,2,4,6,3).forEach { stopSquid(it, it == 0) }
        frameSquid(5, if (vy <= 0f) 1f else 0f)
    }

    init { stopRobot(0, true); stopRobot(1); stopRobot(3); stopRobot(2); listOf(9,0,1,3,2,7,6,5,4,8).forEach { stopRobot(it, it in listOf(0,6,8)) }; resetSquid(); listOf(6,0,1,2,4,3).forEach { stopSquid(it, it == 0) }; frameSquid(5, 1f) }

    /**
     * Mode 1 plays robot clip 0 and queues its sound, mode 2 starts the gold timer with clip 2
     * held on frame 1, and mode 3 starts the cooldown and raises robotGoldEnded until
     * beginRobotFrame clears it.
     */
    fun robotState(mode: Int) {
        robotMode = mode; stopRobot(0, true); stopRobot(1); stopRobot(3); stopRobot(2)
        when (mode) {
            1 -> { stopRobot(7); stopRobot(4); stopRobot(6); playRobot(0); sounds.add("anim_L_Robot_00-Damage_play") }
            2 -> { robotGoldAge = 0; command(robot, robotOrderList, 2, 1f, 0f) }
            3 -> { robotGoldDelay = 0; robotGoldEnded = true }
        }
    }

    fun squidState(mode: Int, vy: Float, freshGold: Boolean = false) {
        squidMode = mode; resetSquid(vy)
        when (mode) {
            1 -> { command(squid, squidOrderList, 0, 0f, 1f); sounds.add("anim_L_Ika_00-Damage_play") }
            2 -> { command(squid, squidOrderList, 2, 0f, 1f); sounds.add("anim_L_Ika_00-FallRecovery_play") }
            3 -> { if (freshGold) squidGoldAge = 0; frameSquid(3, 1f); command(squid, squidOrderList, 6, 0f, 1f) }
            4 -> squidGoldDelay = 0
        }
    }

    /**
     * If robot clip 0 is still playing, the jump clip is cancelled at once and clip 9 is frozen on
     * its current frame.
     */
    fun jump() { stopRobot(7); stopRobot(6); stopRobot(5); playRobot(4); if (robot[0].speed != 0f) { stopRobot(4); command(robot, robotOrderList, 9, robot[9].frame, 0f) } }

    /**
     * The grounded test uses a 1.4 body scale while gold. In the air, clip 5 starts only when
     * rising and still at frame 0. On the ground, clip 6 must finish before walking drives clip 7.
     */
    fun beforeRobotIntegration(s: RecoveredHoppingRobot.State): RecoveredHoppingRobot.State {
        val grounded = RecoveredHoppingBounds.grounded(RecoveredHoppingBounds.Body(s.x, s.y, s.vx, s.vy, if (s.gold) 1.4f else 1f))
        if (robot[0].speed == 0f && !grounded) {
            if (robot[5].frame == 0f && s.vy < 0) playRobot(5)
        } else if (robot[0].speed == 0f && robot[4].speed == 0f) {
            if (robot[6].frame == 0f) playRobot(6)
            if (robot[6].speed == 0f) {
                if (s.vx != 0f) {
                    val maximum = if (s.gold) 15f else 11.5f
                    // Walk speed is the share of top speed, at least 0.5. For example vx = 5.75,
                    // not gold: 5.75 / 11.5 = 0.5, so speed is -0.5, because moving right plays
                    // the clip in reverse.
                    val magnitude = maxOf(0.5f, kotlin.math.abs(s.vx) / maximum)
                    val speed = if (s.vx < 0) magnitude else -magnitude
                    if (robot[7].speed == 0f) playRobot(7, speed) else command(robot, robotOrderList, 7, robot[7].frame, speed)
                } else if (robot[8].speed == 0f) {
                    stopRobot(7); stopRobot(4)
                }
            }
        }
        if (robot[0].flags and 1 != 0) { stopRobot(9); playRobot(1) }
        if (robot[1].flags and 1 != 0) robotState(0)
        // In gold mode, clip 3 starts after 420 ticks and the robot leaves gold after 600. Mode 3
        // then returns to mode 0 after 90 more ticks.
        if (robotMode == 2) { robotGoldAge += 1; if (robot[3].speed == 0f && robotGoldAge > 420) playRobot(3); if (robotGoldAge > 600) robotState(3) }
        if (robotMode == 3) { robotGoldDelay += 1; if (robotGoldDelay > 90) robotState(0) }
        return s.copy(gold = robotMode == 2)
    }

    fun beforeSquidMove(s: RecoveredHoppingSquid.State): RecoveredHoppingSquid.State {
        if (squidMode == 3) {
            squidGoldAge += 1
            if (squid[4].speed != 0f) {
                // While clip 4 plays, clip 6 runs during the first half of clip 4's duration and
                // pauses during the second half.
                if (squid[4].frame <= squid[4].duration / 2f) { if (squid[6].speed == 0f) command(squid, squidOrderList, 6, squid[6].frame, 1f) }
                else if (squid[6].speed != 0f) command(squid, squidOrderList, 6, squid[6].frame, 0f)
            }
            if (squid[4].speed == 0f && squidGoldAge > 420) command(squid, squidOrderList, 4, 0f, 1f)
            if (squidGoldAge > 600) { squidGoldAge = 0; squidState(4, s.vy) }
        }
        if (squidMode == 4) { squidGoldDelay += 1; if (squidGoldDelay > 90) squidState(0, s.vy) }
        return s.copy(gold = squidMode == 3)
    }

    fun beforeSquidGravity(s: RecoveredHoppingSquid.State) {
        // These flags come from the previous tick. The end of clip 0 starts clip 1, and the end of
        // clip 1 returns the squid to mode 0.
        if (squid[0].flags and 1 != 0) command(squid, squidOrderList, 1, 0f, 1f)
        if (squid[1].flags and 1 != 0) squidState(0, s.vy)
        if (squid[0].speed == 0f) frameSquid(5, if (s.vy <= 0f) 1f else 0f)
    }

    fun rebound(bot: RecoveredHoppingRobot.State) {
        val grounded = RecoveredHoppingBounds.grounded(RecoveredHoppingBounds.Body(bot.x, bot.y, bot.vx, bot.vy, if (bot.gold) 1.4f else 1f))
        if (grounded && robot[4].speed == 0f && robot[6].speed == 0f && robot[0].speed == 0f) playRobot(8)
    }

    fun fall() { squidGoldAge = 0; squidState(2, 0f) }
    fun recovered(vy: Float) { squidState(0, vy) }
    fun damageFacing(frame: Float) = command(robot, robotOrderList, 9, frame, 0f)
    fun tick() { (robot + squid).forEach(Clock::tick) }
    fun robotClips(): Array<RaidersActor.Clip> = robotOrder.map { RaidersActor.Clip(RecoveredHoppingData.robotClipNames[it], robot[it].frame) }.toTypedArray()
    fun squidClips(): Array<RaidersActor.Clip> = squidOrder.map { RaidersActor.Clip(RecoveredHoppingData.squidClipNames[it], squid[it].frame) }.toTypedArray()
}
