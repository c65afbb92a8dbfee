/*
 * Draws the mining robot and mining obstacles through RaidersActor banks, first snapping each
 * position to the five-pixel grid. One robot path takes explicit animation clocks and a boosting
 * flag and builds a fixed set of five clips. The other builds its clips from a
 * RecoveredMiningActor's active order and clocks. textureNames collects the texture names of the
 * result panel, countdown, field, trail, robot and obstacle.
 */
package com.dalmefen.retrogames

import kotlin.math.floor

object MiningBotPresentation {
    /**
     * These are getters, so each use of robot or obstacle calls RaidersActor.bank again.
     */
    private val robot get() = RaidersActor.bank("Mining_Robot")
    private val obstacle get() = RaidersActor.bank("Mining_Obstacle")

    val textureNames = RecoveredRaidersResult.textureNames + OriginalRaidersCountdown.textureNames +
        MiningFieldPresentation.textureNames + "raiders-mining-trail" + robot.textureNames + obstacle.textureNames

    // Positions snap to five-pixel steps relative to the 1280x960 screen centre before drawing.
    internal fun render(p: Painter, width: Float, height: Float, nativeX: Float, nativeY: Float, animation: RecoveredMiningAnimation, boosting: Boolean) {
        // Flooring rounds toward negative values, e.g. nativeX 13 gives floor(653 / 5) = 130, so
        // 650 - 640 = 10, and nativeX -3 gives 127 * 5 - 640 = -5.
        val x = floor((nativeX + 640f) / 5f) * 5f - 640f
        val y = floor((nativeY + 480f) / 5f) * 5f - 480f
        // Damage and Muteki always get frames 30 and 120; boosting picks MoveLoop at the drill
        // frame, otherwise MoveLoopNoAccel at the coast frame.
        robot.render(p, width, height, x, y,
            RaidersActor.Clip("Damage", 30f),
            RaidersActor.Clip("Muteki", 120f),
            RaidersActor.Clip(if (boosting) "MoveLoop" else "MoveLoopNoAccel", (if (boosting) animation.drill else animation.coast).frame),
            RaidersActor.Clip("EffectLoop", animation.debris.frame),
            RaidersActor.Clip("TypeEffect", animation.effectType))
    }

    internal fun render(p: Painter, width: Float, height: Float, actor: RecoveredMiningActor) {
        val x = floor((actor.motion.x + 640f) / 5f) * 5f - 640f
        val y = floor((actor.motion.y + 480f) / 5f) * 5f - 480f
        val clips = robotClips(actor)
        robot.render(p, width, height, x, y, *clips)
    }

    internal fun robotClips(actor: RecoveredMiningActor): Array<RaidersActor.Clip> {
        val names = arrayOf("Damage", "Muteki", "Gold", "MoveLoop",
            "MoveLoopNoAccel", "GoldMoveLoop", "EffectLoop", "TypeEffect",
            "GoldEndLoop", "TypeDamageSide")
        // Each activeOrder entry indexes both names and clocks, so it must be below 10 and within
        // clocks; clips follow activeOrder's order.
        return actor.activeOrder.map { RaidersActor.Clip(names[it], actor.clocks[it].displayFrame) }.toTypedArray()
    }

    internal fun renderObject(p: Painter, width: Float, height: Float, obj: RecoveredMiningObjects.Obstacle) {
        if (!obj.visible) return
        val x = floor((obj.x + 640f) / 5f) * 5f - 640f
        val y = floor((obj.y + 480f) / 5f) * 5f - 480f
        // Kind 0 selects a rock frame starting at 2; other kinds map to frame kind - 1.
        val type = if (obj.kind == 0) obj.rockKind + 2f else obj.kind - 1f
        // For example, kind 0 with rockKind 1 gives Type frame 3, and kind 3 gives frame 2.
        obstacle.render(p, width, height, x, y,
            RaidersActor.Clip("Type", type),
            RaidersActor.Clip("CrashRock", obj.crash.displayFrame),
            RaidersActor.Clip("Loop", obj.loop.displayFrame))
    }
}
