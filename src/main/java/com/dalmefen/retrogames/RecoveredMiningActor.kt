/*
 * Keeps a mining actor's ten animation clocks in step with its motion state. advance runs the
 * motion update, ages the gold and damage timers and retunes clocks from the new vertical speed,
 * while contact and wallContact start damage or gold sequences. Clocks change only through stop,
 * play, speed and frame, and each of these also moves the clock's index to the end of activeOrder.
 * tickClocks steps every clock separately, and the flags it sets are read by the next advance.
 */
package com.dalmefen.retrogames

class RecoveredMiningActor {
    /**
     * A playhead that tick moves by speed; displayFrame holds the position from before the latest
     * tick, so it lags by one tick unless frame was assigned directly.
     */
    class Clock(
        val duration: Int,
        val loops: Boolean
    ) {
        private var position = 0f
        var displayFrame = 0f
            private set
        var speed = 0f
        /**
         * Set by tick to 1 when a non-looping clock reaches duration on a forward step, or to 4
         * for a looping one; cleared at the start of every tick and by every actor clock change.
         */
        var flags = 0

        var frame: Float
            get() = position
            set(value) {
                position = value
                displayFrame = value
            }

        fun tick() {
            displayFrame = position
            flags = 0
            // A stopped clock keeps its position and reports no flags.
            if (speed == 0f) return
            val originalSpeed = speed
            val step = RecoveredRaidersMath.animationStep(
                position,
                originalSpeed,
                1f,
                duration,
                if (loops) 1 else 0
            )
            // Uses the speed from before the step, because animationStep may change speed, and
            // only a positive speed can raise a flag.
            if (originalSpeed > 0f && RecoveredRaidersMath.fused(originalSpeed, 1f, position) >= duration) {
                flags = if (loops) 4 else 1
            }
            position = step.frame
            speed = step.speed
        }
    }

    /**
     * Index 0 runs on each hit and hands over to 1 when it finishes; 5 and 6 start with gold; 3 or
     * 4 follow boosting; 7 and 9 are only posed; 8 paces the end of gold.
     */
    val clocks = listOf(
        Clock(30, false),
        Clock(120, false),
        Clock(1, false),
        Clock(15, true),
        Clock(15, true),
        Clock(19, true),
        Clock(15, true),
        Clock(2, false),
        Clock(15, false),
        Clock(1, false)
    )

    /**
     * Holds each clock index at most once, ordered from least to most recently changed.
     */
    val activeOrder = mutableListOf<Int>()
    var motion = RecoveredMiningMotion.State()
        private set
    var invulnerabilityDelay = -1
        private set
    var gold = false
        private set
    var goldAge = -1
        private set
    var goldDelay = -1
        private set
    var goldEnded = false
        private set

    init {
        // Clock 9 is not touched here; 8, 0 and 1 start parked on their last frame.
        for (index in listOf(8, 2, 0, 1, 5, 3, 4, 6, 7)) {
            stop(index, index in listOf(8, 0, 1))
        }
    }

    /**
     * False while either damage clock runs and for the 20-advance cooldown that follows clock 1
     * finishing.
     */
    val canTakeDamage: Boolean
        get() = clocks[0].speed == 0f && clocks[1].speed == 0f &&
            invulnerabilityDelay < 0 && goldDelay < 0

    private fun activate(index: Int) {
        activeOrder.remove(index)
        activeOrder.add(index)
    }

    private fun stop(index: Int, finished: Boolean = false) {
        val clock = clocks[index]
        clock.frame = if (finished) clock.duration.toFloat() else 0f
        clock.speed = 0f
        clock.flags = 0
        activate(index)
    }

    private fun play(index: Int, speed: Float = 1f) {
        val clock = clocks[index]
        clock.frame = 0f
        clock.speed = speed
        clock.flags = 0
        activate(index)
    }

    private fun speed(index: Int, speed: Float) {
        val clock = clocks[index]
        clock.speed = speed
        clock.flags = 0
        activate(index)
    }

    private fun frame(index: Int, value: Float) {
        val clock = clocks[index]
        clock.frame = value
        clock.speed = 0f
        clock.flags = 0
        activate(index)
    }

