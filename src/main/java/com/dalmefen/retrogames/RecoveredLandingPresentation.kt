/*
 * Draws the landing stage in a screen space a quarter of the native scale, where native space is
 * centred on the origin with y pointing up, so a native point (x, y) maps to ((640 + x) / 4, (480
 * - y) / 4). Texture names come from the embedded clip table, which maps frames to keyframed
 * textures; the Type clip serves as an index-to-texture lookup. Every drawing call passes
 * Painter.imageAffine an origin and two axis vectors. Rotated items move the origin back by half
 * the sum of those vectors so the image stays centred on its point. The object holds only
 * immutable values, so its calls may come in any order.
 */
package com.dalmefen.retrogames

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

object RecoveredLandingPresentation {
    // Clip name -> [length, [[start frame, texture], ...]]
    private val animations = Json.parseToJsonElement("""{"AnimationWingG":[23,[[0,"raiders-landing-stage-sakewings-s-g-00"],[8,"raiders-landing-stage-sakewings-s-g-01"],[16,"raiders-landing-stage-sakewings-s-g-02"]]],"AnimationWingR":[23,[[0,"raiders-landing-stage-sakewings-s-r-00"],[8,"raiders-landing-stage-sakewings-s-r-01"],[16,"raiders-landing-stage-sakewings-s-r-02"]]],"Rotate":[14,[[0,"raiders-landing-stage-jump-flower-00"]]],"Type":[37,[[0,"raiders-landing-stage-soltcoin-00"],[1,"raiders-landing-stage-jump-flower-00"],[2,"raiders-landing-stage-sakewings-s-r-00"],[3,"raiders-landing-stage-sakewings-s-r-01"],[4,"raiders-landing-stage-sakewings-s-r-02"],[5,"raiders-landing-stage-sakewings-s-g-00"],[6,"raiders-landing-stage-sakewings-s-g-01"],[7,"raiders-landing-stage-sakewings-s-g-02"],[8,"raiders-landing-stage-bg-landing-parts01"],[9,"raiders-landing-stage-bg-landing-parts02"],[10,"raiders-landing-stage-bg-landing-parts03"],[11,"raiders-landing-stage-bg-landing-parts04"],[12,"raiders-landing-stage-bg-landing-parts05"],[13,"raiders-landing-stage-bg-landing-parts06"],[14,"raiders-landing-stage-bg-landing-parts07"],[15,"raiders-landing-stage-bg-landing-parts08"],[16,"raiders-landing-stage-bg-landing-parts09"],[17,"raiders-landing-stage-bg-landing-parts10"],[18,"raiders-landing-stage-bg-landing-parts11"],[19,"raiders-landing-stage-bg-landing-parts12"],[20,"raiders-landing-stage-bg-landing-parts13"],[21,"raiders-landing-stage-bg-landing-parts14"],[22,"raiders-landing-stage-bg-landing-parts15"],[23,"raiders-landing-stage-bg-landing-parts16"],[24,"raiders-landing-stage-bg-landing-parts17"],[25,"raiders-landing-stage-bg-landing-parts18"],[26,"raiders-landing-stage-bg-landing-parts19"],[27,"raiders-landing-stage-bg-landing-parts20"],[28,"raiders-landing-stage-bg-landing-parts21"],[29,"raiders-landing-stage-bg-landing-parts22"],[30,"raiders-landing-stage-bg-landing-parts23"],[31,"raiders-landing-stage-bg-landing-parts24"],[32,"raiders-landing-stage-bg-landing-parts25"],[33,"raiders-landing-stage-bg-landing-parts26"],[34,"raiders-landing-stage-bg-landing-parts27"],[35,"raiders-landing-stage-bg-landing-parts28"],[36,"raiders-landing-stage-bg-landing-parts29"],[37,"raiders-landing-stage-bg-landing-parts30"]]],"Wind01":[36,[[0,"raiders-landing-stage-bg-landing-wind01-00"],[9,"raiders-landing-stage-bg-landing-wind01-01"],[18,"raiders-landing-stage-bg-landing-wind01-02"],[27,"raiders-landing-stage-bg-landing-wind01-03"]]],"Wind02":[36,[[0,"raiders-landing-stage-bg-landing-wind02-00"],[9,"raiders-landing-stage-bg-landing-wind02-01"],[18,"raiders-landing-stage-bg-landing-wind02-02"],[27,"raiders-landing-stage-bg-landing-wind02-03"]]],"Wind03":[36,[[0,"raiders-landing-stage-bg-landing-wind03-00"],[9,"raiders-landing-stage-bg-landing-wind03-01"],[18,"raiders-landing-stage-bg-landing-wind03-02"],[27,"raiders-landing-stage-bg-landing-wind03-03"]]],"Wind04":[36,[[0,"raiders-landing-stage-bg-landing-wind04-00"],[9,"raiders-landing-stage-bg-landing-wind04-01"],[18,"raiders-landing-stage-bg-landing-wind04-02"],[27,"raiders-landing-stage-bg-landing-wind04-03"]]],"Wind05":[36,[[0,"raiders-landing-stage-bg-landing-wind05-00"],[9,"raiders-landing-stage-bg-landing-wind05-01"],[18,"raiders-landing-stage-bg-landing-wind05-02"],[27,"raiders-landing-stage-bg-landing-wind05-03"]]],"Wind06":[36,[[0,"raiders-landing-stage-bg-landing-wind06-00"],[9,"raiders-landing-stage-bg-landing-wind06-01"],[18,"raiders-landing-stage-bg-landing-wind06-02"],[27,"raiders-landing-stage-bg-landing-wind06-03"]]],"Wind07":[36,[[0,"raiders-landing-stage-bg-landing-wind07-00"],[9,"raiders-landing-stage-bg-landing-wind07-01"],[18,"raiders-landing-stage-bg-landing-wind07-02"],[27,"raiders-landing-stage-bg-landing-wind07-03"]]]}""").jsonObject

