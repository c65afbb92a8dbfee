/*
 * Runs a timed descent game: a fixed 60-step-per-second loop moves through countdown, play,
 * time-up and result phases. During play each step feeds held input to an actor, scrolls a field
 * and object pool, resolves wall and object contacts, and advances a frame timer whose expiry ends
 * the run. Gameplay state lives in helpers using an internal coordinate space, and public values
 * such as playerX, depth and Rock map it to screen units by x*4-640 and 480-y*4. In the result
 * phase, presses, taps and a decision helper set a one-shot request that the host reads through
 * consumeRequest.
 */
package com.dalmefen.retrogames

class MiningGame(
    settings: Settings,
    seed: Int,
    internal val nativeSoundRandom: RecoveredRaidersSoundRandom,
    gameRandom: RecoveredMiningSpawn.RandomState,
) : BaseGame(GameId.MINING, settings, seed), RaidersResponsiveGame {
    enum class Phase { COUNTDOWN, PLAY, TIME_UP, RESULT }
    enum class Request { RESTART, HOME, SCORES }

    /**
     * Screen-unit view of one pool obstacle; for example x=160, y=120 maps to source x=0, y=0.
     */
    class Rock(internal val source: RecoveredMiningObjects.Obstacle) {
        constructor(x: Float, y: Float, gem: Boolean) : this(RecoveredMiningObjects.Obstacle().also {
            it.x = x * 4f - 640f; it.y = 480f - y * 4f
            // A gem gets kind 1 and rockKind -1, and a plain rock gets 0 for both.
            it.kind = if (gem) 1 else 0; it.rockKind = if (gem) -1 else 0
            it.active = true
        })
        var x: Float
            get() = (source.x + 640f) / 4f
            set(value) { source.x = value * 4f - 640f }
        var y: Float
            get() = (480f - source.y) / 4f
            set(value) { source.y = 480f - value * 4f }
        /**
         * True for any nonzero kind, so kind 2 objects also count as gems.
         */
        val gem: Boolean get() = source.kind != 0

        // Two rocks are equal only when they wrap the same pool slot object.
        override fun equals(other: Any?): Boolean = other is Rock && source === other.source
        override fun hashCode(): Int = source.hashCode()
    }

    private var request: Request? = null
    /**
     * Returns the pending request and clears it, so each request is handed out once.
     */
    fun consumeRequest(): Request? = request.also { request = null }

    /**
     * Read once at construction and passed to the result panel as the prior best.
     */
    internal var priorBestScore = settings.bestScore(id)
    internal val nativeObjects = RecoveredMiningObjects(gameRandom)
    private var nativeChunk = 1
    /**
     * Live list over the active pool slots in pool order, recomputed on every call; get builds a
     * fresh Rock each time, and equality relies on the wrapped object's identity.
     */
    val objects: List<Rock> = object : AbstractMutableList<Rock>() {
        override val size: Int get() = nativeObjects.pool.count { it.active }
        private fun at(index: Int) = nativeObjects.pool.filter { it.active }[index]
        override fun get(index: Int) = Rock(at(index))
        override fun add(index: Int, element: Rock) {
            // Only appending is accepted, but the element goes into the first inactive slot, which
            // may sit before active slots, so it can appear at a lower index than size.
            require(index == size) { "The native pool appends into its first free slot" }
            val slot = nativeObjects.pool.indexOfFirst { !it.active }
            // Throws IllegalStateException when every slot is active.
            check(slot >= 0) { "Mining pool is full" }
            nativeObjects.pool[slot] = element.source
            element.source.active = true
        }
        override fun removeAt(index: Int): Rock {
            val old = Rock(at(index))
            nativeObjects.deactivate(old.source)
            return old
        }
        override fun set(index: Int, element: Rock): Rock {
            val old = at(index)
            val slot = nativeObjects.pool.indexOf(old)
            // Setting the same wrapped object leaves the pool unchanged.
            if (old !== element.source) {
                nativeObjects.deactivate(old)
                nativeObjects.pool[slot] = element.source
                element.source.active = true
            }
            return Rock(old)
        }
        // Deactivates every slot instead of removing it, so the pool keeps its length.
        override fun clear() { nativeObjects.pool.forEach(nativeObjects::deactivate) }
    }

    override var compactPresentation = false
    override var roundPresentation = false
    var phase = Phase.COUNTDOWN
        private set
    var playerX = 160f
        private set
    val playerY: Float get() = (480f - nativeActor.motion.y) / 4f
    var depth = 0f
        private set
    private var nativeDepth = 180f
    private var nativeMaxDepth = 0f
    var speed = 0f
        private set
    val remaining: Float get() = nativeTimer.frames / 60f
    internal val resultDecision = RecoveredRaidersResultDecision()
    val usesMenuTouch: Boolean get() = phase == Phase.RESULT
    /**
     * Pinned at RESULT_WAIT_TICKS once the result phase starts; before that it follows phaseTicks.
     */
    internal val resultFrame: Int get() = if (phase == Phase.RESULT) OriginalMiningRules.RESULT_WAIT_TICKS else phaseTicks
    var resultFocus = 0
        private set
    val modeKey = "mining-native-scene-v6-d${settings.difficulty}"

    companion object {
        /**
         * One simulation step equals one sixtieth of a second.
         */
        private const val STEP = 1.0 / 60.0
    }
    private var accumulator = 0.0
    private var phaseTicks = 0
    internal val nativeTimer = RecoveredMiningTimer()
    val countdownDigit: Int get() = OriginalMiningRules.countdownDigit(phaseTicks)
    internal val nativeActor = RecoveredMiningActor()
    internal var musicStarted = false
        private set
    internal val nativeHitStop = RecoveredMiningHitStop()
    internal val nativeCamera = RecoveredMiningCamera()
    private var nativeMotion: RecoveredMiningMotion.State = RecoveredMiningMotion.State()
    internal val nativeState: RecoveredMiningMotion.State get() = nativeMotion
    internal val nativeField = RecoveredMiningField()
    internal val nativeTrail = RecoveredMiningTrail()
    data class RewardText(val text: String, val x: Float, val y: Float, val frame: Float)
    internal val nativeFloatText = RecoveredMiningFloatText()
    val rewardText: List<RewardText> get() = nativeFloatText.pool.filter {
        it.mode == 2 && it.paneFlags and 1 != 0
    }.map { RewardText(it.text, it.paneX, it.paneY, it.clocks[2].frame) }
    private val originalSounds = OriginalMiningSounds(nativeSoundRandom)

    init {
        // Two chunks are placed before the first update, and nativeChunk starts at 1, so chunks
        // generated later keep counting from there.
        nativeObjects.generate(-1, 0f)
        nativeObjects.generate(0, -960f)
    }

    init {
        status = "Ready"
        // Construction fails if no sound is returned for tick 0.
        emitSound(originalSounds.countdown(0) ?: error("Required value was null."))
    }

    constructor(settings: Settings, seed: Int) : this(
        settings,
        seed,
        RecoveredRaidersSoundRandom(seed),
        RecoveredMiningSpawn.RandomState.fromSeed(seed),
    )

    override fun update(dt: Float, input: Input) {
        // Non-finite or non-positive dt is ignored, so the accumulator cannot become NaN or
        // shrink.
        if (!dt.isFinite() || dt <= 0f) return
        if (phase == Phase.RESULT) {
            // In the result phase the decision helper runs on real time rather than fixed steps;
            // RETRY maps to RESTART and any other choice maps to HOME.
            resultDecision.update(dt)?.let { request = if (it == RecoveredRaidersResultDecision.Choice.RETRY) Request.RESTART else Request.HOME }
            return
        }
        accumulator += dt
        // The small epsilon lets an accumulator that rounding left just below STEP still run a
        // step. A large dt runs several steps, and the loop stops as soon as RESULT is reached.
        while (accumulator + 0.0000001 >= STEP && phase != Phase.RESULT) {
            accumulator -= STEP
            when (phase) {
                Phase.COUNTDOWN -> {
                    nativeObjects.tickClocks()
                    phaseTicks++
                    originalSounds.countdown(phaseTicks)?.let(::emitSound)
                    // Leaving the countdown resets phaseTicks so that TIME_UP can later count from
                    // zero.
                    if (phaseTicks >= OriginalMiningRules.COUNTDOWN_TICKS) {
                        phase = Phase.PLAY
                        phaseTicks = 0
                        status = "40.0"
                    }
                }
                Phase.PLAY -> advance(input)
                Phase.TIME_UP -> {
                    // The time-up phase waits RESULT_WAIT_TICKS steps before the result panel
                    // takes input.
                    phaseTicks++
                    if (phaseTicks >= OriginalMiningRules.RESULT_WAIT_TICKS) { phase = Phase.RESULT; phaseTicks = 0 }
                }
                Phase.RESULT -> Unit
            }
            // Movement sounds play on every step after the countdown, with a flag marking steps
            // outside PLAY.
            if (phase != Phase.COUNTDOWN) {
                originalSounds.movement(
                    nativeActor.motion.vy,
                    nativeActor.gold,
                    nativeActor.motion.boosting,
                    phase != Phase.PLAY,
                ).forEach(::emitSound)
            }
        }
        // Leftover time is dropped once the result phase starts.
        if (phase == Phase.RESULT) accumulator = 0.0
    }

    private fun advance(input: Input) {
        musicStarted = true
        // During a hit stop only clocks tick; the actor, field and objects do not move, and the
        // timer does not call finishFrame, so time does not run down.
        if (nativeHitStop.advance()) {
            nativeActor.tickClocks()
            nativeObjects.tickClocks()
            nativeFloatText.tickClocks()
            return
        }
        // Control bits are OR-ed together; A and R both set 0x01.
        var controls = if (Action.A in input.held || Action.R in input.held) 0x01 else 0
        if (Action.LEFT in input.held) controls = controls or 0x40000
        if (Action.RIGHT in input.held) controls = controls or 0x80000
        if (Action.DOWN in input.held) controls = controls or 0x4000
        nativeActor.advance(input.x, controls)
        nativeMotion = nativeActor.motion
        nativeObjects.updateActors()
        nativeFloatText.tickActors()
        if (nativeActor.goldEnded) nativeObjects.lastSpawnChunks[2] = nativeChunk
        speed = nativeMotion.vy * 15f
        nativeTrail.advance(nativeMotion.x, nativeMotion.y, nativeMotion.vy)
        // The field calls back with an object centre whenever it needs a new chunk, and
        // nativeChunk increments after each use.
        nativeField.advance(nativeMotion.vy) { objectCenter ->
            nativeObjects.generate(nativeChunk++, objectCenter, nativeActor.gold)
        }
        nativeDepth = nativeField.depth
        // Score uses the deepest point reached, so it never drops when the depth value falls.
        if (nativeMaxDepth < nativeDepth) {
            nativeMaxDepth = nativeDepth
        }
        nativeObjects.scrollAndCull(nativeMotion.vy, nativeChunk)
        // Depth is screen units below the start; for example a field depth of 580 gives
        // (580-180)/4 = 100.
        depth = (nativeDepth - 180f) / 4f
        playerX = (nativeMotion.x + 640f) / 4f
        for (wall in nativeField.edges) {
            // Wall hits are skipped while gold or while the actor cannot take damage; each
            // overlapping wall starts a camera shake, a 4-step hit stop and a damage sound.
            if (!nativeActor.gold && nativeActor.canTakeDamage && RecoveredMiningContacts.overlapsWall(nativeActor, wall)) {
                nativeCamera.start(nativeActor.motion.vx, nativeActor.motion.vy, 13.5f)
                nativeHitStop.start(4)
                nativeActor.wallContact(wall.x)
                emitSound(originalSounds.event("Damage"))
            }
        }
        for (obj in nativeObjects.pool) {
            if (!RecoveredMiningContacts.overlaps(nativeActor, obj)) continue
            if (obj.kind == 0) {
                // A gold actor breaks the rock and gains 60 timer frames, one second.
                if (nativeActor.gold) {
                    nativeObjects.breakRock(obj)
                    nativeHitStop.start(4)
                    nativeFloatText.spawn(60, nativeActor.motion.x, nativeActor.motion.y)
                    nativeTimer.add(60)
                    emitSound(originalSounds.event("MutekiBreak"))
                } else if (nativeActor.canTakeDamage) {
                    nativeCamera.start(
                        nativeActor.motion.vx,
                        nativeActor.motion.vy,
                        if (nativeActor.gold) 16f else 13.5f,
                    )
                    nativeObjects.breakRock(obj)
                    nativeHitStop.start(4)
                    nativeActor.contact(0, obj.x, false)
                    emitSound(originalSounds.event("Damage"))
                }
            } else {
                // Kind 2 adds 120 frames and other pickups add MINING_COIN_FRAMES; the object is
                // then deactivated so it cannot be collected twice.
                val bonus = if (obj.kind == 2) 120 else OriginalRaidersParameters.MINING_COIN_FRAMES
                nativeFloatText.spawn(bonus, nativeActor.motion.x, nativeActor.motion.y)
                nativeTimer.add(bonus)
                emitSound(originalSounds.event(if (obj.kind == 2) "GetIkura" else "GetCoin"))
                nativeActor.contact(obj.kind, obj.x, true)
                nativeObjects.deactivate(obj)
            }
        }
        nativeActor.constrain(nativeDepth)
        nativeActor.positionVertically()
        if (nativeActor.motion.braking && nativeActor.clocks[0].speed == 0f) {
            nativeObjects.translate(0f, 0f); nativeField.translate(0f, 0f); nativeTrail.translate(0f, 0f)
        }
        // Every layer is shifted by the same camera offset, so relative positions stay unchanged.
        nativeCamera.advance { dx, dy ->
            nativeActor.translate(dx, dy); nativeObjects.translate(dx, dy)
            nativeField.translate(dx, dy); nativeTrail.translate(dx, dy)
        }
        // Read again after the camera moved the actor so that playerX and speed match the drawn
        // position.
        nativeMotion = nativeActor.motion
        playerX = (nativeMotion.x + 640f) / 4f
        speed = nativeMotion.vy * 15f
        nativeActor.tickClocks()
        nativeObjects.tickClocks()
        nativeFloatText.tickClocks()
        // On the step where the timer ends, the score is left at its previous value.
        val ended = nativeTimer.finishFrame()
        elapsed = nativeTimer.elapsedFrames / 60f
        if (!ended) score = OriginalMiningRules.scoreForNativeDistance(nativeMaxDepth, 180f)
        status = OriginalMiningRules.timerText(remaining)
        if (ended) finishRun()
    }

    private fun finishRun() {
        // Zeroes the timer and marks the run over; the TIME_UP phase then counts up to the result
        // screen.
        nativeTimer.frames = 0
        over = true
        phase = Phase.TIME_UP
        phaseTicks = 0
        status = "Time up"
    }

    /**
     * Converts a screen depth to the field depth and returns the tunnel edges in screen x; for
     * example centre 0 and width 80 give (150, 170).
     */
    fun tunnelAt(worldDepth: Float): Pair<Float, Float> {
        val route = RecoveredMiningRoute.sample(worldDepth * 4f + 180f)
        val half = route.width * 0.5f
        return ((route.center - half + 640f) / 4f) to ((route.center + half + 640f) / 4f)
    }

    override fun press(action: Action) {
        // Input only counts in the result phase and while the decision helper is not busy.
        if (phase != Phase.RESULT || resultDecision.busy) return
        when(action){
            // Any direction toggles the focus between rows 0 and 1.
            Action.UP,Action.DOWN,Action.LEFT,Action.RIGHT->{resultFocus=1-resultFocus;resultDecision.focus(resultFocus)}
            Action.A->resultDecision.select(resultFocus)
            Action.B->request=Request.HOME
            Action.X->request=Request.SCORES
            else->Unit
        }
    }
    data class ResultLayout(val x: Float, val y: Float, val width: Float, val height: Float, val rowHeight: Float)
    fun resultLayout(width: Float, height: Float): ResultLayout {
        val g = RecoveredRaidersResult.layout(width,height,roundPresentation,compactPresentation)
        return ResultLayout(g.x,g.y,g.width,g.height,g.rowHeight)
    }
    /**
     * Taps use the same 360 by 360 viewport as render.
     */
    override fun tap(x: Float, y: Float) = tapViewport(x, y, 360f, 360f)
    fun tapViewport(x: Float, y: Float, width: Float, height: Float) {
        if (!usesMenuTouch || !resultDecision.acceptsPointer || width <= 0f || height <= 0f) return
        val g = resultLayout(width,height)
        // Only the bottom two rows of the panel accept taps, from bottom minus two rows up to
        // bottom.
        if (x !in g.x..(g.x+g.width) || y < g.y+g.height-g.rowHeight*2f || y >= g.y+g.height) return
        // For example rowHeight 20 and a panel bottom at 200 put y=185 at (185-160)/20 = 1.25,
        // which selects row 1.
        resultFocus = ((y-(g.y+g.height-g.rowHeight*2f))/g.rowHeight).toInt().coerceIn(0,1)
        resultDecision.select(resultFocus, pointer = true)
    }

    override fun render(p: Painter) = renderGameplay(p, 360f, 360f)

    override fun renderGameplay(p: Painter, width: Float, height: Float) {
        if (width <= 0f || height <= 0f) return
        // During play the reward text with the smallest frame value is shown.
        val rewardDescription = if (phase == Phase.PLAY) rewardText.minWithOrNull(compareBy { it.frame })?.text else null
        // The time text is whole seconds plus tenths; for example 754 frames gives "12" and
        // (34/6)=5, so "12.5".
        RaidersLayout(width, height, roundPresentation, compactPresentation).render(p, id, score, (nativeTimer.frames / 60).toString().padStart(2, '0') + "." + ((nativeTimer.frames % 60) / 6), "TIME", nativeTimer.frames, rewardDescription, showControls = phase == Phase.COUNTDOWN || phase == Phase.PLAY) { field, fw, fh, hud ->
            MiningFieldPresentation.render(field, fw, fh, nativeField) { fieldPainter ->
                MiningTrailPresentation.render(fieldPainter, fw, fh, nativeTrail)
                for (obj in nativeObjects.pool) if (obj.active) MiningBotPresentation.renderObject(fieldPainter, fw, fh, obj)
            }
            MiningBotPresentation.render(field, fw, fh, nativeActor)
            nativeFloatText.render(field, fw, fh)
            if (hud) OriginalRaidersHud.timeAndScore(field, fw, fh, remaining, score, null, nativeTimer.frames)
            // The countdown digit is drawn only for the first 120 ticks.
            if (phase == Phase.COUNTDOWN && phaseTicks < 120) OriginalRaidersCountdown.render(field, fw, fh, countdownDigit)
        }
        // The result panel draws in both TIME_UP and RESULT, but only when the decision helper
        // reports it visible.
        if ((phase == Phase.TIME_UP || phase == Phase.RESULT) && resultDecision.panelVisible) RecoveredRaidersResult.render(p, id, score, resultFocus, resultFrame, width, height, roundPresentation, compactPresentation,priorBestScore,resultDecision.cursorVisible,resultDecision.cursorMask)
    }
}