    fun advance(axis: Float, heldMask: Int) {
        motion = RecoveredMiningMotion.update(
            motion.copy(gold = gold, damageAnimation = clocks[0].speed != 0f),
            axis,
            heldMask
        )
        goldEnded = false
        if (goldAge >= 0) {
            // Gold ends only on an advance where goldAge is above 480 and clock 8 flagged a
            // completion on the last tick, e.g. goldAge 481 with clock 8 just finished.
            goldAge++
            if (480 < goldAge && clocks[8].flags and 1 != 0) {
                gold = false
                goldEnded = true
                goldAge = -1
                goldDelay = 0
                stop(2)
                stop(8, true)
                stop(5)
                play(if (motion.boosting) 3 else 4)
            } else {
                // From goldAge 361 a stopped clock 8 is restarted, and while gold holds each
                // completion restarts it, so the first completion after 480 ends gold.
                if (360 < goldAge && clocks[8].speed == 0f) play(8)
                if (gold && clocks[8].flags and 1 != 0) play(8)
            }
        }

        if (goldDelay >= 0 && ++goldDelay > 0) goldDelay = -1
        if (invulnerabilityDelay >= 0 &&
            ++invulnerabilityDelay > 20
        ) {
            invulnerabilityDelay = -1
        }

        if (clocks[0].flags and 1 != 0) play(1)
        // Set after the increment above, so the delay counts 1 to 21 over the next 21 advances and
        // is cleared when it reaches 21.
        if (clocks[1].flags and 1 != 0) invulnerabilityDelay = 0
        if (clocks[5].speed == 0f) {
            // A negative vy gives 0 and vy 13.5 gives 1.8; skipped while clock 5 plays so gold's
            // clocks keep their own speeds.
            val side = (if (0f <= motion.vy) motion.vy / 13.5f else 0f) * 1.8f
            speed(if (motion.boosting) 3 else 4, side)
            speed(6, side)
        }
        // Clock 7 is posed, never played: frame 0 during damage, 2 when boosting, 1 otherwise.
        frame(7, if (clocks[0].speed == 0f) {
            if (motion.boosting) 2f else 1f
        } else {
            0f
        })
        // Refreshed because the clock changes above can alter damageAnimation.
        motion = motion.copy(gold = gold, damageAnimation = clocks[0].speed != 0f)
    }

    /**
     * Successful kind 2 grants gold; other successful kinds only refresh the motion flags; a
     * failure starts damage, sets vx to 0 and vy to 1, and poses clock 9 at 1 when the actor is
     * left of obstacleX.
     */
    fun contact(kind: Int, obstacleX: Float, successful: Boolean) {
        if (successful) {
            if (kind == 2) {
                gold = true
                goldEnded = false
                goldAge = 0
                invulnerabilityDelay = -1
                // Gold picked up while clock 5 still plays only resets goldAge and leaves the
                // clocks alone.
                if (clocks[5].speed == 0f) {
                    stop(0, true)
                    stop(1, true)
                    stop(8, true)
                    stop(2, true)
                    stop(3)
                    stop(4)
                    play(5)
                    play(6, 1.2666667f)
                }
            }
        } else {
            play(0)
            motion = motion.copy(
                vx = 0f,
                vy = 1f
            )
            frame(9, if (motion.x < obstacleX) 1f else 0f)
        }
        motion = motion.copy(gold = gold, damageAnimation = clocks[0].speed != 0f)
    }

    fun translate(x: Float, y: Float) {
        motion = motion.copy(x = motion.x + x, y = motion.y + y)
    }

    /**
     * Flags raised here stay visible until the next tick or clock change, so advance must run
     * between two calls to see them.
     */
    fun tickClocks() {
        clocks.forEach { it.tick() }
    }

    fun wallContact(wallX: Float) {
        play(0)
        motion = RecoveredMiningMotion.reboundFromWall(motion)
        // Frame 0 when the actor is at or right of wallX and 1 otherwise, the same sense as in
        // contact.
        frame(9, if (wallX <= motion.x) 0f else 1f)
    }

    fun constrain(depth: Float) {
        motion = RecoveredMiningRoute.constrain(motion, depth)
    }

    fun positionVertically() {
        motion = RecoveredMiningMotion.positionVertically(
            motion,
            clocks[0].speed != 0f
        )
    }
}