    /**
     * Collects the texture named by every keyframe of every clip into one list and drops repeats,
     * since Type lists the wing textures again.
     */
    val textureNames = animations.values.flatMap { it.jsonArray[1].jsonArray.map { key -> key.jsonArray[1].jsonPrimitive.content } }.distinct()
    /**
     * These textures are drawn by name outside the clip table: the bot, both pad kinds, and three
     * frames each of the thruster flame and the goal marker, numbered 0 to 2 to match the indices
     * that goal and bot compute.
     */
    val sceneTextureNames = listOf("raiders-landing-bot", "raiders-landing-pad-launch", "raiders-landing-pad-goal") +
        (0..2).flatMap { listOf("raiders-landing-fire-$it", "raiders-landing-goal-$it") }

    fun pad(p: Painter, nativeX: Float, special: Boolean = false) {
        // The pad is 40 wide and 10 tall in screen units at fixed screen y 120, shifted left by 20
        // so it is centred on nativeX; the default launch x of -560 gives (640 - 560) / 4 - 20 =
        // 0, and the goal x of 560 gives 280.
        p.imageAffine(if (special) "raiders-landing-pad-goal" else "raiders-landing-pad-launch", (640f + nativeX) / 4 - 20, 120f, 40f, 0f, 0f, 10f, 1f)
    }

    fun pads(p: Painter, lastStage: Boolean = false, launchX: Float = -560f, goalX: Float = 560f) {
        pad(p, launchX)
        // Only the goal-side pad switches to the goal texture, and only on the last stage.
        pad(p, goalX, lastStage)
    }

    fun goal(p: Painter, frame: Float, nativeX: Float = 560f, nativeY: Float = 40f) {
        // The marker cycles every 64 frames: state 1 from 8 to under 24, state 2 from 24 to under
        // 32, and state 0 otherwise. Frame 90 gives f = 26 and so state 2, and a negative frame
        // gives a negative remainder and so state 0.
        val f = frame % 64
        val state = when {
            f in 8f..<24f -> 1
            f in 24f..<32f -> 2
            else -> 0
        }
        // Draws a 20-unit square centred on the native point; the default (560, 40) gives the
        // origin (290, 100).
        p.imageAffine("raiders-landing-goal-$state",
            (640f + nativeX) / 4 - 10,
            (480f - nativeY) / 4 - 10,
            20f, 0f, 0f, 20f, 1f)
    }

