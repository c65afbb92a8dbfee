/*
 * Runs one ten-stage landing run as a fixed 60 Hz simulation: update banks real time in an
 * accumulator and calls tick once per 1/60 s step, and tick dispatches on phase to the flight,
 * recovery, goal, result, stage-transition and clear handlers. Those handlers share mutable state
 * (body, stage, objects, the pad positions, remainingFrames and phaseFrames), and most phase
 * changes reset phaseFrames so per-phase timing restarts at zero. A stage moves from COUNTDOWN to
 * FLIGHT (through RESPAWN after leaving the field), then GOAL_HOP and RESULT. It then goes through
 * DEPARTURE, SCROLL, ARRIVAL and STAGE_CARD into the next stage, or through ALL_CLEAR after stage
 * 10, while time running out jumps straight to FINAL_RESULT. Input comes in through press,
 * tapViewport and the held input given to update, and leaves as one-shot Requests read by
 * consumeRequest; the render methods only read this state.
 */
package com.dalmefen.retrogames

import kotlin.math.abs

// Landing: a fixed-step flight game over ten stages. The bot steers with its
// left and right jets from the launch pad to the goal pad before time runs out.
class LandingGame(
    settings: Settings,
    seed: Int
) : BaseGame(GameId.LANDING, settings, seed), RaidersResponsiveGame {
    /**
     * Phases a run passes through; tick chooses its per-step handler from the current value and
     * renderField chooses what to draw.
     */
    enum class Phase { COUNTDOWN, FLIGHT, RESPAWN, GOAL_HOP, RESULT, DEPARTURE, SCROLL, STAGE_CARD, ARRIVAL, ALL_CLEAR, FINAL_RESULT }
    enum class Request { RESTART, HOME, SCORES }
    /**
     * Result panel rectangle in viewport units, used by tapViewport to hit-test the two selectable
     * bottom rows.
     */
    data class ResultLayout(val x: Float, val y: Float, val width: Float, val height: Float, val rowHeight: Float)
    /**
     * Screen position of one visible pickup text pane; slot is that pane's index in
     * nativePickups.panes.
     */
    data class PickupText(val slot: Int, val x: Float, val y: Float)
    /**
     * Read once at construction, so the final result panel compares this run's score with the best
     * from before the run.
     */
    internal var priorBestScore = settings.bestScore(id)
    internal val resultDecision = RecoveredRaidersResultDecision()
    /**
     * Ten maps chosen from the seed; stage is 1-based, so stage N uses index N-1 through map and
     * sourceMap.
     */
    internal val sourceSequence: List<RecoveredLandingMaps.Map> = RecoveredLandingMaps.sequence(seed)
    val sequence = sourceSequence.map { it.portable }
    var phase = Phase.COUNTDOWN
        private set
    var stage = 1
        private set
    var coinsCollected = 0
        private set
    var landingBonus = 0
        private set
    var lastBreakdown = LandingPresentation.Breakdown(0, 0, 0, 0)
        private set
    var resultFocus = 0
        private set
    /**
     * Music selector: 7 before the first flight and after the run ends, 5 from the end of the
     * first countdown, 6 from frame 60 of the all-clear flow.
     */
    internal var musicMode = 7
        private set
    private var phaseTime = 0f
    private var phaseFrames = 0
    private var left = false
    private var right = false
    override var compactPresentation = false
    override var roundPresentation = false
    private var presentationTicks = 0L
    private var fishPresentationTicks = 0L
    /**
     * Body state in field units, with x spanning -640..640 and y pointing up over -480..480; the
     * bot starts over the launch pad at x -560.
     */
    private var body = RecoveredLandingPhysics.Body(-560f, 20f, 0f, 0f, 0f, 0f)
    /**
     * Time budget in ticks: 3600 ticks at 60 per second gives 60 seconds, shared by every stage
     * and carried through transitions.
     */
    private var remainingFrames = 3600
    private var resultFlow = RecoveredLandingResultFlow(0, 1)
    private var comeOnVisible = true
    private var launchPadX = -560f
    private var goalPadX = 560f
    private var currentMapX = 0f
    private var inactiveMapX = 0f
    private var oldObjects: List<RecoveredLandingObject> = emptyList()
    private var inactiveObjects: List<RecoveredLandingObject> = emptyList()
    /**
     * Live objects of the current stage; rebuilt from sourceMap whenever the stage changes in
     * transition.
     */
    private var objects = sourceMap.parts.map { RecoveredLandingObject(it) }
    private var request: Request? = null
    private var resultAdvance = false
    private var goalHop: RecoveredLandingGoalHop? = null
    private var clearFlow: RecoveredLandingClearFlow? = null
    private var stageFlow: RecoveredLandingStageFlow? = null
    private var recoveryMode = 0
    private var recoveryTicks = 0

    /**
     * Menu input on the final panel opens only after that phase has run 60 ticks, which is one
     * second.
     */
    val usesMenuTouch: Boolean get() = phase == Phase.FINAL_RESULT && phaseFrames >= 60
    internal val resultFrame: Int get() = phaseFrames
    val map: OriginalLandingMaps.Map get() = sequence[stage - 1]
    internal val sourceMap: RecoveredLandingMaps.Map get() = sourceSequence[stage - 1]
    internal val nativeBody: RecoveredLandingPhysics.Body get() = body
    internal val nativeObjects: List<RecoveredLandingObject> get() = objects
    /**
     * Maps field units to a 320 by 240 screen with y flipped; for example body (-560, 20) gives x
     * (−560+640)/4 = 20 and y (480−20)/4 = 115.
     */
    val x: Float get() = (body.x + 640f) / 4f
    val y: Float get() = (480f - body.y) / 4f
    /**
     * Body velocity is per tick, so multiplying by 60 gives per second and dividing by 4 applies
     * the screen scale; vertical sign is flipped like y.
     */
    val velocityX: Float get() = body.vx * 60f / 4f
    val velocityY: Float get() = -body.vy * 60f / 4f
    val angle: Float get() = -body.angle
    val remaining: Float get() = remainingFrames / 60f
    internal val fishAnimationPose: Int get() = ObservedLandingFish.pose(fishPresentationTicks)
    internal val fanAnimationPose: Int get() = LandingTracedPresentation.fanPose(presentationTicks)
    internal val goalAnimationPose: Int get() = if (phase == Phase.RESULT) 0 else LandingTracedPresentation.goalPose(presentationTicks)
    /**
     * Lists only visible panes, keeping each pane's pool index as its slot.
     */
    val rewardText: List<PickupText> get() = nativePickups.panes.mapIndexedNotNull { index, pane -> if (pane.visible) PickupText(index, pane.x, pane.y) else null }
    private var accumulator = 0f
    internal val nativePickups = RecoveredLandingPickups.Pool()
    private val sounds = OriginalLandingSounds(seed)

    init { sounds.countdown(0)?.let(::emitSound) }

    private fun originalSound(name: String) { for (cue in sounds.event(name)) emitSound(cue) }

    /**
     * One-shot: returns the pending request and clears it, so each request is seen by exactly one
     * caller.
     */
    fun consumeRequest(): Request? = request.also { request = null }
    override fun press(action: Action) {
        if (phase == Phase.FINAL_RESULT) {
            // Ignored until the panel accepts menu input and while the decision animation is busy.
            if (!usesMenuTouch || resultDecision.busy) return
            when (action) {
                // With two choices, any direction just toggles focus between 0 and 1.
                Action.UP, Action.DOWN, Action.LEFT, Action.RIGHT -> { resultFocus = 1 - resultFocus; resultDecision.focus(resultFocus) }
                Action.A -> resultDecision.select(resultFocus)
                Action.B -> request = Request.HOME
                Action.X -> request = Request.SCORES
                else -> Unit
            }
            return
        }
        // Any listed button only raises a flag; the next tick passes it to the result or stage
        // flow and then clears it.
        if (phase == Phase.RESULT || phase == Phase.STAGE_CARD) if (action in setOf(Action.A, Action.B, Action.X, Action.Y, Action.START, Action.L, Action.R, Action.ZL, Action.ZR)) resultAdvance = true
    }
    /**
     * Drops held jets and any pending advance so input from before an interruption does not leak
     * into later ticks.
     */
    override fun cancelInput() { left = false; right = false; resultAdvance = false }
    /**
     * Taps on the default render use the 360 by 360 square that render draws into.
     */
    override fun tap(x: Float, y: Float) = tapViewport(x, y, 360f, 360f)
    fun resultLayout(width: Float, height: Float): ResultLayout { val g = RecoveredRaidersResult.layout(width, height, roundPresentation, compactPresentation); return ResultLayout(g.x, g.y, g.width, g.height, g.rowHeight) }
    fun tapViewport(x: Float, y: Float, width: Float, height: Float) {
        if (phase == Phase.FINAL_RESULT) {
            if (!usesMenuTouch || !resultDecision.acceptsPointer || width <= 0f || height <= 0f) return
            val g = resultLayout(width, height)
            // Only the two bottom rows of the result panel are selectable.
            if (x in g.x..(g.x + g.width) && y >= g.y + g.height - g.rowHeight * 2f && y < g.y + g.height) { resultFocus = ((y - (g.y + g.height - 2f * g.rowHeight)) / g.rowHeight).toInt().coerceIn(0, 1); resultDecision.select(resultFocus, true) }
            return
        }
        if (phase == Phase.RESULT || phase == Phase.STAGE_CARD) resultAdvance = true
    }

    override fun update(dt: Float, input: Input) {
        // Once the run is over only the final result phase still updates, to finish its one-second
        // lead-in and run the decision.
        if (over && phase != Phase.FINAL_RESULT) return
        // A non-finite or non-positive frame time would corrupt the accumulator, so such frames
        // are skipped.
        if (!dt.isFinite() || dt <= 0f) return
        if (usesMenuTouch) {
            // A retry choice becomes a restart request and any other choice returns home.
            resultDecision.update(dt)?.let { request = if (it == RecoveredRaidersResultDecision.Choice.RETRY) Request.RESTART else Request.HOME }
            return
        }
        // Clamping dt to 0.25 s caps catch-up at 15 steps per call after a long stall.
        accumulator += dt.coerceIn(0f, 0.25f)
        // The small epsilon keeps float rounding from dropping a step when the accumulator is a
        // hair under STEP; the loop may outlive the over flag only to count the first 60
        // final-result ticks.
        while (accumulator + 1.0e-7f >= STEP && (!over || phase == Phase.FINAL_RESULT && phaseFrames < 60)) {
            accumulator -= STEP
            tick(input)
        }
        // After the lead-in, leftover time is discarded so no step backlog builds up while the
        // menu is in control.
        if (phase == Phase.FINAL_RESULT && phaseFrames >= 60) accumulator = 0f
    }

    private fun tick(input: Input) {
        // The final result phase only counts frames, which drives usesMenuTouch.
        if (phase == Phase.FINAL_RESULT) { phaseFrames++; return }
        for (cue in sounds.tick()) emitSound(cue)
        fishPresentationTicks++
        if (phase != Phase.RESULT) presentationTicks++
        elapsed += STEP
        phaseFrames++
        phaseTime = phaseFrames / 60f
        when (phase) {
            Phase.COUNTDOWN -> {
                sounds.countdown(phaseFrames)?.let(::emitSound)
                // During the countdown the body is simulated with no jets, and pads is called with
                // clearing off so an early touchdown cannot finish the stage.
                body = RecoveredLandingPhysics.flight(body, false, false); pads(false)
                // At 121 ticks flight starts with a fresh frame count, which makes the first
                // flight tick play the prompt sound.
                if (phaseFrames >= COUNTDOWN_TICKS) { phase = Phase.FLIGHT; phaseTime = 0f; phaseFrames = 0; musicMode = 5 }
                status = "Stage $stage / 10"
            }
            Phase.FLIGHT -> fly(input)
            Phase.RESPAWN -> recover()
            // The first hop tick silences jets and wind and plays the goal sound; the result phase
            // starts when the hop reports it is done.
            Phase.GOAL_HOP -> { if (phaseFrames == 1) { for (cue in sounds.jets(false, false)) emitSound(cue); for (cue in sounds.wind(false)) emitSound(cue); originalSound("Goal") }; if (checkNotNull(goalHop).update()) { phase = Phase.RESULT; phaseFrames = 0; phaseTime = 0f } }
            // The result flow gets the pending advance flag every tick and triggers advance once
            // it finishes.
            Phase.RESULT -> { if (resultFlow.phaseFrame == 0) originalSound("Nice"); if (resultFlow.update(resultAdvance)) advance(); resultAdvance = false }
            // The clear flow ends the run when done; music switches at its frame 60.
            Phase.ALL_CLEAR -> { val flow = checkNotNull(clearFlow); if (flow.frame == 60) musicMode = 6; if (flow.update()) { finishRun(); status = "Ten stages clear · $score points" } }
            Phase.DEPARTURE, Phase.SCROLL, Phase.STAGE_CARD, Phase.ARRIVAL -> transition()
            Phase.FINAL_RESULT -> Unit
        }
    }

    private fun fly(input: Input) {
        // The "come on" prompt is hidden after three seconds of flight.
        if (phaseFrames == 1) originalSound("ComeOn")
        if (phaseFrames >= 180) comeOnVisible = false
        // The A button fires both jets at once; a stick deflection beyond 0.2 either way fires one
        // side.
        left = Action.L in input.held || Action.ZL in input.held || Action.A in input.held || input.x < -0.2f
        right = Action.R in input.held || Action.ZR in input.held || Action.A in input.held || input.x > 0.2f
        for (cue in sounds.jets(left, right)) emitSound(cue)
        body = RecoveredLandingPhysics.flight(body, left, right)
        tickPickups()
        // Objects update before contact checks so their rectangles match this tick's positions.
        for (part in objects) part.update(body, true)
        // Runs the pad check first; on a clearing touchdown it has already switched the phase to
        // GOAL_HOP.
        val cleared = pads(true)
        // Contacts accumulates every object response in sequence, so each overlap test sees the
        // body as changed by the ones before it.
        val contacts = RecoveredLandingPhysics.Contacts(body)
        var inWind = false
        objects.forEach { part ->
            if (part.visible && RecoveredLandingPhysics.overlaps(contacts.body, part.rect)) {
                when (part.part.kind) {
                    0 -> contacts.wall(part.rect)
                    // Bumpers push the body straight away from the object's centre at 7 units per
                    // tick, or 2 with the extra spin and counter for kind 10; the length guard
                    // gives a zero push when the body sits on the centre instead of dividing by
                    // zero.
                    1, 2, 4, 5, 10 -> { val dx = contacts.body.x - part.x; val dy = contacts.body.y - part.y; val length = Math.sqrt(RecoveredRaidersMath.fused(dx, dx, dy * dy).toDouble()).toFloat(); val inverse = if (!(length <= 9.094947e-14f)) 1f / length else 0f; val nx = dx * inverse; val ny = dy * inverse; contacts.body = if (part.part.kind == 10) contacts.body.copy(vx = nx + nx, vy = ny + ny, omega = Float.fromBits(0x3E851EB8), counter = 150) else contacts.body.copy(vx = nx * 7f, vy = ny * 7f); originalSound(checkNotNull(OriginalLandingSounds.terrainEvent(part.part.kind))) }
                    // Pickups hide at once, so each is collected a single time.
                    3 -> { part.visible = false; nativePickups.collect(part.pickup); coinsCollected++; originalSound(checkNotNull(OriginalLandingSounds.terrainEvent(part.part.kind))) }
                    // Kinds 6 to 9 add a small velocity change on every tick the body stays inside
                    // them.
                    6 -> contacts.body = contacts.body.copy(vx = contacts.body.vx + 0f, vy = contacts.body.vy + 0.006f)
                    7 -> contacts.body = contacts.body.copy(vx = contacts.body.vx - 0.006f)
                    8 -> contacts.body = contacts.body.copy(vy = contacts.body.vy - 0.0018000001f)
                    9 -> contacts.body = contacts.body.copy(vx = contacts.body.vx + 0.006f, vy = contacts.body.vy + 0f)
                }
                if (OriginalLandingSounds.inWind(part.part.kind)) inWind = true
            }
        }
        for (cue in sounds.wind(inWind)) emitSound(cue)
        body = contacts.finish()
        // The clock runs out only when remainingFrames drops below zero, and this check comes
        // before the clear check, so a landing on that same tick still ends the run.
        remainingFrames--
        if (remainingFrames < 0) { timeUp(); return }
        if (cleared) {
            // Rebuilt here with the time left after this tick's decrement, and this version is the
            // one the result flow scores.
            lastBreakdown = LandingPresentation.breakdown(remaining, coinsCollected, landingBonus)
            resultFlow = RecoveredLandingResultFlow(lastBreakdown.total, stage)
            goalHop = RecoveredLandingGoalHop(goalPadX, 40f, body.x)
            status = "Stage $stage clear · ${lastBreakdown.total} points"
            return
        }
        // Recovery starts only when the whole body radius is outside the 1280 by 960 field.
        if (body.x + RecoveredLandingPhysics.RADIUS <= -640f || body.x - RecoveredLandingPhysics.RADIUS >= 640f || body.y + RecoveredLandingPhysics.RADIUS <= -480f || body.y - RecoveredLandingPhysics.RADIUS >= 480f) beginRecovery()
        if (phase == Phase.FLIGHT) status = "Stage $stage / 10 · ${remaining.toInt()} seconds · $coinsCollected crystals"
    }

    private fun pads(canClear: Boolean): Boolean {
        val goal = GOAL_PAD.copy(x = goalPadX)
        val launch = LAUNCH_PAD.copy(x = launchPadX)
        // Speeds are taken before the pad contact changes the velocity, so the landing test judges
        // the approach, not the settled state.
        val entrySpeedX = abs(body.vx)
        val entrySpeedY = abs(body.vy)
        if (RecoveredLandingPhysics.overlaps(body, goal)) {
            // A slow touchdown on top of the goal pad clears the stage; a level
            // one also earns the landing bonus.
            body = RecoveredLandingPhysics.contact(body, goal, true)
            // Clearing needs both speed components at or below 0.03 per tick, the body above the
            // field middle, and its centre within 80 units of the goal pad's x.
            if (canClear && entrySpeedX <= 0.03f && entrySpeedY <= 0.03f && body.y > 0f && body.x in (goalPadX - 80f)..(goalPadX + 80f)) {
                // Converts radians to degrees and folds the result into the 0..180 distance from
                // level; for example −0.05 rad is about −2.86°, whose absolute value 2.86 is
                // within 3, so the bonus is 30.
                val angle = abs((body.angle * 57.295776f) % 360f).let { minOf(it, 360f - it) }
                landingBonus = if (angle <= 3f) 30 else 0
                lastBreakdown = LandingPresentation.breakdown(remaining, coinsCollected, landingBonus)
                phase = Phase.GOAL_HOP; phaseTime = 0f; phaseFrames = 0; left = false; right = false
                status = "Stage $stage clear · ${lastBreakdown.total} points"
                return true
            }
        }
        // The launch pad only supports the body and can never clear the stage.
        if (RecoveredLandingPhysics.overlaps(body, launch)) body = RecoveredLandingPhysics.contact(body, launch, false)
        return false
    }

    private fun beginRecovery() {
        // phaseFrames is not reset here, so the prompt timing keeps running through recovery; the
        // body is parked high above the launch pad.
        phase = Phase.RESPAWN; recoveryMode = 1; recoveryTicks = 0; left = false; right = false; body = RecoveredLandingPhysics.Body(launchPadX, 1660f, 0f, 0f, 0f, 0f).also { originalSound("Reset") }
        status = "Stage $stage / 10 · Returning to start"
    }
    private fun recover() {
        for (cue in sounds.jets(false, false)) emitSound(cue); for (cue in sounds.wind(false)) emitSound(cue)
        if (phaseFrames >= 180) comeOnVisible = false
        tickPickups()
        for (part in objects) part.update(body, false)
        // The clock keeps running during recovery, so time can run out while the bot returns.
        remainingFrames--
        if (remainingFrames < 0) { timeUp(); return }
        // Wait briefly off screen, then ease back down onto the launch pad.
        if (recoveryMode == 1) { if (++recoveryTicks > 30) recoveryMode = 2; return }
        // Each tick closes 10% of the gap to the launch pad rest point; from y 1660 the 1622.5 gap
        // needs about 71 ticks to get within 1 unit, since 0.9 to the 71st power times 1622.5 is
        // under 1.
        body = body.copy(x = body.x + (launchPadX - body.x) * 0.1f, y = body.y + (37.5f - body.y) * 0.1f)
        // Arrival snaps exactly onto the pad with zero velocity and resumes flight without
        // resetting the frame count.
        if (abs(body.y - 37.5f) <= 1f) { body = body.copy(x = launchPadX, y = 37.5f, vx = 0f, vy = 0f); phase = Phase.FLIGHT; recoveryMode = 0 }
    }
/**
 * Advances the pickup pane of every kind 3 object, shifting its x by the map offset that list is
 * drawn at.
 */
private fun tickPickupsPool(items: List<RecoveredLandingObject>, offset: Float) { for (part in items) if (part.part.kind == 3) nativePickups.tick(part.pickup, part.x + offset, part.y) }

    private fun tickPickups() {
        // Odd stages tick the current map's pickups first and even stages tick the inactive map's
        // first.
        if (stage % 2 == 1) { tickPickupsPool(objects, currentMapX); tickPickupsPool(inactiveObjects, inactiveMapX) } else { tickPickupsPool(inactiveObjects, inactiveMapX); tickPickupsPool(objects, currentMapX) }
    }

    private fun timeUp() {
        // The failure award gets the stage index of the last cleared stage and the crystal count;
        // remainingFrames is then zeroed so the HUD shows no negative time.
        score += checkNotNull(RecoveredLandingFailure.award(remainingFrames.toFloat(), stage - 1, sequence.size, coinsCollected))
        for (cue in sounds.jets(false, false)) emitSound(cue); for (cue in sounds.wind(false)) emitSound(cue)
        remainingFrames = 0; finishRun(); status = "Time up · Stage $stage / 10"
    }

    private fun finishRun() {
        for (cue in sounds.jets(false, false)) emitSound(cue); for (cue in sounds.wind(false)) emitSound(cue)
        phase = Phase.FINAL_RESULT; phaseFrames = 0; phaseTime = 0f; over = true; musicMode = 7; left = false; right = false; comeOnVisible = false; resultAdvance = false
        // Hides every object, both current and old, so nothing from the field remains visible
        // behind the final panel.
        for (pickup in objects) pickup.visible = false; for (pickup in oldObjects) pickup.visible = false
    }

    private fun advance() {
        // The result flow's award is added only here, once, when the result card completes.
        score += checkNotNull(resultFlow.award)
        resultAdvance = false
        val goal = checkNotNull(goalHop)
        if (stage == 10) {
            // The clear sequence starts from the goal hop position and carries over the result
            // flow's skip counter.
            clearFlow = RecoveredLandingClearFlow(goal.x, goal.y, body.x, body.y, RecoveredLandingPhysics.RADIUS, resultFlow.skipCounter)
            phase = Phase.ALL_CLEAR; phaseFrames = 0; phaseTime = 0f
            status = "Ten stages clear · $score points"
            return
        }
        // The stage flow receives a snapshot of positions and time and takes over the body and
        // pads until it completes.
        stageFlow = RecoveredLandingStageFlow(stage, body.x, launchPadX, goalPadX, currentMapX, remainingFrames, goal.x, goal.y)
        phaseTime = 0f; phaseFrames = 0; phase = Phase.DEPARTURE
    }

    private fun transition() {
        val flow = checkNotNull(stageFlow)
        // Sounds fire only on the first frame of flow phases 4 and 6.
        if (flow.phaseFrame == 0) when (flow.phase) { 4 -> originalSound("anim_JumpingIka_play"); 6 -> originalSound("anim_LandingIka_play") }
        val completed = flow.update(resultAdvance)
        resultAdvance = false
        // Stage must change before objects is rebuilt, because sourceMap reads stage; the previous
        // objects stay around as oldObjects so both maps can be drawn while scrolling.
        if (flow.stage != stage) {
            stage = flow.stage
            oldObjects = objects
            inactiveObjects = objects
            objects = sourceMap.parts.map { RecoveredLandingObject(it) }
        }
        inactiveMapX = flow.oldMapX
        body = body.copy(x = flow.bodyX)
        remainingFrames = flow.remainingFrames
        // Once the old map has scrolled away, the pads swap ends for the new stage.
        if (!flow.oldMapVisible) { launchPadX = flow.oldGoalX; goalPadX = flow.oldLaunchX; currentMapX = flow.newMapX }
        // The flow's numeric phase decides the game phase, and any value outside 4..7 hands
        // control back to FLIGHT.
        phase = when (flow.phase) { 4 -> Phase.DEPARTURE; 5 -> Phase.SCROLL; 6 -> Phase.ARRIVAL; 7 -> Phase.STAGE_CARD; else -> Phase.FLIGHT }
        phaseFrames = flow.phaseFrame; phaseTime = phaseFrames / 60f; status = "Stage $stage / 10"
        // On completion the per-stage counters and the old map are cleared, and the prompt shows
        // again for the new stage.
        if (completed) { stageFlow = null; goalHop = null; oldObjects = emptyList(); coinsCollected = 0; landingBonus = 0; comeOnVisible = true }
    }

    override fun render(p: Painter) {
        p.rect(0f, 0f, 360f, 360f, 0xff000000.toInt())
        // The 320 by 240 field scaled by 1.125 is 360 by 270, and moving it down by 45 centres it
        // vertically in the 360 square.
        p.push(0f, 45f, 1.125f); renderField(p); p.pop()
        if (phase == Phase.FINAL_RESULT && resultDecision.panelVisible) RecoveredRaidersResult.render(p, id, score, resultFocus, resultFrame, 360f, 360f, roundPresentation, compactPresentation, priorBestScore, resultDecision.cursorVisible, resultDecision.cursorMask)
    }
    override fun renderGameplay(p: Painter, width: Float, height: Float) {
        val layout = RaidersLayout(width, height, roundPresentation, compactPresentation)
        val controls = phase == Phase.COUNTDOWN || phase == Phase.FLIGHT || phase == Phase.RESPAWN
        val context = when {
            phase == Phase.RESULT -> when {
                resultFlow.leavingStarted -> if (stage == 10) "FINAL CLEAR" else "NEXT STAGE"
                resultFlow.phaseFrame <= 16 -> "STAGE CLEAR"
                resultFlow.entering.speed != 0f -> "TAP TO REVEAL"
                else -> "TAP TO CONTINUE"
            }
            phase == Phase.GOAL_HOP -> "STAGE CLEAR"
            phase == Phase.STAGE_CARD -> "TAP TO START"
            phase == Phase.ALL_CLEAR -> "TEN STAGES CLEAR"
            phase == Phase.FINAL_RESULT -> null
            controls -> null
            else -> "NEXT STAGE"
        }
        // Between card texts during play, a pickup pane inside the field range announces the
        // pickup bonus.
        val announcement = context ?: if (controls && rewardText.any { it.x in -640f..640f && it.y in -480f..480f }) "+30 POINTS" else null
        val timeFrames = remainingFrames.coerceAtLeast(0)
        // Shows whole seconds and then tenths built from the leftover ticks; 3599 ticks gives 59
        // seconds and 59 ticks, 59/6 = 9, so "59.9".
        val time = "${(timeFrames / 60).toString().padStart(2, '0')}.${(timeFrames % 60) / 6}"
        val progress = "TIME $stage/10"
        // The field is scaled so its 320 width fills the given width; pop runs in finally so the
        // painter stack stays balanced if drawing throws.
        layout.render(p, id, score, time, progress, remainingFrames, announcement = announcement, showControls = controls) { field, w, h, hud -> field.push(0f, 0f, w / 320f); try { renderField(field, hud, !layout.adaptive) } finally { field.pop() } }
        if (layout.adaptive) {
            if (phase == Phase.RESULT) LandingAdaptivePresentation.score(p, layout, resultFlow, stage, lastBreakdown)
            if (stageFlow?.cardVisible == true) LandingAdaptivePresentation.stage(p, layout, stage)
            if (!controls && !roundPresentation && !compactPresentation && context != null) LandingAdaptivePresentation.hint(p, layout, context)
        }
        if (phase == Phase.FINAL_RESULT && resultDecision.panelVisible) RecoveredRaidersResult.render(p, id, score, resultFocus, resultFrame, width, height, roundPresentation, compactPresentation, priorBestScore, resultDecision.cursorVisible, resultDecision.cursorMask)
    }
    private fun renderField(p: Painter, showHud: Boolean = true, showPanels: Boolean = true) {
        p.rect(0f, 0f, 320f, 240f, 0xff000000.toInt())
        if (phase == Phase.FINAL_RESULT) { if (showHud) OriginalRaidersHud.landing(p, remainingFrames, score, stage); nativePickups.render(p); return }
        val flow = stageFlow
        // While scrolling, both pads are drawn at their old positions from the flow; otherwise at
        // the current launch and goal positions.
        if (phase == Phase.SCROLL && flow != null) { RecoveredLandingPresentation.pad(p, flow.oldLaunchX, flow.specialPad); RecoveredLandingPresentation.pad(p, flow.oldGoalX, false) } else RecoveredLandingPresentation.pads(p, stage == 10, launchPadX, goalPadX)
        // During the scroll both maps are drawn at their own moving offsets when an old map
        // exists.
        if (phase == Phase.SCROLL && flow != null) if (oldObjects.isNotEmpty()) { drawObjects(p, oldObjects, flow.oldMapX); drawObjects(p, objects, flow.newMapX) } else drawObjects(p, objects, currentMapX) else drawObjects(p, objects, currentMapX)
        val hop = if (phase == Phase.GOAL_HOP || phase == Phase.RESULT) goalHop else null
        when (phase) {
            Phase.DEPARTURE -> flow?.let { RaidersActor.bank("Landing_Jump").render(p, 320f, 240f, it.goalX, it.goalY, RaidersActor.Clip("JumpingIka", it.departure.frame)) }
            Phase.SCROLL, Phase.STAGE_CARD -> Unit
            Phase.ARRIVAL -> if (flow != null && flow.arrival.speed != 0f) RaidersActor.bank("Landing_Land").render(p, 320f, 240f, flow.goalX, flow.goalY, RaidersActor.Clip("LandingIka", flow.arrival.frame))
            Phase.ALL_CLEAR -> clearFlow?.let { RecoveredLandingPresentation.goal(p, it.poseFrame, it.x, it.y) }
            else -> RecoveredLandingPresentation.goal(p, hop?.poseFrame ?: phaseFrames.toFloat(), hop?.x ?: goalPadX, hop?.y ?: 40f)
        }
        // The bot is hidden while it waits off screen in recovery mode 1.
        if (phase != Phase.RESPAWN || recoveryMode == 2) RecoveredLandingPresentation.bot(p, body, left, right, presentationTicks.toFloat())
        if (showHud) OriginalRaidersHud.landing(p, remainingFrames, score, stage)
        nativePickups.render(p)
        if (comeOnVisible && phase in setOf(Phase.COUNTDOWN, Phase.FLIGHT, Phase.RESPAWN, Phase.GOAL_HOP)) RecoveredLandingResultPresentation.comeOn(p, hop?.x ?: goalPadX, hop?.y ?: 40f)
        if (phase == Phase.ALL_CLEAR && clearFlow?.congratulationsVisible == true) RecoveredLandingResultPresentation.congratulations(p)
        // Countdown digits come from the elapsed ticks and stop one tick before the countdown
        // ends.
        if (phase == Phase.COUNTDOWN && phaseFrames < COUNTDOWN_TICKS - 1) OriginalRaidersCountdown.render(p, 320f, 240f, OriginalRaidersCountdown.digit((phaseTime * 60f + 0.0001f).toInt()))
        if (showPanels && flow != null && flow.cardVisible) RecoveredLandingResultPresentation.stage(p, stage)
        // The text above the goal appears from the result flow's second frame, placed at the hop
        // position when one exists.
        if (phase == Phase.RESULT) { if (resultFlow.phaseFrame > 0) RecoveredLandingResultPresentation.nice(p, hop?.x ?: GOAL_PAD.x, hop?.y ?: 40f); if (showPanels) RecoveredLandingResultPresentation.score(p, resultFlow, stage, lastBreakdown) }
    }

    /**
     * Each object is drawn at its map x plus the offset of the map it belongs to.
     */
    private fun drawObjects(p: Painter, items: List<RecoveredLandingObject>, offset: Float) = items.forEach { if (it.visible) RecoveredLandingPresentation.draw(p, it.part, it.x + offset, it.y, fishPresentationTicks.toFloat(), it.flipped) }
    companion object {
        const val COUNTDOWN_TICKS = 121; const val READY_ANIMATION_TICKS = 120
        /**
         * Both pads have the same rectangle size and are mirrored across x = 0; only their x
         * changes as stages swap ends.
         */
        private val LAUNCH_PAD = RecoveredLandingPhysics.Rect(-560f, -20f, 160f, 40f)
        private val GOAL_PAD = RecoveredLandingPhysics.Rect(560f, -20f, 160f, 40f)
        private const val STEP = 1f / 60f
    }
}
