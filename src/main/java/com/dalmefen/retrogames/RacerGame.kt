/*
 * Runs a 25-stage top-down racing campaign in which the player steers through walled courses
 * against six rivals, picking up items before a countdown clock runs out. update turns real time
 * into fixed 1/60 s ticks. Each tick detects newly pressed buttons, runs the jet-start window or
 * the race clock, and passes every phase except racing to OriginalRacerScene.step, which sets
 * lives, score, phase and stage changes. Every phase except the countdown then runs simulate for
 * contacts, motion, pickups and walls. reset rebuilds all per-course state and must follow any
 * change of stage. Rendering fits a fixed 360-unit square into the view.
 */
package com.dalmefen.retrogames

import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

class RacerGame(settings: Settings, seed: Int, initialStage: Int = 1) : BaseGame(GameId.RACER, settings, seed), CampaignGame {
    /**
     * The ordinals are exchanged with OriginalRacerScene.step as plain integers in both
     * directions, so reordering these entries changes what the scene results mean.
     */
    enum class Phase { COUNTDOWN, RACING, MISS, CLEAR, GAMEOVER, ALLCLEAR }
    data class Point(val x: Float, val y: Float, val width: Float, val item: Int)

    override var stage = initialStage.coerceIn(1, 25); private set
    /**
     * Stages fall into blocks of five, so the checkpoint is the block's first stage: stage 7 gives
     * (6/5)*5+1 = 6, and stage 5 gives 1. Once the game is over, the stage chosen by the scene
     * result is used instead.
     */
    override val checkpoint: Int get() = if (over) retryStage else ((stage - 1) / 5) * 5 + 1
    var lives = 3; private set
    /**
     * The body position is kept at ten times the scale of x and y, with y pointing down. The
     * public x and y divide by ten and flip the sign of y.
     */
    private var nativePosition = RacerVector(0f, -32f)
    val x get() = nativePosition.x * .1f
    val y get() = -nativePosition.y * .1f
    var heading = Math.PI.toFloat() * -.5f; private set
    val route = mutableListOf<Point>()
    /**
     * Pickups are keyed by gate index. pickupRandom is also passed to every rival tick, so the
     * order in which it is drawn from affects how a seed replays.
     */
    val pickups = linkedMapOf<Int, Point>(); private val pickupRandom = JumpRandom(seed)
    /**
     * The motion model's vy has the opposite sign to the native y axis, so every exchange with
     * nativePosition negates it.
     */
    internal val motion = OriginalRacerMotion()
    var phase = Phase.COUNTDOWN; private set
    private var bodyState = RacerBodyState.WAIT
    var bodyTicks = 0; private set
    private var jetReady = false; private var accelerationWasHeld = false
    var remaining = 0f; private set
    private var milliseconds = 0f
    private var segment = 0
    private var accumulator = 0.0
    private val pressed = mutableSetOf<Action>()
    private var heldLastTick = setOf<Action>()
    var phaseTicks = 0; private set
    private var retryStage = 1
    private var finishRank = 1
    private var power = -1
    private var powerTicks = 0
    private var eaten = 0
    private var eatEffectTicks = 0
    private val collected = mutableSetOf<Int>()
    internal val rivals = mutableListOf<OriginalRacerRival>()
    internal val camera = OriginalRacerCamera()

    init { reset() }
    private fun sound(event: Int) { feedback = event }

    /**
     * Matches the condition under which tap turns touches into menu answers.
     */
    val usesMenuTouch get() = phase == Phase.GAMEOVER && stage >= 6 && !over

    private val source get() = OriginalStages.races[stage - 1]

