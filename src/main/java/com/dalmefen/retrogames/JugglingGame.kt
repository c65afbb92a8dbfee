/*
 * Runs a two-catcher juggling game. A left and a right catcher bounce fish across a 1280x960
 * source field, falling coins can be collected, and each dropped fish costs a heart until none
 * remain. update drives a fixed 60 Hz loop through COUNTDOWN, PLAY, RESULT_WAIT and RESULT, and
 * only PLAY calls advance. advance moves the catchers, integrates every ball, handles drops,
 * releases queued fish, resolves catches and then applies progression events. Physics runs in
 * source coordinates; view-space properties convert on each read and write for input and
 * rendering, and renderGameplay only reads the shared state.
 */
package com.dalmefen.retrogames

import kotlin.math.abs

class JugglingGame(settings: Settings, seed: Int) : BaseGame(GameId.JUGGLING, settings, seed), RaidersResponsiveGame {
    /**
     * Captured once at construction, so it holds the best score from before this run.
     */
    internal var priorBestScore = settings.bestScore(id)
    var phase = Phase.COUNTDOWN
        private set
    internal val resultDecision = RecoveredRaidersResultDecision()
    /**
     * Seconds of frame time not yet consumed by whole 60 Hz steps; the remainder carries into the
     * next update call.
     */
    private var accumulator = 0.0

    // Source coordinates span 1280x960 around the origin; view coordinates span 360x360.
    data class Ball(val nativeCoordinates: Unit, var sourceX: Float, var sourceY: Float, var sourceVx: Float, var sourceVy: Float, val gem: Boolean = false, val rare: Boolean = false) {
        /**
         * The leading Unit argument keeps this view-space constructor from clashing with the
         * source-space primary one, since both would otherwise accept four floats. Example: view
         * (90, 63.75) becomes source (90/360*1280-640, 480-63.75/360*960) = (-320, 310). Balls
         * built this way are never rare.
         */
        constructor(x: Float, y: Float, vx: Float, vy: Float, gem: Boolean = false) : this(Unit, x / 360f * 1280f - 640f, 480f - y / 360f * 960f, vx / 60f / 360f * 1280f, 960f * (-vy / 60f / 360f), gem)
        /**
         * Source y grows upward and view y grows downward, so the y conversions flip the sign.
         * Velocities convert between view units per second and source units per 60 Hz tick, e.g.
         * vx 60 gives 60/60/360*1280 ≈ 3.56 source units per tick.
         */
        var x: Float get() = (sourceX + 640f) * 360f / 1280f; set(value) { sourceX = 1280f * value / 360f - 640f }
        var y: Float get() = (480f - sourceY) * 360f / 960f; set(value) { sourceY = 480f - 960f * value / 360f }
        var vx: Float get() = sourceVx * 60f * 360f / 1280f; set(value) { sourceVx = 1280f * value / 360f / 60f }
        var vy: Float get() = -sourceVy * 60f * 360f / 960f; set(value) { sourceVy = -value * 960f / 360f / 60f }
        /**
         * In the code, mode 0 marks a ball for removal at the end of the tick, 2 a fish waiting in
         * the release queue, and 3 a ball in flight. serial is -1 whenever the ball is not queued.
         */
        internal var mode = 3; internal var serial = -1; internal var delay = 0; internal var wait = 0; internal var type = 0
        internal var gravity = if (gem) RecoveredJugglingCoins.GRAVITY else RecoveredJugglingPhysics.INITIAL_GRAVITY
        internal var spinSpeed = 0f; internal var spinFrame = 0f; var spin = 0f; var bounced = false; var respawnTicks = 0; internal var speed = 1f
    }

