/*
 * Runs a 25-stage vertical jumping campaign in fixed 60 Hz ticks. update collects elapsed time and
 * calls tick. tick drives the presentation state machine and, while no clear or death is pending,
 * moves platforms, the rising hazard and the player. press, release and tap only set flags, and
 * the next tick reads them. resetStage builds platforms and pickups from a seeded layout.
 * Rendering draws the same state: screen rows come from center minus world y plus camera. Each
 * restart queues a finished run, and drainRecords hands those runs out.
 */
package com.dalmefen.retrogames

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

internal class JumpGame(
    settings: Settings,
    seed: Int,
    initialStage: Int = 1,
) : BaseGame(GameId.JUMP, settings, seed), CampaignGame {
    /**
     * Out-of-range starts are clamped, so 0 becomes 1 and 30 becomes 25.
     */
    override var stage = initialStage.coerceIn(1, 25)
        private set
    /**
     * sourceRestart appends to this list and drainRecords empties it.
     */
    private val finishedRuns = mutableListOf<FinishedRun>()
    var lives = 3
        private set
    /**
     * World pixels; y grows upward and sits CENTER_Y above the feet, so landing sets y to
     * platform.y + 18.
     */
    var x = 180f
        private set
    var y = 30f
        private set
    private var vx = 0f
    private var vy = 0f
    private var grounded = false
    /**
     * Frames A has been held, capped at 60; under power 3 it grows by 3 per tick.
     */
    private var chargeFrames = 0
    /**
     * Counts down from 600 ticks (10 s) after a jellyfish or starfish; power is cleared when it
     * reaches zero.
     */
    private var powerFrames = 0
    /**
     * 0 means no power; otherwise the collected pickup type. Power 3 triples the speed caps,
     * gravity, charge rate and jump strength.
     */
    private var power = 0
    /**
     * Allows one jump in mid-air; it is granted while power is 2 and renewed on each landing.
     */
    private var airJump = false
    /**
     * Set by press and read by release, so a tap shorter than one tick still gets one charge
     * frame.
     */
    private var pressedSinceTick = false
    private var released = false
    private var spriteFrame = 0
    /**
     * Seconds not yet consumed by whole ticks.
     */
    private var ticks = 0f
    /**
     * While either pending flag is set, tick skips all physics and only animates the player.
     */
    private var pendingClear = false
    private var pendingDeath = false
    /**
     * Counts only ticks in presentation state 0 and feeds the time bonus.
     */
    internal var stageTicks = 0
        private set
    val platforms = mutableListOf<Platform>()
    val pickups = mutableListOf<Pickup>()
    var goalY = 0f
        private set
    private var camera = 135f
    /**
     * Hazard height; it rises 2.25 px per tick, so from -1200 it reaches 0 after about 533 ticks.
     */
    private var ink = -1200f
    internal var backgroundPhase = 0f
        private set
    /**
     * Shared across stages; retries never call generate, so a retried stage keeps the same layout.
     */
    private val layoutRandom = JumpRandom(seed)
    internal val presentation = OriginalJumpPresentation()
    /**
     * The platform landed on this tick; its speed is added to x so the player rides it.
     */
    private var support: Platform? = null
    private var yesPressed = false
    private var noPressed = false

    /**
     * Snapshot returned by referenceState; power is encoded and state is 0 play, 1 death, 2 clear.
     */
    data class ReferenceState(
        val x: Float,
        val y: Float,
        val vx: Float,
        val vy: Float,
        val grounded: Boolean,
        val charge: Int,
        val powerFrames: Int,
        val power: Int,
        val animation: Int,
        val state: Int,
    )

    data class FinishedRun(val score: Int, val stage: Int, val cleared: Boolean)

    /**
     * x is the left edge in pixels and may change for moving types; speed is in pixels per tick,
     * while sourceScrollSpeed is in tiles.
     */
    data class Platform(
        var x: Float,
        val y: Float,
        val width: Float,
        val type: Int,
        val home: Float = x,
        val initialSpeed: Float = 0f,
        var speed: Float = initialSpeed,
        // Conveyor scroll speed in tiles.
        val sourceScrollSpeed: Float = initialSpeed / TILE,
    ) {
        // Conveyor phase in tiles; scroll converts it to pixels.
        var sourceScroll = 0f
            private set

        val scroll: Float
            get() = sourceScroll * TILE

        /**
         * Steps the conveyor phase by one tick at sourceScrollSpeed.
         */
        internal fun advanceScroll() {
            sourceScroll = OriginalJumpMotion.conveyor(
                sourceScroll,
                sourceScrollSpeed,
                1f,
            )
        }
    }
    data class Pickup(
        val x: Float,
        val y: Float,
        /** 1 red fish, 2 jellyfish, otherwise starfish. */
        val type: Int,
        var taken: Boolean = false,
    )

    /**
     * Must come after layoutRandom and presentation are initialised, because resetStage reads
     * both.
     */
    init {
        resetStage(fresh = true)
    }

    /**
     * The continue prompt is presentation state 3 and only accepts answers from stage 6 on.
     */
    val usesMenuTouch: Boolean
        get() = presentation.state == 3 &&
            stage >= 6 && !over

    /**
     * Copies before clearing, so the caller's list is unaffected by later runs.
     */
    fun drainRecords(): List<FinishedRun> =
        finishedRuns.toList().also { finishedRuns.clear() }

    /**
     * Starts over at the inherited checkpoint with full lives, no score and a newly generated
     * layout.
     */
    override fun continueFromCheckpoint() {
        stage = checkpoint
        lives = 3
        score = 0
        over = false
        backgroundPhase = 0f
        resetStage(fresh = true)
    }

    /**
     * Power is encoded as -1 when absent, otherwise power + 4, so a starfish (3) gives 7.
     */
    internal fun referenceState(): ReferenceState = ReferenceState(
        x, y, vx, vy, grounded, chargeFrames, powerFrames,
        if (power == 0) -1 else power + 4, spriteFrame,
        when {
            pendingClear -> 2
            pendingDeath -> 1
            else -> 0
        },
    )

    private fun sourceRestart(checkpoint: Int) {
        // Records the finished run, then starts a new run at the chosen checkpoint.
        finishedRuns += FinishedRun(
            score = score,
            stage = stage,
            cleared = presentation.state == 4,
        )
        stage = 1
        lives = 3
        score = 0
        backgroundPhase = 0f
        // Stage 1 is always generated first, so layoutRandom passes through stage 1's generation
        // before any later checkpoint is built. Leftover tick time is kept because this runs
        // inside update's loop.
        resetStage(fresh = true, resetAccumulator = false)
        if (checkpoint > 1) {
            stage = checkpoint
            resetStage(fresh = true, resetAccumulator = false)
        }
        status = "Stage $stage / 25 · $lives lives"
    }

    /**
     * A fresh reset regenerates entities from the layout; a retry keeps platform positions and
     * only restores pickups and player state.
     */
    private fun resetStage(fresh: Boolean, resetAccumulator: Boolean = true) {
        if (fresh) {
            val layout = JumpLayouts.generate(stage, layoutRandom)
            platforms.clear()
            pickups.clear()
            layout.entities.forEach { entity ->
                if (entity.type <= 3) platforms += Platform(
                    (entity.x - entity.width / 2f) * TILE,
                    entity.row * TILE + TILE / 2f,
                    entity.width * TILE,
                    entity.type,
                    initialSpeed = entity.speed * TILE,
                    sourceScrollSpeed = entity.speed,
                ) else pickups += Pickup(entity.x * TILE, entity.row * TILE, entity.type - 4)
            }
            goalY = layout.goalRow * TILE
        }
        // Runs on retries too, so collected pickups come back.
        pickups.forEach { it.taken = false }
        x = 180f; y = 30f; vx = 0f; vy = 0f
        camera = 135f; ink = -1200f
        chargeFrames = 0; grounded = false; support = null
        presentation.reset(); stageTicks = 0
        pendingClear = false; pendingDeath = false
        power = 0; powerFrames = 0; airJump = false; released = false
        // Calls from tick pass false so the remaining accumulated time still runs.
        if (resetAccumulator) ticks = 0f
        spriteFrame = 0
    }

    /**
     * During a pending clear or death the charge and sprite frame stay frozen for the animation.
     */
    override fun cancelInput() {
        if (!pendingClear && !pendingDeath) {
            chargeFrames = 0
            spriteFrame = 0
        }
        pressedSinceTick = false
        released = false
        yesPressed = false
        noPressed = false
    }

    /**
     * On the continue prompt, A or R answers yes and B or L answers no; otherwise only A, and only
     * while nothing is pending, arms a jump.
     */
    override fun press(action: Action) {
        if (usesMenuTouch) {
            if (action == Action.A || action == Action.R) yesPressed = true
            if (action == Action.B || action == Action.L) noPressed = true
        } else if (action == Action.A && !pendingClear && !pendingDeath) {
            pressedSinceTick = true
        }
    }

    /**
     * Taps on the continue prompt's two rows answer yes or no, with a
     * ±22.5 px horizontal tolerance.
     */
    override fun tap(x: Float, y: Float) {
        // The two answer rows are each 37.5 px tall, the same as the message line spacing in
        // renderWorld.
        if (!usesMenuTouch || x !in -22.5f..382.5f) return
        when (y) {
            in 180f..<217.5f -> yesPressed = true
            in 217.5f..255f -> noPressed = true
        }
    }

    /**
     * Maps screen coordinates into the centred 360 square; for 720×1080, scale is 2, so (360, 540)
     * maps to (180, 180), the top of the yes row. A zero scale is ignored.
     */
    fun tapViewport(x: Float, y: Float, width: Float, height: Float) {
        val scale = min(width, height) / 360f
        if (scale > 0f) tap((x - width / 2f) / scale + 180f, (y - height / 2f) / scale + 180f)
    }

    override fun release(action: Action) {
        if (
            action == Action.A && !pendingClear && !pendingDeath
        ) {
            // A press and release within one tick still produce a minimal jump.
            if (pressedSinceTick && chargeFrames == 0) chargeFrames = 1
            released = true
            pressedSinceTick = false
        }
    }

    /**
     * Fixed-step loop; the 1e-6 slack keeps float rounding from dropping a tick when dt is exactly
     * 1/60. It stops as soon as the game is over.
     */
    override fun update(dt: Float, input: Input) {
        if (over) return
        ticks += dt
        while (ticks + 0.000001f >= TICK && !over) {
            ticks -= TICK
            tick(input)
            // A menu answer belongs only to the frame that consumed it.
            yesPressed = false
            noPressed = false
        }
    }

    private fun tick(input: Input) {
        elapsed += TICK
        // Stage time, background and camera advance only during normal play, not during message
        // screens.
        if (presentation.state == 0) {
            stageTicks++
            backgroundPhase = OriginalJumpBackground.nextPhase(backgroundPhase)
            camera = OriginalJumpMotion.camera(y, camera, CAMERA_Y)
        }

        // Held buttons answer as well as presses, and OriginalJumpContinue.choice also gets the
        // prompt's elapsed ticks.
        val continueChoice = if (usesMenuTouch) OriginalJumpContinue.choice(
            stage = stage,
            ticks = presentation.sceneTicks,
            yes = yesPressed || input.held.contains(Action.A) ||
                input.held.contains(Action.R),
            no = noPressed || input.held.contains(Action.B) ||
                input.held.contains(Action.L),
        ) else null
        val event = if (continueChoice != null) {
            feedback = continueChoice.sound
            // A restart replaces the presentation step for this tick, so no event fires alongside
            // it.
            sourceRestart(continueChoice.checkpoint)
            null
        } else presentation.step(
            playerState = when {
                pendingClear -> 2
                pendingDeath -> 1
                else -> 0
            },
            lives = lives,
            lastStage = stage == 25,
            stage = stage,
        )
        when (event) {
            OriginalJumpPresentation.Event.MISS -> {
                feedback = 3
                pressedSinceTick = false
                released = false
            }
            OriginalJumpPresentation.Event.GOAL -> {
                feedback = 2
                pressedSinceTick = false
                released = false
            }
            OriginalJumpPresentation.Event.RETRY -> {
                // A retry costs a life and reuses the current layout.
                lives--
                resetStage(fresh = false, resetAccumulator = false)
            }
            OriginalJumpPresentation.Event.ADVANCE -> {
                // Scores the cleared stage before stage is incremented.
                awardStage()
                stage++
                resetStage(fresh = true, resetAccumulator = false)
            }
            // The last stage is scored without advancing; FINISH then records the run and restarts
            // at stage 1.
            OriginalJumpPresentation.Event.CONGRATULATIONS -> awardStage()
            OriginalJumpPresentation.Event.FINISH -> sourceRestart(1)
            else -> {}
        }

        // Physics stay frozen until the presentation resolves the pending clear or death.
        if (pendingClear || pendingDeath) {
            val pendingState = if (pendingClear) 2 else 1
            presentation.playerStep(pendingState, pendingState)
            return
        }

        val mul = if (power == 3) 3 else 1

        // Conveyors (type 1) only scroll; other platforms are moved by OriginalJumpMotion.world,
        // with x bounded between 12 and 348 minus the width.
        platforms.forEach { platform ->
            if (platform.type == 1) {
                platform.advanceScroll()
            } else {
                val motion = OriginalJumpMotion.world(
                    platform.type,
                    platform.x,
                    platform.y,
                    platform.speed,
                    12f,
                    348f - platform.width,
                    platform.scroll,
                    TILE,
                    2.25f,
                )
                platform.x = motion.x
                platform.speed = motion.speed
            }
        }
        ink += 2.25f

        val friction = 0.995f
        // With power 3 the horizontal cap widens from ±3.75 to ±11.25.
        vx = (vx * friction).coerceIn(-3.75f * mul, 3.75f * mul)
        // Gravity is 0.225 per tick times mul, with a terminal fall speed of -3.75 times mul.
        vy = max(-3.75f * mul, vy - 0.225f * mul)

        // Horizontal position wraps around the playfield and rides the supporting platform.
        x = OriginalJumpMotion.wrap(x + vx, 360f) + (support?.speed ?: 0f)
        y += vy
        // Captured before a pickup launch or landing changes vy, so collision tests use this
        // tick's motion.
        val previousVy = vy

        // At most one pickup is collected per tick: the first untaken one in list order.
        val collected = pickups.firstOrNull { pickup ->
            !pickup.taken && OriginalJumpMotion.pickup(
                x,
                y,
                chargeFrames > 0,
                pickup.x,
                pickup.y,
                CENTER_Y,
                12f,
                TILE,
            )
        }
        if (collected != null) {
            collected.taken = true
            feedback = 2
            // A red fish gives vy ≈ 16.1 at mul 1 (sqrt(460.8) × 0.75); other types start a
            // 600-tick power.
            if (collected.type == 1) {
                // A red fish launches the player upward.
                vy = kotlin.math.sqrt(mul * 0.6f * 480f * 1.6f) * 0.75f
                chargeFrames = 0
            } else {
                power = collected.type
                powerFrames = 600
                if (power == 2) airJump = true
            }
        }
        // The goal sits at x 180 and is not tested on a tick that collected a pickup.
        val reachedGoal = collected == null && OriginalJumpMotion.pickup(
            x,
            y,
            chargeFrames > 0,
            180f,
            goalY,
            CENTER_Y,
            12f,
            TILE,
        )

        // Grounded state is rebuilt from scratch every tick.
        grounded = false
        support = null
        // The hazard is tested as a full-width surface of type 4 at ink + 6.
        val hazardCollision = OriginalJumpCollision.lands(
            x,
            y - CENTER_Y,
            previousVy,
            CENTER_Y,
            0f,
            ink + 6f,
            360f,
            4,
        )
        if (!hazardCollision) {
            // The list is searched in reverse, so later platforms win when several overlap.
            platforms.asReversed().firstOrNull { platform ->
                OriginalJumpCollision.lands(
                    x,
                    y - CENTER_Y,
                    previousVy,
                    CENTER_Y,
                    platform.x,
                    platform.y,
                    platform.width,
                    platform.type,
                )
            }?.let { platform ->
                y = platform.y + CENTER_Y
                grounded = true
                support = platform
                airJump = power == 2
                vx = OriginalJumpCollision.landedVx(vx, platform.type)
                vy = OriginalJumpCollision.landedVy(vy, platform.type)
            }
        } else {
            // The player stands on the hazard, and the death is flagged further down.
            y = ink + 6f + CENTER_Y
            grounded = true
            vx = 0f
        }
        if (input.held.contains(Action.A)) chargeFrames = min(60, chargeFrames + mul)
        if (released || !input.held.contains(Action.A)) {
            if (chargeFrames > 0 && (grounded || airJump)) {
                // At mul 1 with no power, a full 60-frame charge gives sqrt(288) × 0.75 ≈ 12.7,
                // and a single frame gives ≈ 1.6.
                vy = kotlin.math.sqrt(mul * 0.6f * (if (power == 3) 576 else 480) * chargeFrames / 60f) * 0.75f
                if (!grounded) airJump = false
                feedback = 1
            }
            // Charge is dropped on release even when no jump was possible.
            chargeFrames = 0
            released = false
        }
        // Control is locked while the player is on the ground.
        if (!grounded) vx += input.x * (if (chargeFrames > 0) 0.015f else 0.075f) * mul
        if (powerFrames > 0 && --powerFrames == 0) { power = 0; airJump = false }
        spriteFrame = OriginalJumpAnimation.advance(spriteFrame, chargeFrames)
        // A goal reached on the same tick as the hazard counts as a clear.
        if (reachedGoal) pendingClear = true else if (hazardCollision) {
            pendingDeath = true
            spriteFrame = 0
        }
        presentation.playerStep(
            0,
            when {
                pendingClear -> 2
                pendingDeath -> 1
                else -> 0
            },
        )
        status = "Stage $stage / 25 · $lives lives"
    }

    /**
     * OriginalJumpScoring.complete returns the new score and lives from the stage, its play ticks,
     * the score and the lives.
     */
    private fun awardStage() {
        val awarded = OriginalJumpScoring.complete(stage, stageTicks, score, lives)
        score = awarded.score
        lives = awarded.lives
    }

    override fun render(p: Painter) = renderWorld(p, worldHeight = 360f)

    /**
     * The background fills the whole viewport in scaled units, while the world is centred at 360
     * units wide and clipped; for 1080×720, scale is 2 and the world starts 180 px in.
     */
    override fun renderGameplay(p: Painter, width: Float, height: Float) {
        val scale = minOf(width, height) / 360f
        p.push(0f, 0f, scale)
        OriginalJumpBackground.draw(
            p,
            stage,
            backgroundPhase,
            camera,
            width / scale,
            height / scale,
        )
        p.pop()

        p.push((width - SOURCE_WIDTH * scale) / 2f, 0f, scale)
        p.clipRect(0f, 0f, SOURCE_WIDTH, height / scale)
        renderWorld(p, worldHeight = height / scale, drawBackground = false)
        p.pop()
    }

    /**
     * World y is flipped to screen space by center - y + camera.
     */
    private fun renderWorld(p: Painter, worldHeight: Float, drawBackground: Boolean = true) {
        if (drawBackground) {
            OriginalJumpBackground.draw(p, stage, backgroundPhase, camera, 360f, worldHeight)
        }
        val center = worldHeight / 2f
        platforms.forEach { platform ->
            val top = center - platform.y + camera
            // Platforms whose top falls outside the visible height are skipped.
            if (top !in -TILE..worldHeight) return@forEach
            val sprite = when (platform.type) {
                1 -> "classic-belt"
                2 -> "classic-cloud"
                3 -> "classic-ice"
                else -> "classic-platform"
            }
            if (platform.type == 1) {
                // Conveyor tiles scroll inside a clip the size of the platform.
                p.push(platform.x, top, 1f)
                p.clipRect(0f, 0f, platform.width, TILE)
                // One extra tile is drawn on each side so that shifting the row by scroll leaves
                // no gap while the shift stays within one tile.
                val firstTile = -1
                val lastTile = ceil(platform.width / TILE).toInt()
                for (index in firstTile..lastTile) {
                    p.image(
                        sprite,
                        index * TILE + platform.scroll,
                        0f,
                        TILE,
                        TILE,
                    )
                }
                p.pop()
                return@forEach
            }
            // The last tile is cut to the platform's remaining width.
            val tiles = ceil(platform.width / TILE).toInt()
            repeat(tiles) { index ->
                p.image(
                    sprite,
                    platform.x + index * TILE,
                    top,
                    minOf(TILE, platform.width - index * TILE),
                    TILE,
                )
            }
        }
        // A 24 px margin keeps partly visible pickups drawn.
        pickups.filterNot { it.taken }.forEach { pickup ->
            val pickupTop = center - pickup.y + camera
            if (pickupTop in -24f..(worldHeight + 24f)) {
                val name = when (pickup.type) {
                    1 -> "redfish"
                    2 -> "jellyfish"
                    else -> "starfish"
                }
                sprite(
                    p,
                    name,
                    pickup.x,
                    pickupTop,
                    24f,
                )
            }
        }
        val goalTop = center - goalY + camera
        if (goalTop in -24f..(worldHeight + 24f)) sprite(
            p,
            "zapfish",
            180f,
            goalTop,
            24f,
        )
        OriginalJumpWorldRender.drawHazard(p, ink, camera, 360f, worldHeight)
        OriginalJumpRender.draw(
            p,
            x,
            center - y + camera,
            spriteFrame,
            chargeFrames,
            presentation.playerTicks,
            when {
                pendingDeath -> 1
                pendingClear -> 2
                else -> 0
            },
            powerFrames,
        )
        // The message follows the presentation state: 1 miss, 2 goal with bonuses, 3 continue
        // prompt, 4 congratulations.
        val lines = when (presentation.state) {
            1 -> listOf("MISS!")
            2 -> listOf(
                "GOAL!",
                "STAGE BONUS ${OriginalJumpScoring.stageAward(stage).toString().padStart(4)}",
                "TIME  BONUS ${OriginalJumpScoring.timeBonus(stage, stageTicks).toString().padStart(4)}",
            )
            3 -> OriginalJumpContinue.lines(stage)
            4 -> listOf("CONGRATULATIONS!")
            else -> emptyList()
        }
        if (lines.isNotEmpty()) {
            // Dark band behind the centred message lines, drawn with the bitmap font.
            p.rect(-22.5f, center - 90f, 405f, 180f, 0xff000000.toInt())
            lines.forEachIndexed { row, message ->
                val size = TILE
                // Lines are spaced 37.5 px apart and centred as a block; with three lines they sit
                // at -37.5, 0 and +37.5 from the centre, less half a glyph.
                val lineTop = center + (row - (lines.size - 1) * 0.5f) * 37.5f - size * 0.5f
                val left = 180f - message.length * size * 0.5f
                message.forEachIndexed { column, character ->
                    val cell = (character.code - 32).coerceIn(0, 63)
                    p.imageRegion(
                        "classic-font",
                        left + column * size,
                        lineTop,
                        size,
                        size,
                        (cell % 16) * 10f,
                        (cell / 16) * 10f,
                        8f,
                        8f,
                    )
                }
            }
        }
    }
    /**
     * TICK sets the 60 Hz step, TILE the 12 px grid, and CENTER_Y the offset from the player's y
     * down to the feet.
     */
    companion object {
        private const val CAMERA_Y = 135f
        private const val SOURCE_WIDTH = 360f
        private const val TILE = 12f
        private const val TICK = 1f / 60f
        private const val CENTER_Y = 18f
    }
}
