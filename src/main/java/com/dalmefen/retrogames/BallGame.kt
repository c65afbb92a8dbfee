/*
 * Runs a ball stage game on a fixed 60-ticks-per-second loop. update adds up real time and calls
 * tick once for every whole 1/60 s that has passed. Each tick advances a scene state machine
 * (serve wait, play, stage clear, campaign end, out of balls), then the player, then every target
 * with its contacts, and then the ball. Input from press and tap is latched into flags that are
 * cleared after every tick, so a press acts on one tick. resetStage and resetBall rebuild
 * per-stage and per-ball state, and continueFromCheckpoint restarts at the stage that checkpoint
 * returns.
 */
package com.dalmefen.retrogames

/** Ball game with a 30-stage campaign, simulated at a fixed 60 Hz tick. */
class BallGame(
    settings: Settings,
    seed: Int,
    initialStage: Int = 1,
) : BaseGame(GameId.BALL, settings, seed), CampaignGame {
    private val worldScale = 180f / 640f

    private fun px(value: Float) = 180f + value * worldScale
    private fun py(value: Float) = 132f - (value + 200f) * worldScale

    private val sourceRandom = JumpRandom(seed)
    override var stage = initialStage.coerceIn(1, 30)
        private set
    var required = 0
        private set
    /**
     * Balls already lost this stage, from 0 to 2; the status line shows it as ball used+1 of 3.
     */
    internal var used = 0
    internal var hits = 0
    /**
     * Scene codes used in tick: 0 waiting to serve, 1 in play, 2 stage cleared, 3 all 30 stages
     * cleared, 4 out of balls.
     */
    internal var sceneState = 0
    /**
     * Counts ticks spent in the current scene and resets to 0 whenever sceneState changes within a
     * tick.
     */
    internal var sceneTicks = 0
    internal var ballTicks = 0
    internal var playerTicks = 0
    private var clock = 0.0
    val targets = mutableListOf<OriginalBallEnemy>()
    var ball = OriginalBallBody(0)
        private set
    var player = OriginalBallPlayer()
        private set
    /**
     * When set, the ball rides this target at the stored offsets instead of moving by itself.
     */
    private var stuckTarget: OriginalBallEnemy? = null
    private var stuckOffsetX = 0f
    private var stuckOffsetY = 0f
    private var actionPressed = false
    private var yesPressed = false
    private var noPressed = false
    private var retryStage = 1
    /**
     * Bonuses captured at the moment of clearing, kept for the clear presentation.
     */
    private var clearBonuses = Triple(0, 0, 0)

    init {
        // Zeroed before the first resetBall because resetBall copies these fields from the
        // previous ball.
        ball.previousX = 0f
        ball.previousY = 0f
        resetStage()
    }

    override val checkpoint: Int
        get() = if (over) retryStage else (stage - 1) / 5 * 5 + 1

    val usesMenuTouch: Boolean get() = sceneState == 4 && stage >= 6 && !over

    private fun resetBall() {
        val previous = ball
        stuckTarget = null
        // The new ball carries over previous position and velocity from the old body; only its
        // state and its used-based setup are fresh.
        ball = OriginalBallBody(used).apply {
            state = 1
            previousX = previous.previousX
            previousY = previous.previousY
            vx = previous.vx
            vy = previous.vy
        }
        ballTicks = 0
        playerTicks = 0
        player.state = 0
    }

    private fun resetStage() {
        used = 0
        hits = 0
        targets.clear()
        player = OriginalBallPlayer().apply { y = -176f }
        // Stages run from 1 to 30, so the stage table is read at index stage - 1.
        required = OriginalStages.balls[stage - 1].goal
        targets += OriginalBallRules.layout(stage)
        sceneState = 0
        sceneTicks = 0
        resetBall()
    }

    override fun continueFromCheckpoint() {
        // Must run before over is cleared, because checkpoint returns retryStage only while over
        // is still true.
        stage = checkpoint
        score = 0
        over = false
        clock = 0.0
        resetStage()
    }

    override fun press(action: Action) {
        if (usesMenuTouch) {
            if (action == Action.A || action == Action.R) yesPressed = true
            if (action == Action.B || action == Action.L) noPressed = true
        } else if (action == Action.A || action == Action.B) actionPressed = true
    }

    override fun cancelInput() {
        actionPressed = false
        yesPressed = false
        noPressed = false
    }

    override fun tap(x: Float, y: Float) {
        if (!usesMenuTouch) return
        // Splits the menu at y = 217.5: taps above it answer yes and taps below it answer no.
        if (y < 217.5f) {
            yesPressed = true
        } else {
            noPressed = true
        }
    }

    override fun update(dt: Float, input: Input) {
        if (over) return
        elapsed += dt
        clock += dt
        val frame = 1.0 / 60.0
        // The small epsilon keeps float rounding from dropping a tick; for example dt = 0.05 runs
        // three ticks. The loop stops as soon as a tick sets over.
        while (clock + 0.000000001 >= frame && !over) {
            clock -= frame
            tick(input)
            // Clears the latched presses so that one press affects only a single tick.
            actionPressed = false
            yesPressed = false
            noPressed = false
        }
    }

    private fun tick(input: Input) {
        if (usesMenuTouch) {
            // On the out-of-balls menu, held buttons also count as answers, not only fresh
            // presses.
            yesPressed = yesPressed || Action.A in input.held || Action.R in input.held
            noPressed = noPressed || Action.B in input.held || Action.L in input.held
        }
        val previousScene = sceneState
        when (sceneState) {
            // Serves after 60 ticks (one second) of waiting.
            0 -> if (sceneTicks >= 60) {
                ball.serve(sourceRandom)
                ball.state = 2
                ballTicks = 0
                sceneState = 1
                feedback = 203
            }
            // Acts only after the dying ball's countdown has reached zero.
            1 -> if (ball.state == 3 && ball.deathTicks == 0) {
                if (hits >= required) {
                    clearBonuses = bonuses()
                    sceneState = 2
                    feedback = 209
                    status = "Stage $stage cleared"
                } else if (used < 2) {
                    used++
                    targets.filter { it.kind == OriginalBallRules.FRAGMENT }.forEach { it.active = false }
                    resetBall()
                    sceneState = 0
                } else {
                    sceneState = 4
                    feedback = 210
                    status = "Out of balls · stage $stage"
                }
            }
            2 -> if (sceneTicks > 120) {
                val bonus = bonuses()
                // Adds all three bonuses and clamps the total score to 0..99,999.
                score = (score + bonus.first + bonus.second + bonus.third).coerceIn(0, 99_999)
                if (stage == 30) {
                    sceneState = 3
                    feedback = 211
                    status = "30 stages cleared"
                } else {
                    stage++
                    resetStage()
                }
            }
            3 -> if (sceneTicks > 120) {
                over = true
                retryStage = 1
            }
            4 -> {
                val result = OriginalBallPresentation.gameOverChoice(stage, sceneTicks, yesPressed, noPressed)
                if (result != null) {
                    retryStage = result.checkpoint
                    over = true
                    if (result.sound != 0) feedback = result.sound
                }
            }
        }
        // Any scene change in this tick, including the one made by resetStage, restarts the scene
        // timer.
        if (sceneState == previousScene) sceneTicks++ else sceneTicks = 0

        // Player update.
        val previousPlayer = player.state
        // Player state 3 waits 8 ticks after the freeze and then attacks toward the input
        // position.
        if (player.state == 3) {
            if (playerTicks >= 8) {
                player.attack(ball, input.x, input.y)
                feedback = 201
            }
        } else {
            // The action counts as held A or a latched A/B press; the ball is passed in only while
            // the player is in states 1 to 3.
            player.step(input.x, Action.A in input.held || actionPressed, if (player.state in 1..3) ball else null)
            if (player.jumped) feedback = 205
            when (player.state) {
                0 -> if (player.receive(ball)) feedback = 207
                1 -> if (playerTicks >= 10) player.state = 2
                2 -> when {
                    // The player leaves the attack window (state 4) once the ball is dead or has
                    // crossed to x > 0.
                    ball.state == 3 || ball.x > 0f -> player.state = 4
                    // An attack needs an airborne player, a fresh press and a ball centre closer
                    // than radius + 24, e.g. radius 10 needs a distance under 34.
                    !player.grounded && actionPressed &&
                        Math.hypot((player.x - ball.x).toDouble(), (player.y - ball.y).toDouble()).toFloat() <
                        ball.radius + 24f -> {
                            ball.attacked = true
                            ball.frozen = true
                            player.state = 3
                            feedback = 202
                        }
                }
            }
        }
        if (player.state == previousPlayer) playerTicks++ else playerTicks = 0

        // Targets move and collide before the ball steps.
        for (target in targets) {
            // Dying targets only animate; they neither move normally nor collide.
            if (target.dying) {
                target.moveDying()
                continue
            }
            if (!target.active) continue
            if (target.kind == OriginalBallRules.FRAGMENT) target.moveFragment() else target.move()
            val previousBall = ball.state
            // Ball contact is tried first; only when it returns null is contact with fragments
            // checked.
            val contact = OriginalBallInteractions.contact(target, ball, targets)
                ?: OriginalBallInteractions.fragmentContact(target, targets)
            if (contact != null) {
                // The offset is recorded so that the ball update below can keep the ball at the
                // same place relative to the moving target.
                if (contact.stuck) {
                    stuckTarget = target
                    stuckOffsetX = ball.x - target.x
                    stuckOffsetY = ball.y - target.y
                }
                hits += contact.points
                feedback = contact.sound
            }
            if (ball.state != previousBall) ballTicks = 0
        }

        // Ball update while in play or dying.
        val previousBallState = ball.state
        if (ball.state in 2..3) {
            val stuck = stuckTarget
            if (stuck != null) {
                // A stuck ball follows its target and its death countdown still runs, so scene 1
                // can still end.
                ball.x = stuck.x + stuckOffsetX
                ball.y = stuck.y + stuckOffsetY
                if (ball.deathTicks > 0) ball.deathTicks--
            } else {
                ball.step()
                if (ball.bounced) feedback = 204
                // The ball's own request to die is applied here; otherwise a dying ball counts
                // down deathTicks.
                if (ball.requestedState == 3) ball.state = 3
                else if (ball.state == 3 && ball.deathTicks > 0) ball.deathTicks--
            }
        }
        ballTicks = if (ball.state == previousBallState) ballTicks + 1 else 0
        // Updated only during serve and play, so the clear, end and out-of-balls messages set in
        // tick stay visible.
        if (sceneState <= 1) status = "Stage $stage / 30 · $hits / $required · ball ${used + 1}/3"
    }

    /**
     * Gives the stage, points and remaining-ball bonuses; with used = 0, two spare balls are
     * scored.
     */
    private fun bonuses(): Triple<Int, Int, Int> = Triple(
        OriginalBallRules.stageBonus(stage),
        OriginalBallRules.pointBonus(stage, hits, required),
        OriginalBallRules.ballBonus(stage, 2 - used),
    )

    override fun renderGameplay(p: Painter, width: Float, height: Float) {
        val available = minOf(width, height)
        if (available <= 0f) return
        // Fits the 360×360 court into the largest centred square; for example a 1080×1920 screen
        // gives scale 3 and originY 420.
        val scale = available / 360f
        val originX = (width - available) / 2f
        val originY = (height - available) / 2f
        p.push(originX, originY, scale)
        // Passes the whole screen in court units so the backdrop fills past the square, e.g. y
        // from -140 with height 640 in the 1080×1920 case.
        OriginalBallRender.backdrop(
            p,
            stage,
            -originX / scale,
            -originY / scale,
            width / scale,
            height / scale,
        )
        // Everything after the backdrop is clipped to the court square.
        p.clipRect(0f, 0f, 360f, 360f)
        render(p)
        p.pop()
    }

    override fun render(p: Painter) {
        OriginalBallRender.backdrop(p, stage)
        OriginalBallRender.court(p)
        targets.forEach { target ->
            OriginalBallRender.target(
                state = when {
                    // Target sprite state: 2 while dying, 1 while active, 0 otherwise; a null
                    // sprite is not drawn.
                    target.dying -> 2
                    target.active -> 1
                    else -> 0
                },
                kind = target.kind,
                rotation = target.rotation,
                x = target.x,
                y = target.y,
            )?.let { OriginalBallRender.draw(p, it) }
        }
        OriginalBallRender.draw(
            p,
            OriginalBallRender.player(
                state = player.state,
                jumpTicks = player.jumpTicks,
                stateTicks = playerTicks,
                receiveAngle = player.receiveAngle,
                x = player.x,
                y = player.y,
            ),
        )
        // The ball sprite depends on its state and on how many balls have been used.
        OriginalBallRender.ball(ball.state, used, ball.x, ball.y)?.let { OriginalBallRender.draw(p, it) }
        OriginalBallPresentation.render(p, sceneState, stage, clearBonuses)
        p.text("STAGE $stage", 55f, 77f, 12f, Palette.white, true)
        p.text("POINTS  $hits / $required", 240f, 77f, 12f, Palette.white, true)
    }
}