    /**
     * The game starts with one queued fish at source (-320, 310), holding serial 0 so it is the
     * first to be released.
     */
    val balls = mutableListOf(Ball(90f, 63.75f, 0f, 0f).apply { mode = 2; serial = 0 })
    /**
     * Two rare coins are allocated once and reused by slot index; a coin is put back into balls
     * whenever a clear event assigns it a birth position.
     */
    private val rareCoins = List(2) { Ball(Unit, 0f, 0f, 0f, 0f, true, true).apply { mode = 0 } }
    /**
     * Starting at the 240 cap keeps perfectClear false until a perfect clear resets this counter
     * to 0.
     */
    private var perfectClearFrame = 240
    internal val nativeFloatText = RecoveredJugglingFloatText(); internal val nativeHearts = RecoveredJugglingHearts(); internal val nativeRandom = RecoveredMiningSpawn.RandomState(123456789, 362436069, 521288629, seed)
    /**
     * The crowd gets a second random stream whose seed is the game seed xor a constant, so it
     * differs from nativeRandom while staying reproducible for a given seed.
     */
    internal val nativeCrowd = RecoveredJugglingCrowd(nativeRandom, RecoveredMiningSpawn.RandomState(123456789, 362436069, 521288629, seed xor 0x4265_6174))
    internal var musicStarted = false
        private set
    private val crowdRhythm = RecoveredJugglingRhythm()
    private var leftSource = -350f; private var rightSource = 350f; private var ballSpeed = 1f
    /**
     * Toss frames count up each PLAY tick to their caps (24 left, 16 right) and drop to 0 on a
     * catch; the move animation is only touched once the cap is reached again.
     */
    internal var leftTossFrame = 12 * 2
        private set
    internal var rightTossFrame = 8 * 2
        private set
    private var leftMoveSpeed = 0f; private var rightMoveSpeed = 0f
    internal var leftMoveFrame = 0f
        private set
    internal var rightMoveFrame = 0f
        private set
    internal var leftSliding = false
        private set
    internal var rightSliding = false
        private set
    internal var leftUseMove = false
        private set
    internal var rightUseMove = false
        private set
    internal var leftMoving = false
        private set
    internal var rightMoving = false
        private set
    data class DashEffect(val x: Float, val y: Float, val left: Boolean, var frame: Int = 0)
    /**
     * The dash-held flags store last tick's button state, so a dash starts only on the tick a
     * shoulder button goes from released to pressed.
     */
    internal val dashEffects = mutableListOf<DashEffect>(); private var leftFacing = true; private var rightFacing = true; private var leftDashHeld = false; private var rightDashHeld = false; private var leftVelocity = 0f; private var rightVelocity = 0f
    /**
     * scheduledFish carries an ADD_FISH event from one tick's progression into the next tick's
     * catch pass. lastCatchLeft picks the side on which a newly added fish appears.
     */
    private val progression = RecoveredJugglingProgression(); private var scheduledFish = false; private var lastCatchLeft = true
    val modeKey = "juggling-native-v4-d" + settings.difficulty
    private val sounds = OriginalJugglingSounds(seed)

    init {
        nativeCrowd.initialize(0x5365_6174 xor seed, crowdFish())
        sounds.countdown(0)?.let { emitSound(it) }
    }