    private fun reset(freshCourse: Boolean = true) {
        route.clear()
        // The route begins at the origin and adds each row as an offset from the previous point. A
        // row with dx 10 and dy 5 after the origin gives the point (10, -5), carrying that row's
        // width and item.
        route += Point(0f, 0f, source.rows.first()[3], -1)
        source.rows.forEach {
            val tail = route.last()
            route += Point(tail.x + it[1], tail.y - it[2], it[3], it[4].toInt())
        }
        // A retry that keeps the same course skips this block, so pickups stay where they were and
        // pickupRandom is not drawn from. collected is still cleared below, so every pickup comes
        // back.
        if (freshCourse) {
            pickups.clear()
            for (gate in 0 until route.lastIndex) {
                if (route[gate + 1].item >= 0) {
                    val row = OriginalRacerGeometry.row(stage, gate)
                    val across = row.rightStart - row.leftStart
                    // Places the pickup at a random fraction of the way across the gate, from the
                    // left wall start toward the right wall start, with y flipped to match x and
                    // y.
                    val offset = across * OriginalRacerRules.pickupFraction(across.length * 10f, pickupRandom.next())
                    val point = row.leftStart + offset
                    pickups[gate] = Point(point.x, -point.y, 0f, route[gate + 1].item)
                }
            }
        }
        nativePosition = RacerVector(0f, -32f)
        motion.resetSourceGrid()
        heading = motion.heading
        camera.reset(nativePosition)
        milliseconds = source.seconds * 1000f
        remaining = source.seconds.toFloat()
        segment = 0; phase = Phase.COUNTDOWN; phaseTicks = 0
        bodyState = RacerBodyState.WAIT; bodyTicks = 0; jetReady = false; accelerationWasHeld = false
        power = -1; powerTicks = 0; eaten = 0; eatEffectTicks = 0; collected.clear()
        // Rivals are rebuilt with indices 0 to 5. Contact packs rely on this order, with the
        // player first.
        rivals.clear(); repeat(6) { rivals += OriginalRacerRival(it) }
    }

    /**
     * Clears queued and remembered input so that a button still held does not count as a new press
     * on the first tick of the retry.
     */
    override fun continueFromCheckpoint() { stage = checkpoint; lives = 3; score = 0; over = false; accumulator = 0.0; pressed.clear(); heldLastTick = emptySet(); reset() }
    override fun press(action: Action) { pressed += action }
    override fun cancelInput() { pressed.clear(); heldLastTick = emptySet(); accelerationWasHeld = false }
    /**
     * Touches above y 232 count as YES and the rest as NO, matching the boxes drawn at 188 to 228
     * and 234 to 274.
     */
    override fun tap(x: Float, y: Float) { if (phase == Phase.GAMEOVER && stage >= 6) pressed += if (y < 232f) Action.A else Action.B }

    override fun update(dt: Float, input: Input) {
        if (over) return; elapsed += dt; accumulator += dt
        val step = 1.0 / 60.0
        // A long frame runs several ticks, and leftover time carries over. The loop stops as soon
        // as a tick ends the game.
        while (accumulator >= step && !over) { accumulator -= step; tick(input) }
    }

