package com.dalmefen.retrogames

internal object OriginalJumpMotion {

    data class Entity(
        val x: Float,
        val y: Float,
        val speed: Float,
        val offset: Float,
    )

    /** Advances a belt offset by speed, wrapping it back into the 0..tile range. */
    fun conveyor(offset: Float, speed: Float, tile: Float = 16f): Float {
        var next = offset + speed
        /**
         * Wrapping adds or subtracts one tile only once, so speed must stay within one tile. With
         * tile 16, offset 15 and speed 3 give 18, then 2; offset 1 and speed -3 give 14. A result
         * of exactly tile is kept, so the range is 0..tile inclusive.
         */
        if (next > tile) next -= tile
        if (next < 0f) next += tile
        return next
    }

    /** Advance a map occupant by one game step. */
    fun world(
        type: Int,
        x: Float,
        y: Float,
        speed: Float,
        left: Float,
        right: Float,
        offset: Float,
        tile: Float = 16f,
        hazardRise: Float = 3f,
        frozen: Boolean = false,
    ): Entity {
        // Frozen returns every input unchanged, including the belt offset, whatever the type.
        if (frozen) return Entity(x, y, speed, offset)
        return when (type) {
            // type 2: reverse at the bounds, then move.
            2 -> {
                // The returned speed is the signed step, so a reversal carries into the next call.
                // The bounds test includes both ends.
                val deltaX = if (x <= left || x >= right) -speed else speed
                Entity(x + deltaX, y, deltaX, offset)
            }
            // type 4: rises by hazardRise each step.
            4 -> Entity(x, y + hazardRise, speed, offset)
            // type 1: belt. Only its offset advances.
            1 -> Entity(x, y, speed, conveyor(offset, speed, tile))
            else -> Entity(x, y, speed, offset)
        }
    }

    /** Per-axis overlap test between the player body and a pickup. */
    fun pickup(
        x: Float,
        y: Float,
        charging: Boolean,
        pickupX: Float,
        pickupY: Float,
        halfBody: Float = 24f,
        halfPickup: Float = 16f,
        tile: Float = 16f,
    ): Boolean {
        // Charging halves the vertical reach and moves the body centre halfBody/2 toward smaller
        // y.
        val centerY = if (charging) y - halfBody * 0.5f else y
        // Reach is trimmed by tile/8: with defaults, 22 across and 22 or 10 down. The strict
        // comparisons mean edges that only touch do not collect.
        val reachX = halfBody - tile * 0.125f
        val reachY = (if (charging) halfBody * 0.5f else halfBody) - tile * 0.125f
        return x + reachX > pickupX - halfPickup &&
            x - reachX < pickupX + halfPickup &&
            centerY + reachY > pickupY - halfPickup &&
            centerY - reachY < pickupY + halfPickup
    }

    /** Eases the camera toward the player's target, never past it. */
    fun camera(playerY: Float, center: Float, offset: Float = 180f): Float {
        val target = playerY + offset
        // Moves 4% of the gap per call toward a larger target: center 0 and target 100 give 4. A
        // smaller target is taken at once through minOf.
        return minOf(((target - center) * 0.04f.toDouble() + center).toFloat(), target)
    }

    /** Wraps x horizontally across width. */
    fun wrap(x: Float, width: Float): Float = when {
        // Shifts by one width once, so x must lie within one width of 0..width. x equal to width
        // is kept.
        x < 0f -> x + width
        x > width -> x - width
        else -> x
    }
}