    /**
     * Each feedback id returned for the event name is assigned to feedback in turn.
     */
    private fun soundEvent(name: String) { for (feedbackId in sounds.event(name)) feedback = feedbackId }
    private var phaseTicks = 0
    private var request: Request? = null
    var resultFocus = 0
        private set
    /**
     * Once in RESULT, phaseTicks has been reset to 0, so the result view is given the finished
     * wait length instead.
     */
    internal val resultFrame get() = if (phase == Phase.RESULT) ObservedJugglingFlow.RESULT_WAIT_TICKS else phaseTicks
    /**
     * perfectClear stays true for 180 ticks, three seconds at 60 Hz, after a perfect clear. Hearts
     * and reward texts are shown only while bit 0 of their pane flags is set.
     */
    data class LifeHeart(val x: Float, val y: Float, val frame: Float); val perfectClear get() = perfectClearFrame < 180; val lifeHearts: List<LifeHeart> get() = nativeHearts.pool.filter { it.mode in 1..3 && (it.paneFlags and 1) != 0 }.map { LifeHeart(it.paneX, it.paneY, it.clock.frame) }; val hudLifeFrames: List<Float> get() = nativeHearts.hudFrames
    val musicFrame get() = crowdMusicSample; val followsMusicPlayback get() = crowdFollowingPlayback
    private var crowdPlayback: (() -> Long?)? = null; private var crowdFollowingPlayback = false; private var crowdMusicSample = 0
    fun followPlaybackFrames(provider: () -> Long?) { crowdPlayback = provider }
    /**
     * When the provider gives a non-negative playback position, the crowd follows it. On the first
     * such tick, the rhythm's previous frame is set to the same sample so no beats are seen as
     * skipped. Without playback, the sample advances 800 per tick and wraps at FRAMES.
     */
    private fun tickCrowdMusic() { val playback = crowdPlayback?.invoke()?.takeIf { it >= 0 }; if (playback != null) { val sample = OriginalBeatzTimeline.sourceFrame(playback, RecoveredJugglingRhythmData.FRAMES, 0); if (!crowdFollowingPlayback) crowdRhythm.previous = sample; crowdFollowingPlayback = true; crowdMusicSample = sample } else { crowdFollowingPlayback = false; crowdMusicSample = (crowdMusicSample + 800) % RecoveredJugglingRhythmData.FRAMES }; crowdRhythm.observe(crowdMusicSample, nativeCrowd.pool) }
    data class Spectator(val x: Float, val y: Float, val frames: List<Float>, val order: List<Int>); val spectators: List<Spectator> get() = nativeCrowd.pool.filter { it.mode != 0 }.map { Spectator(it.paneX, it.paneY, it.clocks.map { c -> c.frame }, it.order.toList()) }
    private fun crowdFish() = balls.filter { !it.gem }.map { RecoveredJugglingCrowd.Fish(it.sourceX, it.sourceY, it.mode) }
    data class RewardText(val text: String, val x: Float, val y: Float, val frame: Float); val rewardText: List<RewardText> get() = nativeFloatText.pool.filter { it.mode == 2 && (it.paneFlags and 1) != 0 }.map { RewardText(it.text, it.paneX, it.paneY, it.clocks[2].frame) }
    /**
     * With the default leftSource of -350, this reads (−350+640)*360/1280 = 81.5625 in view space.
     */
    private var left: Float
        get() = (leftSource + 640f) * 360f / 1280f
        set(value) { leftSource = 1280f * value / 360f - 640f }
    private var right: Float
        get() = (rightSource + 640f) * 360f / 1280f
        set(value) { rightSource = 1280f * value / 360f - 640f }
    val lives get() = nativeHearts.lives
    private var lifeLossNoticeTicks = 0
    override var roundPresentation = false; override var compactPresentation = false
    val usesMenuTouch get() = phase == Phase.RESULT
    val countdownDigit get() = ObservedJugglingFlow.countdown(phaseTicks)
    enum class Request { RESTART, HOME, SCORES }
    enum class Phase { COUNTDOWN, PLAY, RESULT_WAIT, RESULT }
    data class ResultLayout(val x: Float, val y: Float, val width: Float, val height: Float, val rowHeight: Float)
    fun resultLayout(width: Float, height: Float): ResultLayout { val g = RecoveredRaidersResult.layout(width, height, roundPresentation, compactPresentation); return ResultLayout(g.x, g.y, g.width, g.height, g.rowHeight) }
    /**
     * Hands out a pending request only once: the second call in a row returns null.
     */
    fun consumeRequest(): Request? {
        val request = this.request
        this.request = null
        return request
    }
    /**
     * In RESULT, a tap counts only inside the bottom two rows of the result box. Example: with y
     * 0, height 300 and rowHeight 40, the band is 220..300, so y 250 picks row 0 and y 270 row 1.
     * In PLAY, a tap left of view x 180 moves the left catcher and any other tap moves the right
     * one.
     */
    fun tapViewport(x: Float, y: Float, width: Float, height: Float) { if (width <= 0f || height <= 0f) return; if (phase == Phase.RESULT) { if (!resultDecision.acceptsPointer) return; val g = resultLayout(width, height); if (x !in g.x..g.x + g.width) return; if (y < g.y + g.height - g.rowHeight * 2f || y >= g.y + g.height) return; resultFocus = ((y - (g.y + g.height - 2f * g.rowHeight)) / g.rowHeight).toInt().coerceIn(0, 1); resultDecision.select(resultFocus, true) } else if (phase != Phase.PLAY) return else { val sx = RaidersLayout(width, height, roundPresentation, compactPresentation).worldX(x); if (sx < 180f) left = sx.coerceIn(19.6875f, 154.6875f) else right = sx.coerceIn(189.14062f, 350.85938f) } }
    /**
     * The view clamps 19.6875..154.6875 and 189.14062..350.85938 are the source ranges -570..-90
     * and 32.5..607.5 that advance also enforces.
     */
    fun movePaddle(side: Int, worldX: Float) { if (phase != Phase.PLAY) return; when (side) { 0 -> left = worldX.coerceIn(19.6875f, 154.6875f); 1 -> right = worldX.coerceIn(189.14062f, 350.85938f) } }