    private fun tick(input: Input) {
        // A button counts as pressed on a tick only if it was queued by press or tap, or if it is
        // held now but was not held on the previous tick. Holding A across ticks therefore
        // confirms a menu choice only once.
        val actual = pressed + (input.held - heldLastTick); pressed.clear()
        heldLastTick = input.held.toSet()
        val throttleHeld = Action.A in input.held || Action.R in input.held
        val previous = phase
        // The jet start is armed only by throttle that goes from released to held while 120 -
        // phaseTicks is 50 to 59, that is, at phaseTicks 61 to 70. Releasing at any later
        // countdown tick disarms it.
        if (phase == Phase.COUNTDOWN && phaseTicks <= 120) {
            if (!throttleHeld) jetReady = false
            val controlTime = 120 - phaseTicks
            if (throttleHeld && !accelerationWasHeld && controlTime >= 50 && controlTime < 60) jetReady = true
            accelerationWasHeld = throttleHeld
        }
        if (phase == Phase.RACING) {
            milliseconds = OriginalRacerRules.decrementClock(milliseconds)
            remaining = milliseconds / 1000f
            val walls = OriginalRacerGeometry.walls(stage)
            camera.tick(nativePosition, walls.getOrElse(segment) { walls.first() })
            when (bodyState) {
                // The finishing place is one more than the number of rivals already finished. With
                // two rivals finished, the player is third.
                RacerBodyState.FINISHED -> { phase = Phase.CLEAR; phaseTicks = 0; finishRank = rivals.count { it.finished } + 1; sound(207) }
                RacerBodyState.MISSED -> { phase = Phase.MISS; phaseTicks = 0; sound(208) }
                else -> { phaseTicks++ }
            }
        } else {
            // The scene step also counts countdown and result ticks. Only edge presses reach it,
            // so a held button cannot skip several screens.
            val result = OriginalRacerScene.step(phase.ordinal, phaseTicks, bodyTicks, stage, lives, score, milliseconds, finishRank, Action.A in actual || Action.R in actual, Action.B in actual || Action.L in actual)
            lives = result.lives; score = result.score; phase = Phase.entries[result.phase]; phaseTicks = result.ticks
            result.sounds.forEach { sound(it) }
            // The tick returns early, so no body simulation or status update runs after the game
            // ends. Without a positive reloadStage, a retry starts from stage 1.
            if (result.resetRequested) { retryStage = result.reloadStage.takeIf { it > 0 } ?: 1; over = true; status = if (previous != Phase.ALLCLEAR) (if (retryStage > 1) "Continue from stage $retryStage" else "Game over · stage $stage") else "25 courses cleared"; return }
            // reset puts the phase back to COUNTDOWN, so the start-of-race check below cannot fire
            // on the same tick as a reload.
            if (result.reloadStage > 0) { stage = result.reloadStage; reset(result.freshCourse) }
            // bodyState becomes RACING only on the tick the scene leaves the countdown. The jet
            // start uses the flag left by the countdown window.
            if (previous == Phase.COUNTDOWN && phase == Phase.RACING) { bodyState = RacerBodyState.RACING; bodyTicks = 0; if (jetReady) { motion.jetStart(); sound(205) } }
        }
        // The countdown frames do not update the body, pickups, contacts, or rivals.
        if (phase != Phase.COUNTDOWN) {
            val bodyBefore = bodyState
            simulate(input, bodyState == RacerBodyState.RACING && remaining > 0f)
            // The clock test wins if timer expiry and the finish gate occur in the
            // same frame.
            if (bodyState == RacerBodyState.RACING && OriginalRacerGeometry.finish(stage).contains(RacerVector(x, -y))) {
                bodyState = RacerBodyState.FINISHED
            }
            // bodyTicks counts ticks spent in the current body state and restarts at 0 on any
            // change, including the finish test just above.
            bodyTicks = if (bodyState == bodyBefore) bodyTicks + 1 else 0
        }
        when (phase) {
            Phase.COUNTDOWN -> status = "Stage $stage / 25"
            Phase.RACING -> status = "Stage $stage / 25 · ${ceil(remaining).toInt().coerceAtLeast(0)}s · $lives lives"
            Phase.CLEAR -> status = "Stage $stage clear · $finishRank place"
            Phase.MISS -> status = "Time up"
            Phase.GAMEOVER -> status = if (stage >= 6) "Continue?" else "Game over"
            Phase.ALLCLEAR -> status = "25 courses cleared"
        }
    }

    private fun simulate(input: Input, active: Boolean) {
        val before = bodyState
        // The player is always at index 0, followed by the rivals in list order. Values are read
        // back from the pack after resolve, by these same indices.
        val pack = listOf(
            RacerContactBody(nativePosition, RacerVector(motion.vx, -motion.vy), before, eaten, power, eatEffectTicks)
        ) + rivals.map { it.contactBody() }
        // The returned count plays one contact sound per hit.
        val hits = OriginalRacerContacts.resolve(pack)
            repeat(hits) { sound(203) }
        nativePosition = pack[0].position
        motion.setSourceVelocity(pack[0].velocity)
        eaten = pack[0].eaten; eatEffectTicks = pack[0].eatEffectTicks; bodyState = pack[0].state
        rivals.forEachIndexed { i, rival -> rival.applyContact(pack[i + 1]) }
        // Timer expiry is checked after contacts and before motion. Active is already false on
        // this tick because remaining is not above zero.
        if (bodyState == RacerBodyState.RACING && remaining <= 0f) bodyState = RacerBodyState.MISSED
        val throttle = active && (Action.A in input.held || Action.R in input.held)
        val drift = active && (Action.B in input.held || Action.L in input.held)
        // The strip returned by guidance selects which wall the camera follows in the racing
        // branch of tick.
        if (active) segment = OriginalRacerBehaviour.guidance(stage, segment, nativePosition, OriginalRacerRules.diameter(eaten), 0f).strip
        val chargeBefore = motion.charge
        motion.tick(if (active) input.x else 0f, throttle, drift, power, eaten, controlsEnabled = active)
        heading = motion.heading
        // The release sound plays on the tick the charge drops from a positive value to zero, and
        // only while throttle is held or power 1 is active.
        if (chargeBefore > 0 && motion.charge == 0 && (throttle || active && power == 1)) sound(202)
        nativePosition += RacerVector(motion.vx, -motion.vy)

        // Items can only be taken while controls are active. The pick-up radius grows with the
        // eaten diameter: (diameter + 32) * 0.1 in x and y units.
        if (active) pickups.forEach { (index, item) ->
            val half = (OriginalRacerRules.diameter(eaten) + 32f) * 0.1f
            // Each pickup index is taken at most once per course load. The power it gives lasts
            // 300 ticks, which is five seconds at 60 ticks per second.
            if (index !in collected && hypot(x - item.x, y - item.y) < half) { collected += index; power = item.item; powerTicks = 300; sound(204) }
        }
        OriginalRacerGeometry.displacement(stage, nativePosition, OriginalRacerRules.diameter(eaten))?.let {
            // The push out of a wall moves the body and is also passed to the motion model, with y
            // flipped into its sign.
            if (it.x != 0f || it.y != 0f) { nativePosition += it; motion.wallContactDisplacement(it.x, -it.y) }
        }
        // When the last power tick runs out, power goes back to -1, the value reset uses for no
        // power.
        if (powerTicks > 0 && --powerTicks == 0) power = -1
        if (eatEffectTicks > 0) eatEffectTicks--
        rivals.forEach { it.tick(stage, source.rival, pickupRandom, remaining <= 0f) }
    }

