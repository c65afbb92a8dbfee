/*
 * Builds collision shapes for the actor and for an obstacle or wall, then asks
 * RecoveredRaidersCollision whether they overlap. An obstacle or wall whose state is not 3 never
 * overlaps.
 */
package com.dalmefen.retrogames

object RecoveredMiningContacts {
    fun overlaps(actor: RecoveredMiningActor, obj: RecoveredMiningObjects.Obstacle): Boolean {
        if (obj.state != 3) return false
        val actorShape = actor.motion.let {
            // Only a rock (kind 0) met without gold uses the small actor shape raised by 2.5; with
            // gold, or for other kinds, the 85 shape is used.
            if (obj.kind == 0 && !actor.gold) {
                RecoveredRaidersCollision.Shape(1, it.x, it.y + 2.5f, 1f, 23.5f, 23.5f)
            } else {
                RecoveredRaidersCollision.Shape(1, it.x, it.y, 1f, 85f, 85f)
            }
        }
        val obstacle = if (obj.kind == 0) {
            // rockKind is clamped, so an out-of-range value takes scale entry 0 or 2.
            RecoveredRaidersCollision.Shape(
                1,
                obj.x,
                obj.y,
                RecoveredMiningObjectData.rockScales[obj.rockKind.coerceIn(0, 2)],
                75f,
                75f
            )
        } else {
            RecoveredRaidersCollision.Shape(0, obj.x - 2.5f, obj.y - 2.5f, 1f, 60f, 60f)
        }
        return RecoveredRaidersCollision.overlaps(actorShape, obstacle)
    }

    fun overlapsWall(actor: RecoveredMiningActor, wall: RecoveredMiningField.Wall): Boolean {
        if (wall.state != 3) return false
        // Walls always test against the small actor shape, whether or not gold is active.
        val actorShape = actor.motion.let {
            RecoveredRaidersCollision.Shape(
                1,
                it.x,
                it.y + 2.5f,
                1f,
                23.5f,
                23.5f
            )
        }
        val wallShape = RecoveredRaidersCollision.Shape(
            0,
            wall.x,
            wall.y,
            1f,
            40f,
            40f
        )
        return RecoveredRaidersCollision.overlaps(actorShape, wallShape)
    }
}
