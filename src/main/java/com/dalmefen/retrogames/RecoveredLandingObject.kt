/*
 * Holds the moving state of one object placed from a landing map part, starting either at the
 * part's own position or from a saved State. Each frame, update moves the object according to
 * part.kind. Kinds 1 and 2 slide back and forth, and kind 4 chases an active player or drifts back
 * home. The rect property gives the object's current box for the physics checks. snapshot packs
 * every mutable field into a State, and passing that State to the primary constructor rebuilds the
 * same object.
 */
package com.dalmefen.retrogames

/** Mutable runtime state of one landing map object and its pickup. */
class RecoveredLandingObject(val part: RecoveredLandingMaps.Part, initial: State) {
    var x = initial.x; private set
    var y = initial.y; private set
    private var vx = initial.vx
    private var vy = initial.vy
    private var offset = initial.offset
    var reversed = initial.reversed; private set
    var visible = true
    val pickup = RecoveredLandingPickups.State()
    private var displayReversed = initial.flipped

    /**
     * A fresh object sits at its map position at rest with zero offset, and both reversed and the
     * display flag are taken from part.reversed.
     */
    constructor(part: RecoveredLandingMaps.Part) : this(part, State(part.x, part.y, 0f, 0f, 0f, part.reversed, part.reversed))

    val rect get() = RecoveredLandingPhysics.Rect(x, y, part.width, part.height)
    val flipped get() = displayReversed

    fun snapshot() = State(x, y, vx, vy, offset, reversed, displayReversed)

    fun update(player: RecoveredLandingPhysics.Body, playerActive: Boolean) {
        when (part.kind) {
            // Kind 1 oscillates horizontally, kind 2 vertically, around the map position.
            1, 2 -> {
                // With a zero range the object never moves, and kind 1 does not refresh its
                // display direction either.
                if (part.range == 0) return
                if (part.kind == 1) displayReversed = reversed
                offset += if (reversed) 1.3f else -1.3f
                val limit = part.range * 40f * 0.5f
                when {
                    // An overshoot is folded back inside the limit and the direction flips. For
                    // example, range 2 gives a limit of 40, so an offset of 40.5 becomes 39.5 and
                    // the next step subtracts 1.3.
                    offset > limit -> { offset = limit - (offset - limit); reversed = false }
                    offset < -limit -> { offset = -limit - (offset + limit); reversed = true }
                }
                if (part.kind == 1) { x = part.x + offset; y = part.y }
                else { x = part.x; y = part.y + offset }
            }
            // Follows the active player, otherwise drifts back to its map position.
            4 -> {
                // The object chases only while the player is active and within ±480 on x;
                // otherwise the else branch takes it home.
                if (playerActive && player.x < 480f && player.x > -480f) {
                    val dx = player.x - x; val dy = player.y - y
                    val length = kotlin.math.sqrt(RecoveredRaidersMath.fused(dx, dx, dy * dy)); val inv = if (length <= 9.094947E-14f) 0f else 1f / length
                    val ndx = dx * inv; val ndy = dy * inv
                    val inside = kotlin.math.abs(x) < 640f && kotlin.math.abs(y) < 480f
                    // Inside the 640 by 480 box, steering adds 0.09 of the unit direction to the
                    // old velocity each frame; outside it, the velocity is replaced by half the
                    // unit direction.
                    val nextX = if (inside) ndx * 0.09f + vx else ndx * 0.5f
                    val nextY = if (inside) ndy * 0.09f + vy else ndy * 0.5f
                    vx = nextX.coerceIn(-3f, 3f); vy = nextY.coerceIn(-3f, 3f)
                    // Position moves by half the unclamped step and is kept in the box, while only
                    // the stored velocity is clamped to ±3.
                    x = (x + nextX * 0.5f).coerceIn(-640f, 640f); y = (y + nextY * 0.5f).coerceIn(-480f, 480f)
                    displayReversed = player.x > x
                } else {
                    val dx = part.x - x; val dy = part.y - y
                    val length = kotlin.math.sqrt(RecoveredRaidersMath.fused(dx, dx, dy * dy))
                    // Once the object is within 0.75 of its map position it snaps there; otherwise
                    // it steps along the unit direction toward it.
                    if (length > 0.75f) { val inv = 1f / length; x = RecoveredRaidersMath.fused(dx * inv, 0.75f, x); y = RecoveredRaidersMath.fused(dy * inv, 0.75f, y) } else { x = part.x; y = part.y }
                    vx = 0f; vy = 0f
                    displayReversed = part.x > x
                }
            }
            5 -> error("Unrecovered Landing kind5 movement")
            else -> Unit
        }
    }

    /**
     * This captures every mutable field; flipped holds the display direction.
     */
    data class State(val x: Float, val y: Float, val vx: Float, val vy: Float, val offset: Float, val reversed: Boolean, val flipped: Boolean)
}