    override fun tap(x: Float, y: Float) { tapViewport(x, y, 360f, 360f) }

    /**
     * Keys act only on the result screen, and only when the decision is not busy. Any direction
     * toggles focus between the two rows.
     */
    override fun press(action: Action) {
        if (phase == Phase.RESULT && !resultDecision.busy) {
            when (action) {
                Action.UP, Action.DOWN, Action.LEFT, Action.RIGHT -> { resultFocus = 1 - resultFocus; resultDecision.focus(resultFocus) }
                Action.A -> resultDecision.select(resultFocus)
                Action.B -> request = Request.HOME
                Action.X -> request = Request.SCORES
                else -> {}
            }
        }
    }

    override fun update(dt: Float, input: Input) {
        // Non-finite or non-positive frame times are ignored, so they cannot push the accumulator
        // backward or poison it with NaN.
        if (!dt.isFinite() || dt <= 0f) return
        // The result screen runs on real dt, not fixed steps. A RETRY choice becomes RESTART and
        // any other choice becomes HOME.
        if (phase == Phase.RESULT) { resultDecision.update(dt)?.let { request = if (it == RecoveredRaidersResultDecision.Choice.RETRY) Request.RESTART else Request.HOME }; return }
        accumulator += dt.toDouble()
        // Fixed 60 Hz simulation steps.
        while (accumulator + 1e-7 >= 1 / 60.0 && phase != Phase.RESULT) {
            // Example: dt 0.05 adds three 1/60 s steps. The 1e-7 slack lets an accumulator that
            // rounds to just under one step still run it.
            accumulator -= 1 / 60.0
            perfectClearFrame = (perfectClearFrame + 1).coerceAtMost(240); nativeFloatText.tickActors(); nativeHearts.tickActors(); if (lifeLossNoticeTicks > 0) lifeLossNoticeTicks--
            when (phase) {
                // The dash-held flags are refreshed during the countdown, so a shoulder button
                // already held when play begins does not count as a new dash.
                Phase.COUNTDOWN -> { nativeCrowd.observeFish(crowdFish()); nativeCrowd.tickActors(); leftDashHeld = input.held.contains(Action.L) || input.held.contains(Action.ZL); rightDashHeld = input.held.contains(Action.R) || input.held.contains(Action.ZR); phaseTicks++; sounds.countdown(phaseTicks)?.let { emitSound(it) }; if (phaseTicks >= ObservedJugglingFlow.COUNTDOWN_TICKS) { phase = Phase.PLAY; phaseTicks = 0 } }
                Phase.PLAY -> { musicStarted = true; tickCrowdMusic(); nativeCrowd.tickActors(); advance(input) }
                Phase.RESULT_WAIT -> { nativeCrowd.tickActors(); phaseTicks++; if (phaseTicks >= ObservedJugglingFlow.RESULT_WAIT_TICKS) { phase = Phase.RESULT; phaseTicks = 0 } }
                Phase.RESULT -> {}
            }
            // Clocks tick after the actors in every phase, so animations keep running through the
            // countdown and the result wait.
            nativeFloatText.tickClocks(); nativeHearts.tickClocks(); nativeCrowd.tickClocks()
        }
    }