    override fun renderGameplay(p: Painter, width: Float, height: Float) {
        val s = min(width, height); if (s <= 0f) return
        // The drawing is a square of side min(width, height), centred in the view. At 1080x720
        // that gives s 720, factor 2, ox 180 and oy 0.
        val factor = s / 360f; val ox = (width - s) / 2f; val oy = (height - s) / 2f
        p.push(ox, oy, factor); p.rect(-ox / factor, -oy / factor, width / factor, height / factor, 0xFF001230.toInt())
        // The background is drawn in the square's local units but extends past it to cover the
        // whole view. Star texture coordinates are offset by the letterbox, so the stars line up
        // with the square.
        p.imageRepeatedTinted("classic-stars", -ox / factor, -oy / factor, width / factor, height / factor, -ox / s, -oy / s, (width - ox) / s, (height - oy) / s, 1f, 1f, 1f, 1f)
        p.rect(-ox / factor, -oy / factor, width / factor, height / factor, 0xE0001230.toInt()); p.clipRect(0f, 0f, 360f, 360f); render(p); p.pop()
    }

    private fun renderText(p: Painter, value: String, centerX: Float, y: Float, size: Float) {
        val left = centerX - value.length * size / 2f
        // Glyphs come from a 16-column atlas of 10-pixel cells, with codes 32 to 95 mapped to
        // cells 0 to 63 and anything else clamped. 'A' (65) is cell 33, at (10, 20). Text is
        // centred on centerX and sits above y.
        value.forEachIndexed { i, c -> val g = (c.code - 32).coerceIn(0, 63); p.imageRegion("classic-font", left + i * size, y - size, size, size, g % 16 * 10f, g / 16 * 10f, 10f, 10f) }
    }