    fun bot(p: Painter, body: RecoveredLandingPhysics.Body, left: Boolean, right: Boolean, frame: Float) {
        // Converting to degrees and back cancels out, so angle is just -body.angle in radians; the
        // negation lets the screen rotation follow the body despite the flipped y axis.
        val degrees = body.angle * (180f / PI.toFloat())
        val angle = (-degrees) * PI.toFloat() / 180f
        val c = cos(angle)
        val s = sin(angle)
        // Draws a square texture rotated with the body, offset in the body's own frame
        fun pane(name: String, nativeX: Float, nativeY: Float, nativeSize: Float) {
            val size = nativeSize / 4f
            // Rotates the body-frame offset and flips y: with body angle t, c = cos t and s = -sin
            // t, so screen x gains (nx cos t - ny sin t) / 4 and screen y loses (nx sin t + ny cos
            // t) / 4.
            val x = (body.x + 640f) / 4f + c * nativeX / 4f + s * nativeY / 4f
            val y = (480f - body.y) / 4f + s * nativeX / 4f - c * nativeY / 4f
            val ux = c * size
            val uy = s * size
            val vx = -s * size
            val vy = c * size
            // Backing the origin off by half of both axes keeps the square centred on (x, y) at
            // any angle.
            p.imageAffine(name, x - (ux + vx) / 2f, y - (uy + vy) / 2f, ux, uy, vx, vy, 1f)
        }
        pane("raiders-landing-bot", 0f, 0f, 120f)
        // Picks the flame frame from a 5-frame cycle: remainders under 2 give 0, 2 to under 4 give
        // 1, and 4 or more give 2. Frame 13 gives 3 / 2 = 1.5, so fire-1 is drawn.
        val fire = ((frame % 5f) / 2f).toInt()
        // The right flag draws its flame at body-frame x -30 and the left flag at +30, both 60
        // native units below the centre.
        if (right) pane("raiders-landing-fire-$fire", -30f, -60f, 40f)
        if (left) pane("raiders-landing-fire-$fire", 30f, -60f, 40f)
    }

    // Latest keyframe starting at or before the frame, falling back to the first one
    fun texture(clip: String, frame: Float): String {
        // getValue throws for an unknown clip name. Keyframes are listed by ascending start, so
        // the last one at or before the frame is the current one: AnimationWingR at frame 10 picks
        // the start-8 key, -01, and a frame below 0 falls back to the first key.
        val keys = animations.getValue(clip).jsonArray[1].jsonArray
        return keys.lastOrNull { it.jsonArray[0].jsonPrimitive.float <= frame }?.jsonArray?.get(1)?.jsonPrimitive?.content
            ?: keys.first().jsonArray[1].jsonPrimitive.content
    }

    fun draw(p: Painter, part: RecoveredLandingMaps.Part, x: Float = part.x, y: Float = part.y, frame: Float, flipped: Boolean = part.reversed) {
        val texture = when (part.kind) {
            // Type is used as a lookup table rather than played, so style 3 gives key 10, which is
            // parts03.
            0 -> texture("Type", 7f + part.style)
            1, 2, 5 -> texture("AnimationWingR", frame % 23f)
            3 -> texture("Type", 0f)
            4 -> texture("AnimationWingG", frame % 23f)
            in 6..9 -> texture("Wind" + part.style.toString().padStart(2, '0'), frame % 36f)
            10 -> texture("Type", 1f)
            else -> error("Unknown original Landing part" + part.kind)
        }
        // Kinds 6 to 9 each get a fixed orientation. Kind 10 steps through four quarter turns
        // every 14 frames, holding 0 and 90 for four frames each and 180 and 270 for three each;
        // frame 25 gives phase 11 and so 270.
        val degrees = when (part.kind) {
            6 -> 270f
            7 -> 0f
            8 -> 90f
            9 -> 180f
            10 -> {
                val phase = frame % 14f
                when {
                    phase in 0f..<4f -> 0f
                    phase in 4f..<8f -> 90f
                    phase in 8f..<11f -> 180f
                    else -> 270f
                }
            }
            else -> 0f
        }
        // The angle is negated as for the bot, so with degrees 90 the width axis becomes (0,
        // -width), pointing toward decreasing screen y, which is increasing native y.
        val angle = -degrees * PI.toFloat() / 180f
        val c = cos(angle); val s = sin(angle)
        // Winged kinds draw as a fixed 30-unit square whatever the part's size; every other kind
        // scales its native width and height by a quarter.
        val width = if (part.kind in 1..2 || part.kind in 4..5) 30f else part.width / 4f
        val height = if (part.kind in 1..2 || part.kind in 4..5) 30f else part.height / 4f
        // Mirroring negates only the width axis and applies only to winged kinds, so a flipped
        // wing faces the other way while staying centred.
        val mirror = if ((part.kind in 1..2 || part.kind in 4..5) && flipped) -1f else 1f
        val ux = c * width * mirror
        val uy = s * width * mirror
        val vx = -s * height
        val vy = c * height
        // Centres the part as bot does: the origin is the part's screen point minus half of both
        // axes, which still holds when mirror flips the width axis.
        p.imageAffine(texture, (x + 640f) / 4f - (ux + vx) / 2f,
            (480f - y) / 4f - (uy + vy) / 2f, ux, uy, vx, vy, 1f)
    }
}
