/*
 * Runs a timed hopping round as a phase machine: a countdown, fixed sixty-hertz play steps handed
 * to the scene, a short time-up pause, then a two-choice result menu. Press, release and tap only
 * latch jump flags or result focus. Update drains a time accumulator in fixed steps, each feeding
 * those flags, a held-key mask and the pointer x into the scene and turning its sound events into
 * feedback. Score, elapsed time and status are copied from the scene timer after each play step.
 * Render and tapViewport share one result layout, and requests reach the caller only through
 * consumeRequest.
 */
package com.dalmefen.retrogames

import kotlin.math.ceil

class HoppingGame(settings: Settings, seed: Int) :
    BaseGame(GameId.HOPPING, settings, seed),
    RaidersResponsiveGame {
    enum class Phase { COUNTDOWN, PLAY, TIME_UP, RESULT }
    enum class Request { RESTART, HOME, SCORES }
    data class RewardText(val text: String, val x: Float, val y: Float, val frame: Float)

    /**
     * Read once when the game is built, before this round has produced any score.
     */
    internal var priorBestScore = settings.bestScore(id)
    override var roundPresentation: Boolean = false
    override var compactPresentation: Boolean = false
    var phase: Phase = Phase.COUNTDOWN
        private set

    internal var musicStarted: Boolean = false
        private set
    var resultFocus: Int = 0
        private set
    internal val resultDecision = RecoveredRaidersResultDecision()

    internal val nativeScene = RecoveredHoppingScene(seed)
    private val originalSounds = OriginalHoppingSounds(seed)

    private var accumulator = 0.0
    /**
     * jumpHeld stays set until A is released, while jumpPressed is an edge flag cleared after the
     * next countdown or play step.
     */
    private var jumpHeld = false
    private var jumpPressed = false
    private var phaseTicks = 0
    private var request: Request? = null
    val modeKey: String = "hopping-native-scene-v8-d${settings.difficulty}"
    val usesMenuTouch: Boolean get() = phase == Phase.RESULT
    internal val resultFrame: Int get() = if (phase == Phase.RESULT) 60 else phaseTicks
    val countdownDigit: Int
        get() = OriginalRaidersCountdown.digit(phaseTicks)

    /**
     * Construction throws IllegalStateException if no cue exists for countdown tick 0.
     */
    init {
        // Play the opening countdown cue.
        val countdown = originalSounds.countdown(0)
            ?: error("Required value was null.")
        emitSound(countdown)
    }

    /**
     * Clears the pending request so each one is returned only once.
     */
    fun consumeRequest(): Request? { val result = request; request = null; return result }
    /**
     * During countdown and play only A counts; it sets both the one-step press and the held flag.
     */
    override fun press(action: Action) {
        if (phase == Phase.PLAY || phase == Phase.COUNTDOWN) {
            if (action == Action.A) { jumpPressed = true; jumpHeld = true }
            return
        }
        // Menu input is ignored while the decision is busy, and any direction flips focus between
        // 0 and 1.
        if (phase == Phase.RESULT && !resultDecision.busy) when (action) {
            Action.UP, Action.DOWN, Action.LEFT, Action.RIGHT -> {
                resultFocus = 1 - resultFocus
                resultDecision.focus(resultFocus)
            }
            Action.A -> resultDecision.select(resultFocus)
            Action.B -> request = Request.HOME
            Action.X -> request = Request.SCORES
            else -> Unit
        }
    }

    override fun release(action: Action) { if (action == Action.A) jumpHeld = false }

    /**
     * Clearing both flags stops a press latched before the cancel from reaching the next step.
     */
    override fun cancelInput() {
        jumpHeld = false
        jumpPressed = false
        // A jump buffer of -1 with a zero high-jump counter clears any in-progress robot input.
        nativeWorld.robot = nativeWorld.robot.copy(jumpBuffer = -1, highJumpCounter = 0)
    }

    override fun update(dt: Float, input: Input) {
        // Non-finite or non-positive dt is dropped so the accumulator never becomes NaN or moves
        // backwards.
        if (!dt.isFinite() || dt <= 0f) return
        if (phase == Phase.RESULT) {
            // Once the decision finishes, RETRY becomes RESTART and any other choice becomes HOME.
            resultDecision.update(dt)?.let { action ->
                request = if (action == RecoveredRaidersResultDecision.Choice.RETRY)
                    Request.RESTART else Request.HOME
            }
            return
        }
        accumulator += dt
        // The 1e-7 slack lets summed frame times that fall just short of a whole step still run
        // it, and the loop halts on reaching RESULT.
        while (accumulator + 1e-7 >= STEP && phase != Phase.RESULT) {
            accumulator -= STEP
            when (phase) {
                Phase.COUNTDOWN -> {
                    phaseTicks += 1
                    // Play starts on the 121st countdown step, about 2.02 s, while the overlay at
                    // render only shows below 120 ticks.
                    val started = phaseTicks >= 121
                    nativeScene.ready(input.x, heldMask(input), jumpPressed, started)
                    // Each assignment overwrites feedback, so the last sound event of the step is
                    // what remains.
                    nativeScene.sounds.forEach { feedback = originalSounds.event(it) }
                    jumpPressed = false
                    originalSounds.countdown(phaseTicks)?.let(::emitSound)
                    if (started) {
                        phase = Phase.PLAY
                        phaseTicks = 0
                        status = "60.0"
                    }
                }
                Phase.PLAY -> advancePlay(input)
                Phase.TIME_UP -> {
                    phaseTicks += 1
                    // Holds the time-up screen for 60 steps, one second, before the menu.
                    if (phaseTicks >= 60) { phase = Phase.RESULT; phaseTicks = 0 }
                }
                Phase.RESULT -> Unit
            }
        }
        // Leftover time is discarded so it cannot carry into the menu.
        if (phase == Phase.RESULT) accumulator = 0.0
    }

    private fun heldMask(input: Input): Int {
        // Bits: A 0x1, LEFT 0x40000, RIGHT 0x80000, so A with RIGHT gives 0x80001; jumpHeld keeps
        // A set even if input.held lacks it.
        var mask = if (jumpHeld || input.held.contains(Action.A)) 0x00001 else 0
        if (input.held.contains(Action.LEFT)) mask = mask or 0x40000
        if (input.held.contains(Action.RIGHT)) mask = mask or 0x80000
        return mask
    }
    private fun advancePlay(input: Input) {
        musicStarted = true
        val timedOut = nativeScene.advance(input.x, heldMask(input), jumpPressed)
        nativeScene.sounds.forEach { feedback = originalSounds.event(it) }
        jumpPressed = false
        elapsed = nativeTimer.elapsedFrames / 60f
        // On the timeout step the score is not copied, so it keeps its value from the step before.
        if (!timedOut) score = nativeTimer.score
        // Rounds up, so 3546 frames (59.1 s) shows as 60s.
        status = "${ceil(secondsRemaining).toInt()}s · keep it bouncing"
        if (timedOut) {
            // Zeroes the clock so the HUD reads 00.0 after time runs out.
            nativeTimer.frames = 0
            over = true
            phase = Phase.TIME_UP
            phaseTicks = 0
            status = "Time up"
        }
    }
    data class ResultLayout(val x: Float, val y: Float, val width: Float, val height: Float, val rowHeight: Float)

    fun resultLayout(width: Float, height: Float): ResultLayout {
        val layout = RecoveredRaidersResult.layout(width, height, roundPresentation, compactPresentation)
        return ResultLayout(
            layout.x,
            layout.y,
            layout.width,
            layout.height,
            layout.rowHeight)
    }

    override fun tap(x: Float, y: Float) = tapViewport(x, y, 360f, 360f)
    fun tapViewport(x: Float, y: Float, width: Float, height: Float) {
        if (!usesMenuTouch || !resultDecision.acceptsPointer || width <= 0f || height <= 0f) return
        val layout = resultLayout(width, height)
        // Only the bottom two rows count; with y 0, height 300 and row 40 the band is 220 to 300,
        // and a tap at 265 gives (265-220)/40 = 1.125, row 1.
        if (x !in layout.x..layout.x + layout.width || y < layout.y + layout.height - layout.rowHeight * 2f || y >= layout.y + layout.height) return
        resultFocus = ((y - (layout.y + layout.height - layout.rowHeight * 2f)) / layout.rowHeight).toInt().coerceIn(0, 1)
        resultDecision.select(resultFocus, pointer = true)
    }
    override fun render(p: Painter) = renderGameplay(p, 360f, 360f)
    override fun renderGameplay(p: Painter, width: Float, height: Float) {
        if (width <= 0f || height <= 0f) return
        val layout = RaidersLayout(width, height, roundPresentation, compactPresentation)
        // Shows the reward text whose clock frame is smallest.
        val reward = if (phase == Phase.PLAY) rewardText.minByOrNull { it.frame }?.text else null
        // The clock reads whole seconds, then tenths from the remaining frames: 3546 frames gives
        // 59 and 6/6 = 1, so "59.1".
        layout.render(p, id, score, "${nativeTimer.frames / 60}".padStart(2, '0') + ".${(nativeTimer.frames % 60) / 6}", "TIME", nativeTimer.frames, reward, showControls = phase == Phase.COUNTDOWN || phase == Phase.PLAY) { field, w, h, hud ->
            HoppingPresentation.renderNativeScene(field, w, h, nativeScene, score, hud)
            if (phase == Phase.COUNTDOWN && phaseTicks < 120) OriginalHoppingFlow.render(field, this, w, h)
        }
        if (phase == Phase.TIME_UP || phase == Phase.RESULT) OriginalHoppingFlow.render(p, this, width, height)
    }

    internal val nativeWorld: RecoveredHoppingWorld get() = nativeScene.world
    internal val nativeTimer: RecoveredHoppingTimer get() = nativeScene.timer
    internal val nativeGenerator: RecoveredHoppingGenerator get() = nativeScene.generator
    internal val nativeCoins: RecoveredHoppingCoins get() = nativeScene.coins
    /**
     * Keeps mode 3 entries with bit 0 of paneFlags set, taking clock 2 for positive text and clock
     * 1 otherwise.
     */
    val rewardText: List<RewardText> get() = nativeScene.floatText.pool
        .filter { it.mode == 3 && it.paneFlags and 1 != 0 }
        .map { RewardText(it.text, it.paneX, it.paneY, it.clocks[if (it.positive) 2 else 1].frame) }
    val secondsRemaining: Float get() = nativeTimer.frames / 60f
    /**
     * World x is shifted by 640 and y flipped from 480, so the origin maps to 180, 180 on the 360
     * viewport.
     */
    val playerX: Float get() = (nativeWorld.robot.x + 640f) * X_SCALE
    val playerY: Float get() = (480f - nativeWorld.robot.y) * Y_SCALE
    val squidX: Float get() = (nativeWorld.squid.x + 640f) * X_SCALE
    val squidY: Float get() = (480f - nativeWorld.squid.y) * Y_SCALE
    /**
     * Per-frame vy times 60 gives a per-second speed, negated because screen y grows downward.
     */
    val squidVelocityY: Float get() = (-nativeWorld.squid.vy * 60f) * Y_SCALE

    data class Enemy(var x: Float, var y: Float, val vx: Float, val gem: Boolean = false)
    companion object {
        // Fixed simulation step at 60 Hz.
        private const val STEP = 1.0 / 60.0
        /**
         * 360/1280 and 360/960, fitting world spans of 1280 by 960 onto the 360-unit viewport.
         */
        private const val X_SCALE = 0.28125f
        private const val Y_SCALE = 0.375f
    }
}