    /**
     * lane counts the other queued fish on the same side, and serial is one more than the highest
     * queued serial. Example: queued serials 0 and 1 give 2; an empty queue gives 0. The ball is
     * reset to the spawn state and has to wait out spawn.delay before release.
     */
    private fun spawnFish(ball: Ball, leftSide: Boolean, first: Boolean = false) { val fish = balls.filter { !it.gem }; val waiting = fish.filter { it !== ball && it.serial >= 0 }; val lane = waiting.count { (it.sourceX < 0f) == leftSide }; val spawn = RecoveredJugglingPhysics.spawn(leftSide, lane, first); ball.sourceX = spawn.x; ball.sourceY = spawn.y; ball.sourceVx = 0f; ball.sourceVy = 0f; ball.gravity = spawn.gravity; ball.delay = spawn.delay; ball.wait = 0; ball.mode = 2; ball.serial = (waiting.maxOfOrNull { it.serial } ?: -1) + 1; ball.type = RecoveredJugglingPhysics.type(fish.indexOfFirst { it === ball }); ball.bounced = false; ball.spin = 0f; ball.spinFrame = 0f; ball.spinSpeed = 0f; ball.respawnTicks = spawn.delay }
    private fun advance(input: Input) {
        elapsed += 1f / 60f
        leftMoveFrame = RecoveredRaidersMath.animationStep(leftMoveFrame, leftMoveSpeed, 1f, 15, 1).frame
        rightMoveFrame = RecoveredRaidersMath.animationStep(rightMoveFrame, rightMoveSpeed, 1f, 15, 1).frame
        dashEffects.forEach { it.frame++ }; dashEffects.removeAll { it.frame >= 11 }

        // Holding B hands the left stick to the right catcher and zeroes the left input. The right
        // input sums both sticks, clamped to -1..1.
        val leftInput = if (input.held.contains(Action.B)) 0f else input.x
        val rightInput = ((if (input.held.contains(Action.B)) input.x else 0f) + input.rightX).coerceIn(-1f, 1f)
        val leftDash = input.held.contains(Action.L) || input.held.contains(Action.ZL)
        val rightDash = input.held.contains(Action.R) || input.held.contains(Action.ZR)
        // The dash argument is true only on the press edge described by the held flags.
        val leftStep = RecoveredJugglingMovement.step(
            leftSource, leftVelocity, leftSliding, leftFacing, leftInput, leftDash && !leftDashHeld
        )
        val rightStep = RecoveredJugglingMovement.step(
            rightSource, rightVelocity, rightSliding, rightFacing, rightInput, rightDash && !rightDashHeld
        )
        leftSource = leftStep.x
        rightSource = rightStep.x
        leftVelocity = leftStep.velocity
        rightVelocity = rightStep.velocity
        leftSliding = leftStep.sliding
        rightSliding = rightStep.sliding
        leftFacing = leftStep.facingLeft
        rightFacing = rightStep.facingLeft
        leftDashHeld = leftDash
        rightDashHeld = rightDash
        val leftCommand = leftVelocity
        val rightCommand = rightVelocity
        // The clamps are applied after the step, so the velocity returned by the step is kept even
        // when the position hits a wall.
        leftSource = leftSource.coerceIn(-570f, -90f)
        rightSource = rightSource.coerceIn(32.5f, 607.5f)
        // The effect is placed 60 source units behind the direction of travel; the right catcher
        // uses 17.5.
        if (leftStep.dashStarted) dashEffects.add(
            DashEffect(leftSource + if (leftVelocity < 0f) 60f else -60f, -400f, leftVelocity < 0f)
        )
        if (rightStep.dashStarted) dashEffects.add(
            DashEffect(rightSource + if (rightVelocity < 0f) 17.5f else -17.5f, -405f, rightVelocity < 0f)
        )
        for (sound in OriginalJugglingSounds.slides(if (rightStep.dashStarted) 1 else 0, if (leftStep.dashStarted) 1 else 0)) soundEvent(sound)

        leftTossFrame = (leftTossFrame + 1).coerceAtMost(12 * 2)
        rightTossFrame = (rightTossFrame + 1).coerceAtMost(8 * 2)
        leftMoving = leftCommand != 0f; rightMoving = rightCommand != 0f
        // The left move animation restarts only once 24 ticks have passed since the last left
        // catch, so a toss animation is not cut short. A negative command produces a positive
        // animation speed.
        if (leftTossFrame >= 12 * 2) {
            if (!leftMoving) { leftMoveFrame = 0f; leftMoveSpeed = 0f; leftUseMove = false }
            else {
                val speed = RecoveredRaidersMath.fused(abs(leftCommand) / 14.2f, 0.59999996f, 0.3f) * (if (leftCommand < 0f) 1 else -1)
                // When movement resumes from rest, a negative speed starts the animation at frame
                // 15 and a positive one at frame 0; the right catcher starts at 7.5 instead.
                if (leftMoveSpeed == 0f) leftMoveFrame = if (speed < 0f) 15f else 0f
                leftMoveSpeed = speed; leftUseMove = true
            }
        }
        // While the right catcher slides, its move animation is frozen at frame 15.
        if (rightSliding) {
            if (rightMoveSpeed != 0f) { rightMoveFrame = 15f; rightMoveSpeed = 0f; rightUseMove = true }
        } else if (rightTossFrame >= 8 * 2) {
            if (!rightMoving) { rightMoveFrame = 0f; rightMoveSpeed = 0f; rightUseMove = false }
            else {
                val speed = RecoveredRaidersMath.fused(abs(rightCommand) / 14.2f, 0.70000005f, 0.4f) * (if (rightCommand < 0f) 1 else -1)
                if (rightMoveSpeed == 0f) rightMoveFrame = if (speed < 0f) 15f else 7.5f
                rightMoveSpeed = speed; rightUseMove = true
            }
        }

        balls.forEach { ball ->
            if (ball.mode == 0) return@forEach
            if (ball.gem) {
                // Coin steps change only x, y and vertical speed; coins keep no horizontal
                // velocity of their own.
                val t = RecoveredJugglingCoins.step(ball.sourceX, ball.sourceY, ball.sourceVy)
                ball.sourceX = t.x
                ball.sourceY = t.y
                ball.sourceVy = t.velocity
            } else {
                val t = RecoveredRaidersMath.ballStep(
                    ball.sourceX, ball.sourceY, ball.sourceVx, ball.sourceVy, ball.gravity, ball.speed, ball.mode, ball.wait
                )
                ball.sourceX = t.x
                ball.sourceY = t.y
                ball.sourceVx = t.velocityX
                ball.sourceVy = t.velocityY
                ball.wait = t.wait
                // respawnTicks is the part of the release delay still left, never negative.
                ball.respawnTicks = (ball.delay - ball.wait).coerceAtLeast(0)
                // Spin is animated only after a fish has been caught once. Its speed decays by a
                // factor that depends on the fish type, and the displayed spin is the frame
                // divided by -10.
                if (ball.bounced) {
                    ball.spinFrame = RecoveredRaidersMath.animationStep(
                        ball.spinFrame, ball.spinSpeed, 1f, 40 - 1, 1
                    ).frame
                    ball.spinSpeed *= RecoveredJugglingPhysics.spinDecay(ball.type)
                    ball.spin = -ball.spinFrame / 10f
                }
            }
        }

        // Fish that fell below the floor cost a life.
        for (ball in balls.filter { it.mode == 3 && !it.gem && it.sourceY + 80f < -480f }) {
            // A fish counts as dropped once it is more than 80 source units below the -480 bottom
            // edge.
            nativeHearts.lives -= 1
            nativeHearts.spawn(ball.sourceX); lifeLossNoticeTicks = 60; progression.dropped()
            soundEvent("Fall")
            // While hearts remain, the same Ball object goes back into the queue on the side where
            // it fell. Otherwise it is marked for removal at the end of the tick.
            if (lives > 0) spawnFish(ball, ball.sourceX < 0f) else ball.mode = 0
        }
        for (coin in balls.filter { it.gem && it.mode != 0 && RecoveredJugglingCoins.missed(it.sourceY) }) {
            // Only normal coins report a miss to progression; a missed rare coin just disappears.
            coin.mode = 0; if (!coin.rare) progression.coinMissed()
        }

        // Release the waiting fish with the lowest serial once its delay has passed.
        val next = balls.filter { !it.gem && it.serial >= 0 }.minByOrNull { it.serial }
        // The head of the queue waits until its delay has passed and until permitsRelease accepts
        // it against every fish already in flight.
        if (next != null && next.wait >= next.delay && balls.filter { !it.gem && it.mode == 3 }.all { other ->
                RecoveredJugglingPhysics.permitsRelease(next.sourceX, next.wait, next.delay,
                    other.sourceX, other.sourceY, other.sourceVx, other.type) }) {
            next.mode = 3; next.serial = -1
        }

        // A fish is added this tick if the previous tick scheduled one or if any catch below
        // reports that one was earned.
        var addFish = scheduledFish
        scheduledFish = false
        // Fish are caught first, then coins, then rare coins.
        for (kind in 0..2) for (ball in balls) {
            // The kind index is 0 for fish, 1 for normal coins and 2 for rare coins.
            if (kind != if (!ball.gem) 0 else if (ball.rare) 2 else 1) continue
            // Fish that are still rising, with positive source vy, cannot be caught; coins can be
            // caught moving either way.
            if (ball.mode != 3 || !ball.gem && ball.sourceVy > 0f) continue
            val catchLeft = ball.sourceX < 0f
            // Each object is tested only against the catcher on its own half of the field. Fish
            // use a 120x120 box. The left box is 150 wide, or 280 while sliding, and 85 high; the
            // right box is 120 wide, or 230, and 60 high.
            if (!RecoveredRaidersCollision.overlaps(
                    RecoveredRaidersCollision.Shape(1, ball.sourceX, ball.sourceY, 1f, if (ball.gem) RecoveredJugglingCoins.width(ball.rare) else 120f, if (ball.gem) RecoveredJugglingCoins.width(ball.rare) else 120f),
                    RecoveredRaidersCollision.Shape(0, if (catchLeft) leftSource else rightSource, if (catchLeft) RecoveredJugglingPhysics.ROBOT_Y else RecoveredJugglingPhysics.IKA_Y, 1f, if (catchLeft) (if (leftSliding) 280f else 150f) else if (rightSliding) 230f else 120f, if (catchLeft) 85f else 60f))) continue
            if (ball.gem) {
                score += if (ball.rare) RecoveredJugglingCoins.RARE_SCORE else RecoveredJugglingCoins.NORMAL_SCORE; ball.mode = 0
            } else {
                // The new throw velocity, gravity and spin all come from the catch position and
                // fish type, plus a random offset from nativeRandom.
                val returned = RecoveredJugglingPhysics.returnedWithOffset(ball.sourceX, ball.sourceY, ball.type,
                    RecoveredJugglingRandom.returnOffset(nativeRandom))
                ball.sourceVx = returned.vx; ball.sourceVy = returned.vy; ball.gravity = returned.gravity; ball.spinSpeed = returned.spinSpeed
                ball.bounced = true; score += OriginalRaidersParameters.JUGGLING_TOSS_SCORE; lastCatchLeft = catchLeft
                // A catch resets that side's toss frame and stops its move animation, so the toss
                // plays next.
                if (catchLeft) { leftTossFrame = 0; leftMoveSpeed = 0f; leftUseMove = false } else { rightTossFrame = 0; rightMoveSpeed = 0f; rightUseMove = false }
                if (progression.tossed()) addFish = true
                // Fish speed grows by 0.00045 per catch up to 1.2 and by 0.0002 after that, capped
                // at 2. From 1.0, about 445 catches reach 1.2.
                ballSpeed = (ballSpeed + if (ballSpeed >= 1.2f) 0.0002f else 0.00045f).coerceAtMost(2f)
            }
            nativeFloatText.spawn(if (!ball.gem) OriginalRaidersParameters.JUGGLING_TOSS_SCORE else if (ball.rare) RecoveredJugglingCoins.RARE_SCORE else RecoveredJugglingCoins.NORMAL_SCORE, if (catchLeft) leftSource else rightSource, if (catchLeft) RecoveredJugglingPhysics.ROBOT_Y else RecoveredJugglingPhysics.IKA_Y)
            soundEvent(if (ball.gem) (if (ball.rare) "GetBigCoin" else "GetCoin") else if (catchLeft) "anim_L_Robot_00-Toss_play" else "anim_L_Ika_00-Toss_play")
        }
        val events = progression.tick()
        // An ADD_FISH event from this tick is stored and acted on at the start of the next tick's
        // catch pass.
        scheduledFish = (events and RecoveredJugglingProgression.ADD_FISH) != 0
        if ((events and RecoveredJugglingProgression.COIN) != 0) balls.add(Ball(0f, 0f, 0f, 0f, true).apply {
            sourceX = RecoveredJugglingRandom.coinX(nativeRandom)
            sourceY = RecoveredJugglingCoins.birthY()
        })
        // Fever cues can start only while hearts remain.
        val feverActive = lives > 0 && OriginalJugglingSounds.feverActive(progression.eventActive, balls.filter { it.gem && !it.rare }.map { it.mode })
        for (cue in sounds.fever(feverActive)) emitSound(cue)
        val clear = progression.clearCoins(balls.filter { it.gem && !it.rare }.map { it.mode }, rareCoins.map { it.mode })
        if (clear.perfect) { perfectClearFrame = 0; nativeCrowd.jump(); soundEvent("Perfect") }
        // A rare coin is appended only if it is not already in balls, so a coin that is still
        // alive is repositioned rather than duplicated.
        for (birth in clear.births) { val coin = rareCoins[birth.slot]; coin.sourceX = birth.x; coin.sourceY = RecoveredJugglingCoins.birthY(); coin.sourceVx = 0f; coin.sourceVy = 0f; coin.mode = 3; if (balls.none { it === coin }) balls.add(coin) }
        // A new fish is queued on the side of the last catch.
        if (addFish && lives > 0) { val fish = Ball(90f, 63.75f, 0f, 0f); balls.add(fish); spawnFish(fish, lastCatchLeft) }
        // Balls marked mode 0 during this tick, whether caught, missed or lost, are removed only
        // here, after every pass above has finished with the list.
        balls.forEach { if (!it.gem) it.speed = ballSpeed }; nativeCrowd.advance(crowdFish()); balls.removeAll { it.mode == 0 }
        status = "$lives hearts \u00b7 ${balls.count { !it.gem }} Salmonids"
        // Game over starts RESULT_WAIT at tick 0, so the result screen follows after
        // ObservedJugglingFlow.RESULT_WAIT_TICKS steps.
        if (lives <= 0) { over = true; phase = Phase.RESULT_WAIT; phaseTicks = 0; status = "Final score $score" }
    }

