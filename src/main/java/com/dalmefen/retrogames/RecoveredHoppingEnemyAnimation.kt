/*
 * Drives indexed clocks built from the duration and loop tables in RecoveredHoppingData, plus a
 * draw order where the most recently commanded clip comes last. Every change goes through command,
 * which sets the frame and speed, writes flags 2048 and moves the index to the end of order.
 * clips() reports each name and frame in that order. spawn rewinds the movement clips, then sets
 * the facing, step, gold and step-frame clips. contact turns step and attack events into changes
 * to the death, drop, hop, gold and attack clips.
 */
package com.dalmefen.retrogames

internal class RecoveredHoppingEnemyAnimation {

    val clocks: List<RecoveredHoppingAnimation.Clock> =
        RecoveredHoppingData.enemyDurations.mapIndexed { index, duration ->
            RecoveredHoppingAnimation.Clock(duration, RecoveredHoppingData.enemyLoops[index])
        }
    /**
     * command keeps each index in this list at most once, and clips() returns only the listed
     * indices.
     */
    val order = mutableListOf<Int>()

    private fun command(
        index: Int, startFrame: Float, speed: Float, forceLoop: Boolean = false
    ) {
        val clock = clocks[index]
        clock.frame = startFrame
        clock.speed = speed
        clock.flags = 2048
        // With forceLoop, the clock's loop setting is copied into loopByte; otherwise loopByte is
        // left unchanged.
        if (forceLoop) clock.loopByte = if (clock.loops) 1 else 0
        order.remove(index)
        order.add(index)
    }

    private fun stop(index: Int) = command(index, 0f, 0f)
    private fun play(index: Int) = command(index, 0f, 1f, forceLoop = true)

    /**
     * Hop and drop are rewound to their final frame and the others to frame 0, all with speed 0;
     * the facing and step-frame clips are not touched.
     */
    fun reset() {
        listOf(
            BOT_ATTACK_CLIP, HOP_CLIP, DROP_CLIP, BOT_DEATH_CLIP,
            SQUID_DEATH_CLIP, BOT_STEP_CLIP, SQUID_STEP_CLIP, SQUID_GOLD_CLIP
        ).forEach { index ->
            command(
                index,
                if (index == HOP_CLIP || index == DROP_CLIP) {
                    clocks[index].duration.toFloat()
                } else 0f,
                0f
            )
        }
    }

    fun spawn(type: Int, vx: Float, gold: Boolean) {
        reset()
        // Speed 0 holds the frame as a fixed pose: frame 1 for leftward speed, 0 otherwise.
        command(FACING_CLIP, if (vx < 0f) 1f else 0f, 0f)
        play(if (type == 26) SQUID_STEP_CLIP else BOT_STEP_CLIP)
        command(SQUID_GOLD_CLIP, if (gold) 1f else 0f, 0f)
        // The step frame depends on type: 23 gives 1, 26 gives 3, 30 gives 2, and any other type
        // gives 0.
        command(
            STEP_FRAME_CLIP, when (type) {
                23 -> 1f
                26 -> 3f
                30 -> 2f
                else -> 0f
            }, 0f
        )
    }

    fun resumeMove(type: Int) =
        play(if (type == 26) SQUID_STEP_CLIP else BOT_STEP_CLIP)

    fun tick() = clocks.forEach(RecoveredHoppingAnimation.Clock::tick)

    fun clips(): Array<RaidersActor.Clip> = order.map { index ->
        RaidersActor.Clip(
            RecoveredHoppingData.enemyClipNames[index],
            clocks[index].frame
        )
    }.toTypedArray()

    fun contact(event: RecoveredHoppingEnemyContacts.Event) {
        when (event.kind) {
            // Both step clips are stopped. If the drop clip is idle, the death clip plays from
            // frame 0; otherwise the drop is stopped and the death clip starts at frame 4 for type
            // 26 or at frame 12 for other types.
            RecoveredHoppingEnemyContacts.EventKind.BOT_STEP -> {
                stop(BOT_STEP_CLIP)
                stop(SQUID_STEP_CLIP)
                val clip = if (event.type == 26) {
                    SQUID_DEATH_CLIP
                } else BOT_DEATH_CLIP

                if (clocks[DROP_CLIP].speed == 0f) {
                    play(clip)
                } else {
                    stop(DROP_CLIP)
                    command(
                        clip,
                        if (event.type == 26) 4f
                        else 12f,
                        1f
                    )
                }
            }
            RecoveredHoppingEnemyContacts.EventKind.SQUID_STEP -> {
                // Needs life left: at altitude 0 stepping stops and the drop plays, otherwise the
                // hop plays. The gold clip is stopped even when life is 0.
                if (event.life > 0) {
                    if (event.altitude == 0) {
                        stop(BOT_STEP_CLIP)
                        stop(SQUID_STEP_CLIP)
                        play(DROP_CLIP)
                    } else play(HOP_CLIP)
                }
                if (event.gold) stop(SQUID_GOLD_CLIP)
            }
            RecoveredHoppingEnemyContacts.EventKind.ATTACK -> {
                // Example with duration 20: new and old speed both positive gives frame 20; new
                // positive and old not gives 0.25·20−1 = 4; only the old positive gives 0; neither
                // gives 5. The clip runs backwards when the new speed is positive.
                val rawFrame = clocks[BOT_ATTACK_CLIP].duration.toFloat()
                var frame = when {
                    event.newVx > 0 ->
                        if (event.oldVx > 0) rawFrame else 0.25f * rawFrame - 1f
                    event.oldVx > 0 -> 0f
                    else -> rawFrame / 4f
                }
                command(BOT_ATTACK_CLIP, frame, if (event.newVx > 0) -1f else 1f)
            }
            else -> Unit
        }
    }

    companion object {
        const val FACING_CLIP = 0
        const val STEP_FRAME_CLIP = 1
        const val BOT_STEP_CLIP = 2
        const val SQUID_STEP_CLIP = 3
        const val HOP_CLIP = 4
        const val DROP_CLIP = 5
        const val BOT_DEATH_CLIP = 6
        const val SQUID_DEATH_CLIP = 7
        const val BOT_ATTACK_CLIP = 8
        const val SQUID_GOLD_CLIP = 9
    }
}
