package com.dalmefen.retrogames

class FlappyGame private constructor(
    settings: Settings,
    seed: Int,
    startAtReady: Boolean
) : BaseGame(GameId.FLAPPY, settings, seed) {
    /**
     * The public constructor always starts on the title.
     */
    constructor(settings: Settings, seed: Int) : this(settings, seed, startAtReady = false)

    data class Pipe(val x: Float, val gapY: Float, val passed: Boolean = false)
    enum class Request { RESTART, SCORES }

    private val sourceRandom = OriginalFlappySimulation.SourceRandom(seed)
    /**
     * The draws below must stay in this order because the simulation shares this random source. At
     * ready, the title roll is drawn and then discarded. The next roll sequence matches
     * finishReplay: night, one unused value, then bird.
     */
    private val appearance: Pair<Boolean, Int> = run {
        val night = sourceRandom.next() % 10 <= 3
        val bird = sourceRandom.next() % 3
        if (!startAtReady) night to bird
        else {
            val readyNight = sourceRandom.next() % 10 <= 3
            sourceRandom.next()
            val readyBird = sourceRandom.next() % 3
            readyNight to readyBird
        }
    }

    var isTitle = !startAtReady
        private set
    private var accumulator = 0.0
    private var bestScore = 0
    /**
     * This is built after appearance, so the appearance rolls always come first from the shared
     * source. Moving this line would shift every pipe and palette roll.
     */
    internal val simulation = OriginalFlappySimulation(seed, sourceRandom)
    private var referenceRendering = settings.flappyReferenceRendering
    private var readyTicks = 0
    private var readyFadeTicks = 0
    private var selectedButton = 0
    private var showButtonFocus = false
    private var request: Request? = null
    private var replayTick: Int? = null
    private var fadeInTick = 1
    private var night = appearance.first
    private var bird = appearance.second
    private var nextBestScore: Int? = null
    private var titleExitFrame: TitleFrame? = null
    private var exitingPipe: OriginalFlappySimulation.Pipe? = null
    private var firstPipeEnteredField = false
    private data class Sparkle(val x: Int, val y: Int, var age: Int = 0)
    private val sparkles = mutableListOf<Sparkle>()

    init {
        status = if (isTitle) "Flappy Bird" else "Get ready"
    }

    /**
     * gapY is the pipe bottom minus 48. A pipe counts as passed once its x is below 79.
     */
    val pipes: List<Pipe> get() = simulation.pipes.map {
        Pipe(it.x.toFloat(), it.bottom - 48f, it.x < 79)
    }
    val y: Float get() = simulation.birdY + 10f
    /**
     * Per-tick velocity is converted to per second.
     */
    val velocity: Float get() = simulation.velocity * 60f
    val started: Boolean get() = !simulation.idle
    val crashed: Boolean get() = simulation.crashed
    val usesMenuTouch: Boolean get() = isTitle || over || replayTick != null
    internal val sourceBirdVariant: Int get() = bird
    internal val sourceNight: Boolean get() = night
    /**
     * During a replay, the screen fades to black. Otherwise, it fades in from black over 30 ticks.
     */
    internal val sourceBlackAlpha: Float get() = replayTick?.let { OriginalFlappyPresentation.cubicOut(it, 30) } ?: (1f - OriginalFlappyPresentation.cubicOut(fadeInTick, 30))
    internal val sourceReadyAlpha: Float get() =
        if (!started) (readyTicks * (1f / 30f)).coerceAtMost(1f)
        else (1f - readyFadeTicks * (1f / 30f)).coerceAtLeast(0f)
    fun consumeRequest(): Request? = request.also { request = null }
    fun setReferenceRendering(enabled: Boolean) {
        referenceRendering = enabled
    }
    fun setBestScore(value: Int) {
        // While results or the replay fade are shown, the new best is held back so the panel does
        // not change. finishReplay applies it.
        if (over || replayTick != null) nextBestScore = value.coerceAtLeast(0)
        else bestScore = value.coerceAtLeast(0)
    }

    fun restartRound() {
        // Restart is ignored during a replay fade and until the opening fade-in reaches 30 ticks.
        if (replayTick != null || fadeInTick < 30) return
        replayTick = 1
        over = false
        request = null
        feedback = 4
    }

    private fun finishReplay() {
        // The title picture stays on screen until the next tick.
        if (isTitle) titleExitFrame = titleFrame()

        // Roll the palette and bird for the new round.
        night = sourceRandom.next() % 10 <= 3
        sourceRandom.next()
        bird = sourceRandom.next() % 3
        simulation.restartRound()
        score = 0
        over = false
        status = "Get ready"
        nextBestScore?.let { bestScore = it }
        nextBestScore = null
        readyTicks = 0
        readyFadeTicks = 0
        selectedButton = 0
        showButtonFocus = false
        request = null
        sparkles.clear()
        // The title's removed pipe is not carried over.
        exitingPipe = null
        firstPipeEnteredField = false
        replayTick = null
        fadeInTick = 1
        isTitle = false
    }

    override fun press(action: Action) {
        if (replayTick != null) return
        if (isTitle || over) {
            when (action) {
                Action.LEFT, Action.RIGHT, Action.UP, Action.DOWN -> {
                    // Switches between the two buttons, 0 and 1.
                    selectedButton = 1 - selectedButton
                    showButtonFocus = true
                }
                Action.A -> if (selectedButton == 0) {
                    val replay = !isTitle
                    restartRound()
                    // RESTART is only requested when the restart came from game over and
                    // restartRound accepted it. Play from the title starts silently.
                    if (replay && replayTick != null) request = Request.RESTART
                } else {
                    feedback = 4
                    request = Request.SCORES
                }
                else -> {}
            }
            return
        }
        // Flaps are ignored until the ready text has faded in for 30 ticks.
        if (action != Action.A || crashed || readyTicks < 30) return
        val first = !started
        if (simulation.flap()) {
            feedback = 1
            if (first) readyFadeTicks = 0
            status = ""
        }
    }

    override fun tap(x: Float, y: Float) = press(Action.A)

    fun tapViewport(x: Float, y: Float, width: Float, height: Float) {
        if (replayTick != null) return
        if (!usesMenuTouch) return press(Action.A)
        // Touches are mapped into the letterboxed 288x512 field. For example, at 576x512 the scale
        // is 1 and the field starts at x = 144.
        val scale = minOf(width / 288f, height / 512f)
        val left = (width - 288f * scale) / 2f
        val top = (height - 512f * scale) / 2f
        val logicalX = (x - left) / scale
        val logicalY = (y - top) / scale
        // Only the button row, logical y 330..420, reacts. Touches elsewhere are ignored.
        if (logicalY !in 330f..420f) return
        showButtonFocus = false
        // At exactly x = 144 the play button wins because it is tested first.
        if (logicalX in 10f..144f) {
            selectedButton = 0
            press(Action.A)
        } else if (logicalX in 144f..278f) {
            selectedButton = 1
            press(Action.A)
        }
    }

    override fun update(dt: Float, input: Input) {
        accumulator += dt.toDouble().coerceAtLeast(0.0)
        // Fixed 60 Hz steps, with leftover time carried over and negative dt ignored. For example,
        // a dt of 0.05 runs 3 ticks.
        while (accumulator >= 1.0 / 60.0) {
            accumulator -= 1.0 / 60.0
            tick()
        }
    }

    private fun tick() {
        titleExitFrame = null
        elapsed += 1f / 60f
        val wasCrashed = crashed
        val oldScore = score
        // The leading pipe is captured before the tick because the tick may move or recycle it.
        // Only these saved values tell us that the pipe has just left.
        val outgoing = simulation.pipes[0]
        val outgoingX = outgoing.x
        val outgoingBottom = outgoing.bottom
        val scroll = simulation.scroll
        val hadPipes = simulation.warmup == 0
        if (hadPipes && outgoingX in 0 until 288) {
            firstPipeEnteredField = true
        }
        simulation.tick()
        score = simulation.score

        exitingPipe?.let {
            it.x -= scroll
            if (it.x + 52 < -1024) exitingPipe = null
        }
        // Once the old leading pipe has scrolled past x = -52, a copy keeps drawing in the left
        // letterbox, but only if it had entered the 0..287 field. The copy is dropped at 1024px
        // past the edge.
        if (hadPipes && scroll > 0 && outgoingX - scroll < -52) {
            if (firstPipeEnteredField) {
                exitingPipe = OriginalFlappySimulation.Pipe(outgoingX - scroll, outgoingBottom)
            }
            firstPipeEnteredField = false
        }

        if (isTitle) simulation.titlePose()
        else if (!started) readyTicks++
        else readyFadeTicks++
        if (!wasCrashed && crashed) {
            feedback = 3
            status = "$score pipes"
        } else if (score > oldScore) {
            feedback = 2
        }

        val death = simulation.ticksAfterCrash
        // Sound cues at fixed ticks after the crash.
        if (crashed && simulation.pipeCrash && death == 17) feedback = 5
        if (crashed && death == 34) feedback = 4
        if (crashed && death >= 34) {
            if (death == 93) feedback = 4
            // Results end after 153 ticks when something was scored, or after 123 ticks otherwise.
            // From 10 points up, a sparkle is added every 30 ticks after tick 152.
            val finish = if (score > 0) 153 else 123
            if (death >= finish && replayTick == null) over = true
            if (score >= 10 && death > 152 && (death - 152) % 30 == 0) {
                sparkles += Sparkle(54 + sourceRandom.between(0, 50), 234 + sourceRandom.between(0, 50))
            }
        }
        sparkles.forEach { it.age++ }
        // Each sparkle lives 35 ticks, which is 5 frames of 7 ticks.
        sparkles.removeAll { it.age >= 7 * 5 }

        if (fadeInTick < 30) fadeInTick++
        replayTick?.let {
            // The fade to black lasts 29 ticks, and the round resets on the tick where the counter
            // would reach 30.
            if (it + 1 >= 30) finishReplay() else replayTick = it + 1
        }
    }

    override fun render(p: Painter) = renderGameplay(p, 360f, 360f)

    override fun renderGameplay(p: Painter, width: Float, height: Float) {
        val profile = if (referenceRendering) FlappyFramebufferPainter.Profile.REFERENCE_SWIFTSHADER_DISPLAY else FlappyFramebufferPainter.Profile.RGB565
        if (p.flappyFramebuffer(width, height, profile, ::renderFramebufferScene)) return
        renderFramebufferScene(p, width, height)
    }

    private fun renderFramebufferScene(p: Painter, width: Float, height: Float) {
        val scale = minOf(width / 288f, height / 512f)
        val left = (width - 288f * scale) / 2f
        val top = (height - 512f * scale) / 2f
        // titleExitFrame keeps the title visible for one more render after finishReplay. The next
        // tick clears it.
        val title = titleExitFrame ?: if (isTitle) titleFrame() else null
        val shownNight = title?.night ?: night
        val ground = title?.ground ?: simulation.groundX
        val backdrop = if (shownNight) "bg_night" else "bg_day"

        p.rect(0f, 0f, width, height, if (shownNight) 0xff008793.toInt() else 0xff4ec0ca.toInt())
        var tile = left - 288f * scale
        while (tile < width) {
            p.image(asset(backdrop), tile, top, 288f * scale, 512f * scale)
            tile += 288f * scale
        }

        // A leading pipe sitting exactly at -52 still counts as shown if it entered the field.
        val visiblePipes = if (title != null || simulation.warmup != 0) emptyList()
            else simulation.pipes.filterIndexed { index, pipe ->
                pipe.x > -52 || (index == 0 && firstPipeEnteredField && pipe.x == -52)
            } + listOfNotNull(exitingPipe)
        if (top > 0f) {
            for (pipe in visiblePipes) {
                // Stretch the pipe's first row across the letterbox above the field.
                p.imageRegion(asset("pipe_down"),
                    pipe.x * scale + left,
                    0f,
                    52f * scale,
                    top,
                    0f,
                    0f,
                    52f,
                    1f)
            }
        }
        // Pipes are redrawn unclipped only when the side letterboxes are visible.
        if (width > 288f * scale && visiblePipes.isNotEmpty()) {
            p.push(left, top, scale)
            visiblePipes.forEach { drawPipe(p, it) }
            p.pop()
        }

        if (top + 400f * scale < height) {
            p.rect(0f, top + 400f * scale, width,
                height - (top + 400f * scale), 0xffded895.toInt())
            var floor = left + (ground - 336) * scale
            while (floor < width) {
                p.image(asset("land"), floor, top + 400f * scale, 336f * scale, 112f * scale)
                floor += 336f * scale
            }
        }

        p.push(left, top, scale)
        p.clipRect(0f, 0f, 288f, 512f)
        p.image(asset(backdrop), 0f, 0f, 288f, 512f)
        if (title != null) drawTitle(p, title) else drawRound(p)
        p.pop()

        if (crashed && title == null) {
            // This is a white flash that fades over 60 ticks after the crash.
            val flash = 1f - OriginalFlappyPresentation.quintOut(
                (simulation.ticksAfterCrash + 1).coerceAtMost(60),
                60)
            // The alpha goes into the top byte of the ARGB color.
            if (flash > 0f) p.rect(0f, 0f, width, height, ((flash * 255f).toInt().coerceIn(0, 255) shl 24) or 0xffffff)
        }
        sourceBlackAlpha.takeIf { it > 0f }?.let {
            p.rect(0f, 0f, width, height, ((it * 255f).toInt().coerceIn(0, 255) shl 24))
        }
    }

    private fun titleFrame() = TitleFrame(night, bird, simulation.groundX, simulation.idleOffset.toInt(), simulation.animationFrame)

    private fun drawTitle(p: Painter, frame: TitleFrame) {
        p.image(asset("title"), 55f, 150f, 178f, 48f)
        p.imageRotated(asset("bird${frame.bird}_${frame.frame}"), 120f, 204f + frame.bob.toFloat(), 48f, 48f, 0f)
        p.image(asset("land"), frame.ground.toFloat(), 400f, 336f, 112f)
        p.image(asset("brand_copyright"), 81f, 418f, 126f, 14f)
        drawButtons(p)
    }

    private fun drawRound(p: Painter) {
        // The third pipe is skipped until it reaches the field.
        if (simulation.warmup == 0) {
            simulation.pipes.forEachIndexed { index, pipe ->
                if (index != 2 || pipe.x < 288) drawPipe(p, pipe)
            }
        }
        val death = simulation.ticksAfterCrash
        val result = OriginalFlappyPresentation.results(death, score, bestScore)
        if (crashed && death >= 34) {
            p.imageAlpha(asset("text_game_over"), 42f, 130f + result.bannerY, 204f, 54f, result.bannerAlpha)
        } else {
            drawScore(p, score)
        }
        val frame = if (simulation.animationDone) 1 else simulation.animationFrame
        // The idle bob and the angle are truncated to whole values before drawing.
        p.imageRotated(
            asset("bird${bird}_${frame}"), 66f,
            simulation.birdY - 14f + simulation.idleOffset.toInt(), 48f, 48f,
            simulation.angle.toInt().toFloat()
        )
        p.image(asset("land"), simulation.groundX.toFloat(), 400f, 336f, 112f)
        if (sourceReadyAlpha > 0f) {
            p.imageAlpha(asset("text_ready"), 46f, 146f, 196f, 62f, sourceReadyAlpha)
            p.imageAlpha(asset("tutorial"), 87f, 220f, 114f, 98f, sourceReadyAlpha)
        }
        if (crashed && death >= 93) drawResults(p, death)
    }

    private fun drawScore(p: Painter, value: Int) {
        val text = value.toString()
        // This centers the score around x = 144. For example, "10" gives (12 + 20 + 2) / 2 = 17,
        // so drawing starts at x = 127.
        var x = (144 - ((text.sumOf { if (it == '1') 12 else 20 } + 2) / 2)).toFloat()
        text.forEach {
            // The '1' glyph is narrower, and every glyph overlaps the next one by 4px.
            val w = if (it == '1') 16f else 24f
            // Glyph assets are named by character code. For example, '7' (code 55) becomes
            // "font_055".
            p.image(asset("font_${it.code.toString().padStart(3, '0')}"), x, 78f, w, 44f)
            x += w - 4f
        }
    }

    /**
     * The value is drawn right-aligned, starting from the last digit and moving left 16px per
     * digit.
     */
    private fun drawSmallNumber(p: Painter, value: Int, right: Float, y: Float) {
        var x = right - 16f
        value.toString().reversed().forEach {
            p.image(asset("number_score_0$it"), x, y, 16f, 20f)
            x -= 16f
        }
    }

    private fun drawResults(p: Painter, death: Int) {
        val result = OriginalFlappyPresentation.results(death, score, bestScore)
        val y = result.panelY.toFloat()
        p.image(asset("score_panel"), 25f, y, 238f, 126f)
        drawSmallNumber(p, result.shownScore, 235f, y + 36f)
        drawSmallNumber(p, result.best, 235f, y + 78f)
        if (result.newBest) p.image(asset("new"), 167f, y + 60f, 32f, 14f)
        result.medal?.let { p.image(asset("medals_$it"), 57f, y + 44f, 44f, 44f) }
        if (over || replayTick != null) drawButtons(p)
        sparkles.forEach {
            // Each sparkle frame lasts 7 ticks, and the last index is capped at 4.
            val frame = listOf(0, 1, 2, 1, 0)[(it.age / 7).coerceAtMost(4)]
            p.image(asset("blink_0$frame"), it.x - 4f, it.y - 4f, 10f, 10f)
        }
    }

    private fun drawPipe(p: Painter, pipe: OriginalFlappySimulation.Pipe) {
        p.image(asset("pipe_up"), pipe.x.toFloat(), pipe.bottom.toFloat(), 52f, 320f)
        p.image(asset("pipe_down"), pipe.x.toFloat(), pipe.bottom - 416f, 52f, 320f)
    }

    private fun drawButtons(p: Painter) {
        p.image(asset("button_play"), 20f, 340f, 116f, 70f)
        p.image(asset("button_score"), 152f, 340f, 116f, 70f)
        if (showButtonFocus) p.rect(if (selectedButton == 0) 44f else 176f, 405f, 68f, 2f, 0xfff8e25a.toInt())
    }

    companion object {
        /**
         * Starts at the ready screen, with the rolls a replay would make.
         */
        fun readyForReference(settings: Settings, seed: Int) = FlappyGame(settings, seed, startAtReady = true)

        private fun asset(name: String) = "flappy-original-$name"

        /**
         * The bird is a 20x20 box centered on (x, y), tested against a 52x320 pipe above and below
         * the gap. For example, gapY 250 with gap 100 puts the pipes at y = -120 and y = 300.
         */
        internal fun intersectsPipe(x: Float, y: Float, pipeX: Float, gapY: Float, gap: Float): Boolean {
            val radius = 10
            return OriginalFlappySimulation.intersects(
                (x - radius).toInt(), (y - radius).toInt(), radius * 2, radius * 2,
                pipeX.toInt(), (gapY - gap / 2f - 320f).toInt(), 52, 320
            ) || OriginalFlappySimulation.intersects(
                (x - radius).toInt(), (y - radius).toInt(), radius * 2, radius * 2,
                pipeX.toInt(), (gapY + gap / 2f).toInt(), 52, 320
            )
        }
    }
    private data class TitleFrame(
        val night: Boolean,
        val bird: Int,
        val ground: Int,
        val bob: Int,
        val frame: Int
    )
}