    override fun render(p: Painter) = renderGameplay(p, 360f, 360f)
    val leftPaddleX get() = left
    val rightPaddleX get() = right
    override fun renderGameplay(p: Painter, width: Float, height: Float) {
        if (width <= 0f || height <= 0f) return
        // Reversing the list before minByOrNull makes a tie on frame choose the text that comes
        // later in the pool.
        val reward = rewardText.asReversed().minByOrNull { it.frame }
        val controls = phase == Phase.COUNTDOWN || phase == Phase.PLAY
        // The banner shows only during countdown and play. LIFE LOST comes first, then the newest
        // reward text, then PERFECT CLEAR.
        RaidersLayout(width, height, roundPresentation, compactPresentation).render(p, id, score, lives.toString(), "LIVES", null, null, if (controls) when { lifeLossNoticeTicks > 0 -> "LIFE LOST"; reward != null -> "POINTS ${reward.text}"; perfectClear -> "PERFECT CLEAR"; else -> null } else null, controls) { field, boardW, boardH, hud ->
            JugglingPresentation.renderViewport(field, boardW, boardH, left, right, balls, lives, score,
                leftTossFrame, rightTossFrame, leftMoveFrame, rightMoveFrame, leftUseMove, rightUseMove,
                false, perfectClear) { paint, fieldW, fieldH -> nativeCrowd.render(paint, fieldW, fieldH) }
            for (effect in dashEffects) { val displayed = RecoveredJugglingPhysics.displayPosition(effect.x, effect.y, 40f, 40f); RaidersActor.bank("Twin_DashEffect").render(field, boardW, boardH, displayed.first, displayed.second, RaidersActor.Clip("TypeDirection", if (effect.left) 1f else 0f), RaidersActor.Clip("Anim", effect.frame.toFloat())) }
            nativeFloatText.render(field, boardW, boardH); nativeHearts.render(field, boardW, boardH)
            if (hud) JugglingPresentation.renderHud(field, boardW, boardH, score, nativeHearts.hudFrames)
            // The ready animation covers only the first READY_ANIMATION_TICKS ticks of the
            // countdown.
            if (phase == Phase.COUNTDOWN && phaseTicks < ObservedJugglingFlow.READY_ANIMATION_TICKS) ObservedJugglingFlow.render(field, this, boardW, boardH)
        }
        // The result overlay is drawn last, over the whole canvas and outside the board layout.
        if (phase == Phase.RESULT_WAIT || phase == Phase.RESULT) ObservedJugglingFlow.render(p, this, width, height)
    }
}