    override fun render(p: Painter) {
        p.rect(0f, 0f, 360f, 360f, 0xFF001230.toInt()); p.image("classic-stars", 0f, 0f, 360f, 360f)
        p.rect(0f, 0f, 360f, 360f, -536866256)
        // World units become 2.5 pixels each, centred on the camera. The camera's native position
        // is scaled by 0.1, and y is flipped, so a camera sitting on the player draws the player
        // at (180, 180).
        fun sx(value: Float) = 180f + (value - camera.position.x * .1f) * 2.5f
        fun sy(value: Float) = 180f + (camera.position.y * .1f + value) * 2.5f

        OriginalRacerGeometry.walls(stage).forEach { wall ->
            for (side in 0..1) {
                val a = if (side == 0) wall.leftStart else wall.rightStart
                val b = if (side == 0) wall.leftEnd else wall.rightEnd
                // Each wall side is tiled with one sprite about every 8 units. The minimum length
                // keeps count at 1 or more, so the fraction below never divides by zero.
                val count = kotlin.math.ceil(b.minus(a).length.coerceAtLeast(1f / 100f) / 8f).toInt()
                for (i in 0..count) {
                    val fraction = i.toFloat() / count
                    val px = sx(a.x + (b.x - a.x) * fraction)
                    val py = sy(-a.y - (b.y - a.y) * fraction)
                    // Tiles more than 20 pixels outside the square are skipped.
                    if (px >= -20f && px <= 380f && py >= -20f && py <= 380f) {
                        p.imageRotated("race-wall", px - 3f, py - 10f, 6f, 20f, atan2((a.y - b.y).toDouble(), (b.x - a.x).toDouble()).toFloat() * 180f / Math.PI.toFloat() + 90f)
                    }
                }
            }
        }
        pickups.forEach { (index, item) -> if (index !in collected) {
            val sprite = when (item.item) { 0 -> "zapfish"; 1 -> "redfish"; else -> "sunfish" }
            sprite(p, sprite, sx(item.x), sy(item.y), 24f)
        } }
        // Only the first gate row and the finish line get checker tiles, each about 10 pixels
        // long.
        val drawableWalls = listOf(OriginalRacerGeometry.row(stage, 0), OriginalRacerGeometry.finish(stage))
        for (gate in drawableWalls) {
            val x0 = sx(gate.leftStart.x); val y0 = sy(-gate.leftStart.y)
            val dx = sx(gate.rightStart.x) - x0; val dy = sy(-gate.rightStart.y) - y0
            val length = hypot(dx.toDouble(), dy.toDouble()).toFloat()
            val count = ceil(length / 10f).toInt().coerceAtLeast(1); val tile = length / count
            val angle = atan2(dy.toDouble(), dx.toDouble()).toFloat() * 180f / Math.PI.toFloat()
            for (i in 0 until count) { val center = (i + .5f) / count; p.imageRotated("race-checker", x0 + dx * center - tile / 2f, y0 + dy * center - 5f, tile, 10f, angle) }
        }
        rivals.forEach { if (!it.eaten) sprite(p, "jellyfish", sx(it.position.x * .1f), sy(-it.position.y * .1f), 16f) }
        // The player sprite scales with the eaten diameter: 16 draws at 24 pixels.
        val size = OriginalRacerRules.diameter(eaten) / 16f * 24f
        p.imageRotated(OriginalRacerRules.textureNames[motion.spriteFrame], sx(x) - size / 2f, sy(y) - size / 2f, size, size, heading * 180f / Math.PI.toFloat() + 90f)

        if (phase == Phase.COUNTDOWN) { val text = OriginalRacerRules.countdownDigit(phaseTicks); if (text >= 0) renderText(p, "$text", 180f, 130f, 42f) }
        if (phase == Phase.CLEAR) {
            renderText(p, "GOAL!", 180f, 90f, 26f)
            renderText(p, "STAGE BONUS ${OriginalRacerRules.stageBonus(stage)}", 180f, 150f, 12f)
            renderText(p, "TIME BONUS ${OriginalRacerRules.timeBonus(stage, milliseconds)}", 180f, 176f, 12f)
            renderText(p, "RANK BONUS ${OriginalRacerRules.rankBonus(stage, finishRank)}", 180f, 202f, 12f)
        }
        if (phase == Phase.MISS) renderText(p, "TIME UP!", 180f, 120f, 26f)
        if (phase == Phase.GAMEOVER) { renderText(p, "GAME OVER", 180f, 104f, 24f); renderText(p, "SCORE $score", 180f, 140f, 13f); if (stage >= 6) {
            renderText(p, "CONTINUE?", 180f, 177f, 17f); p.rect(65f, 188f, 230f, 40f, 0xBB001230.toInt(), 4f); p.rect(65f, 234f, 230f, 40f, 0xBB001230.toInt(), 4f)
            renderText(p, "YES  STAGE $checkpoint", 180f, 216f, 12f); renderText(p, "NO  START OVER", 180f, 262f, 12f)
        } }
        if (phase == Phase.ALLCLEAR) { renderText(p, "CONGRATULATIONS!", 180f, 120f, 17f); renderText(p, "SCORE $score", 180f, 161f, 14f) }
        // The minimap fits the whole route into a 55-pixel square at (12, 12) with one scale for
        // both axes. span is at least 1, so a single-point route does not divide by zero.
        val minX = route.minOf { it.x }; val maxX = route.maxOf { it.x }
        val minY = route.minOf { it.y }; val maxY = route.maxOf { it.y }
        val span = max(maxX - minX, maxY - minY).coerceAtLeast(1f)
        fun mapX(value: Float) = 12f + (value - minX) * 55f / span
        fun mapY(value: Float) = 12f + (value - minY) * 55f / span
        p.rect(5f, 5f, 69f, 69f, -871823079)
        for (i in 0 until route.lastIndex) p.line(mapX(route[i].x), mapY(route[i].y), mapX(route[i + 1].x), mapY(route[i + 1].y), Palette.muted, 2f)
        p.circle(mapX(x), mapY(y), 2.5f, Palette.white)
    }
}
