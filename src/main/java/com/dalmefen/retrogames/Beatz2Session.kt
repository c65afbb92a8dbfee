/*
 * Runs one rhythm-drum session: a selection screen for 42 songs in three modes, and gameplay where
 * drum presses are graded against a compiled chart. Input from press, release and tap only records
 * held drums, new hits and a pending transport trigger. Update consumes these in fixed 60 Hz
 * steps. Each step ticks the transport, advances the clock from the playback frame provider, polls
 * judgment and ticks the dance. Events returned by the transport flow through applyEvents, where a
 * reset rebuilds all per-song state. The host reads selection changes, finished records and
 * records-screen requests through calls that clear what they return.
 */
package com.dalmefen.retrogames

import kotlin.math.max
import kotlin.math.min

/**
 * Score and feedback are inherited from BaseGame. The settings choose the starting track and mode.
 */
class Beatz2Session(
    settings: Settings,
    seed: Int,
) : BaseGame(GameId.BEATZ2, settings, seed) {
    val transport = OriginalBeatz2Transport(settings.beatz2Track, settings.beatz2Mode)
    val dance = OriginalBeatz2Dance(OriginalBeatz2Dance.type(OriginalBeatz2Data.songs[transport.song].dance))
    /**
     * Both difficulty charts are compiled up front, so chart can switch between them by mode
     * alone. The rating check also reads both end markers.
     */
    var normal = OriginalBeatz2Timing.compile(transport.song, false)
        private set
    var extreme = OriginalBeatz2Timing.compile(transport.song, true)
        private set
    /**
     * Holds the per-note grades and combo for the chart that was active when it was built.
     * applyEvents replaces it on every Reset.
     */
    var judgment = OriginalBeatz2Input(chart.notes)
        private set
    /**
     * Playback position source set by followPlaybackFrames. It returns the current sample frame,
     * or null while the stream has none yet. A reset clears it.
     */
    private var frames: (() -> Long?)? = null
    /**
     * Song position, advanced each step by stepTransport. Notes are both placed and judged against
     * it.
     */
    var clock = 0.0
        private set
    /**
     * Bit set of transport triggers (play/stop, mode) gathered from input. It is handed to the
     * next transport tick and then zeroed.
     */
    private var trigger = 0
    /**
     * Drum actions currently held down. Pressing an action that is already held does not count as
     * a new hit.
     */
    private val drumHeld = mutableSetOf<Action>()
    /**
     * Masks of drums newly struck since the last simulation step. They are judged once and then
     * cleared, and they are discarded while loading.
     */
    private var drumEdges = 0
    /**
     * Remaining flash time in seconds for each touch pad. A hit sets it to 0.12, and each update
     * lowers it by dt, never below 0.
     */
    private val touchFlashes = FloatArray(4)

    // Drum masks lit by each of the four touch pads.
    private val touchGroups = intArrayOf(4 or 8192, 32 or 16384, 65536 or 131072 or 262144 or 524288, 1 or 2 or 8 or 16)
    /**
     * Index of the focused selection button, from 0 to 4 (previous, next, mode, play, records). It
     * starts on the mode button.
     */
    private var focus = 2
    var selectionVisible = true
        private set
    private var reaction = ""
    /**
     * Steps left to show the reaction image. It is set to 24, which is 0.4 s at 60 steps per
     * second.
     */
    private var reactionTicks = 0
    private var lastSelection = transport.song to transport.mode
    private val records = mutableListOf<Record>()
    private var recordsRequested = false
    /**
     * Host-supplied lookup of the stored best rating for a song and mode, passed to
     * finalizeRating. By default it returns 0.
     */
    var bestRating: (Int, Int) -> Int = { _, _ -> 0 }

    /**
     * The selection screen takes input exactly while it is shown. Otherwise buttons go to the
     * drums and taps are ignored.
     */
    val usesMenuTouch: Boolean
        get() = selectionVisible
    val recordsMode: String
        get() = key(transport.song, transport.mode)
    val musicTrack: OriginalBeatz2Music.Track
        get() = OriginalBeatz2Music.tracks[transport.song]
    val metadata: OriginalBeatz2Timing.Metadata
        get() = OriginalBeatz2Timing.metadata.getValue(OriginalBeatz2Data.songs[transport.song].stream)
    /**
     * Mode 1 uses the extreme chart; modes 0 and -1 both use the normal one.
     */
    val chart: OriginalBeatz2Timing.Chart
        get() = if (transport.mode == 1) extreme else normal
    /**
     * Example: holding ZL and L gives 4 or 8192 = 8196, which falls in the first touch group.
     */
    val heldDrumMask: Int
        get() = drumHeld.fold(0) { mask, action -> mask or drumMask(action) }
    /**
     * A pad is lit while its flash timer runs, or while any held drum falls in its mask group.
     */
    val touchPadsActive: List<Boolean>
        get() = touchGroups.indices.map { index ->
            touchFlashes[index] > 0f || heldDrumMask and touchGroups[index] != 0
        }

    /**
     * The provider is called once here, so a stream with no frame yet puts the session into
     * loading at once. Passing null detaches it and clears loading.
     */
    fun followPlaybackFrames(provider: (() -> Long?)?) {
        nativeAttached = provider != null
        frames = provider
        loading = provider != null && provider() == null
    }

    /**
     * Reports the new song and mode once per change, then returns null until they change again.
     */
    fun takeSelectionChange(): Pair<Int, Int>? {
        val current = transport.song to transport.mode
        if (current == lastSelection) return null
        lastSelection = current
        return current
    }

    /**
     * Copies and empties the pending records, so each one is returned only once.
     */
    fun drainRecords(): List<Record> {
        val snapshot = records.toList()
        records.clear()
        return snapshot
    }

    fun consumeRecordsRequest(): Boolean {
        val requested = recordsRequested
        recordsRequested = false
        return requested
    }

    fun showSelection() {
        selectionVisible = true
        cancelInput()
    }

    /**
     * showSelection runs first because its cancelInput zeroes trigger; the stop trigger set
     * afterwards survives until the next tick. During a music change, the pending change is
     * reissued with play off instead.
     */
    fun finishSong() {
        showSelection()
        when (transport.state) {
            OriginalBeatz2Transport.State.PLAY -> trigger = trigger or OriginalBeatz2Transport.PLAY_STOP_TRIGGER
            OriginalBeatz2Transport.State.CHANGE_MUSIC -> applyEvents(
                transport.select(transport.song, transport.mode, false),
            )
            else -> Unit
        }
    }

    /**
     * During a music change, this flips the pending playAfterChange flag by reissuing select for
     * the current song. Otherwise it queues a play/stop trigger for the next tick. In both cases
     * the selection screen hides when playback is going to start and shows when it is going to
     * stop.
     */
    private fun togglePlayback() {
        val willPlay = if (transport.state == OriginalBeatz2Transport.State.CHANGE_MUSIC) {
            !transport.playAfterChange
        } else {
            transport.state != OriginalBeatz2Transport.State.PLAY
        }
        if (transport.state == OriginalBeatz2Transport.State.CHANGE_MUSIC) {
            applyEvents(transport.select(transport.song, transport.mode, willPlay))
        } else {
            trigger = trigger or OriginalBeatz2Transport.PLAY_STOP_TRIGGER
        }
        selectionVisible = !willPlay
    }

    fun select(
        song: Int,
        mode: Int,
        play: Boolean = false,
    ) {
        // The returned events are applied at once, so a Reset takes effect before this call
        // returns.
        applyEvents(transport.select(song, mode, play))
        selectionVisible = !play
    }

    /**
     * A Reset clears everything tied to the previous song: charts and judgment are rebuilt for the
     * current song, score and clock restart, and musicRevision changes. It also drops frames and
     * sets loading, which stays on while a provider is attached, until followPlaybackFrames
     * supplies a new one.
     */
    private fun applyEvents(events: List<OriginalBeatz2Transport.Event>) {
        events.forEach { event ->
            when (event) {
                is OriginalBeatz2Transport.Event.Reset -> {
                    dance.select(OriginalBeatz2Dance.type(OriginalBeatz2Data.songs[transport.song].dance))
                    normal = OriginalBeatz2Timing.compile(transport.song, false)
                    extreme = OriginalBeatz2Timing.compile(transport.song, true)
                    judgment = OriginalBeatz2Input(chart.notes)
                    clock = 0.0
                    score = 0
                    reaction = ""
                    reactionTicks = 0
                    musicPlaying = false
                    musicRevision++
                    frames = null
                    loading = true
                    drumEdges = 0
                    drumHeld.clear()
                }
                is OriginalBeatz2Transport.Event.StartMusic -> musicPlaying = true
                is OriginalBeatz2Transport.Event.StopMusic -> musicPlaying = false
            }
        }
    }

    /**
     * START and MODE work on both screens. In gameplay every other action goes to pressDrum. On
     * the selection screen, LEFT and RIGHT step through the 42 songs with wraparound; (0 + 41) %
     * 42 gives 41. UP and DOWN move focus among five buttons, and B returns to gameplay only while
     * music plays.
     */
    override fun press(action: Action) {
        if (action == Action.START) return togglePlayback()
        if (action == Action.MODE) {
            trigger = trigger or OriginalBeatz2Transport.MODE_TRIGGER
            return
        }
        if (!usesMenuTouch) {
            pressDrum(action)
            return
        }
        when (action) {
            Action.LEFT -> select((transport.song + 41) % 42, transport.mode)
            Action.RIGHT -> select((transport.song + 1) % 42, transport.mode)
            Action.UP -> focus = (focus + 4) % 5
            Action.DOWN -> focus = (focus + 1) % 5
            Action.A -> activate()
            Action.B -> if (musicPlaying) selectionVisible = false
            else -> Unit
        }
    }

    /**
     * Returns false on the selection screen or for actions with no drum mask. Only the first press
     * of an action adds its mask to drumEdges and flashes every pad whose group contains it. A
     * repeated press still returns true.
     */
    fun pressDrum(action: Action): Boolean {
        if (usesMenuTouch) return false
        val mask = drumMask(action)
        if (mask == 0) return false
        if (drumHeld.add(action)) {
            drumEdges = drumEdges or mask
            for (index in touchGroups.indices) {
                if (touchGroups[index] and mask != 0) touchFlashes[index] = 0.12f
            }
        }
        return true
    }

    override fun release(action: Action) {
        releaseDrum(action)
    }

    /**
     * Only forgets the held state; the edge recorded by the press still reaches the next step.
     */
    fun releaseDrum(action: Action): Boolean = drumHeld.remove(action)

    /**
     * Clears queued triggers, new hits, held drums, stick navigation and pad flashes.
     * showSelection calls it.
     */
    override fun cancelInput() {
        trigger = 0
        drumEdges = 0
        drumHeld.clear()
        navigation = 0
        touchFlashes.fill(0f)
    }

    private var navigation = 0
    /**
     * Simulation time not yet consumed, carried between update calls.
     */
    private var remainder = 0.0
    var loading: Boolean = false
        private set
    var musicPlaying: Boolean = false
        private set
    var musicRevision: Int = 0
        private set
    /**
     * When true, gameplay uses the fixed 1280x720 image layout. When false, it uses the adapted
     * lane layout, and the selection screen shows the color hints.
     */
    var sourcePresentation: Boolean = settings.sourcePresentation
    /**
     * Set while a frame provider is attached. In that state, a missing provider or a null frame
     * keeps the session loading.
     */
    private var nativeAttached: Boolean = false

    private fun activate() {
        when (focus) {
            0 -> select((transport.song + 41) % 42, transport.mode)
            1 -> select((transport.song + 1) % 42, transport.mode)
            // Each activation cycles the mode from -1 (Listen) to 0 (Normal) to 1 (Extreme) and
            // back to -1.
            2 -> select(transport.song, when (transport.mode) { -1 -> 0; 0 -> 1; else -> -1 })
            3 -> togglePlayback()
            4 -> recordsRequested = true
        }
    }

    override fun tap(x: Float, y: Float) = tapViewport(x, y, 360f, 360f)

    /**
     * Ignored during gameplay. A hit on a selector button focuses that button and acts as if A
     * were pressed.
     */
    fun tapViewport(x: Float, y: Float, width: Float, height: Float) {
        if (!usesMenuTouch) return
        RhythmPresentation.Selector(width, height).hit(x, y)?.let { focus = it; activate() }
    }

    /**
     * Example: dt 0.05 plus a carried 0.01 runs three steps of 1/60 and carries about 0.01. Pad
     * flashes decay once per call, by the full dt.
     */
    override fun update(dt: Float, input: Input) {
        for (index in touchFlashes.indices) touchFlashes[index] = max(0f, touchFlashes[index] - dt)
        remainder += dt
        // Fixed 60 Hz simulation step.
        while (remainder >= 1.0 / 60.0) {
            remainder -= 1.0 / 60.0
            val sampleFrame = frames?.invoke()
            // Without an attached provider the session never loads and runs with a null frame.
            // With one, steps are skipped until it yields a frame, and hits made meanwhile are
            // dropped.
            loading = nativeAttached && (frames == null || sampleFrame == null)
            if (loading) {
                drumEdges = 0
                continue
            }
            // A stick deflection past 0.6 either way is passed as a held previous or next flag on
            // every step.
            navigation = when {
                input.stickX < -0.6f -> OriginalBeatz2Transport.PREVIOUS_HELD
                input.stickX > 0.6f -> OriginalBeatz2Transport.NEXT_HELD
                else -> 0
            }
            applyEvents(transport.tick(trigger, navigation))
            trigger = 0
            // When there is no frame, position 0 is passed and the loop-end flag is false.
            // Otherwise the flag turns true once the frame reaches metadata.loopEnd.
            clock = OriginalBeatz2Judgment.stepTransport(
                clock,
                transport.state.sourceId,
                transport.phase,
                sampleFrame?.toInt() ?: 0,
                sampleFrame != null && sampleFrame >= metadata.loopEnd,
                metadata,
                OriginalBeatz2Data.songs[transport.song].rawDelay ?: 0,
            )
            // Graded modes poll judgment with this step's hits. Sound events become feedback
            // offset by 500, and reaction grades 1 to 4 map to Miss, Bad, Good and Great.
            if (transport.state == OriginalBeatz2Transport.State.PLAY && transport.mode != -1) {
                judgment.poll(clock, drumEdges).forEach { event ->
                    when (event) {
                        is OriginalBeatz2Input.Event.Sound -> feedback = 500 + event.sound
                        is OriginalBeatz2Input.Event.Reaction -> {
                            reaction = listOf("", "Miss", "Bad", "Good", "Great")[event.grade]
                            reactionTicks = 24
                        }
                    }
                }
            } else if (transport.state == OriginalBeatz2Transport.State.PLAY) {
                // In Listen mode, a judgment with no notes is polled, so drum hits still make
                // sounds without any grading.
                val disabledJudgment = OriginalBeatz2Input(emptyList())
                disabledJudgment.poll(clock, drumEdges)
                    .filterIsInstance<OriginalBeatz2Input.Event.Sound>()
                    .forEach { feedback = 500 + it.sound }
            }
            // The dance moves only while music plays and the track is audible: the track loops,
            // its frame is unknown, or the frame has not yet passed the track length.
            dance.tick(
                metadata.bpm,
                musicPlaying && (musicTrack.loopStart >= 0 || sampleFrame == null || sampleFrame < musicTrack.frames),
            )
            drumEdges = 0
            if (reactionTicks > 0) reactionTicks--
            if (OriginalBeatz2Judgment.ratingReady(transport.mode, clock, normal.endMarker, extreme.endMarker)) {
                // When finalizeRating returns a result, its rating becomes the score and is queued
                // as a Record for drainRecords.
                transport.finalizeRating(judgment.grades, bestRating(transport.song, transport.mode))?.let { finalWrite ->
                    score = finalWrite.rating; records += Record(recordsMode, finalWrite.rating)
                }
            }
        }
    }

    override fun render(p: Painter) = renderGameplay(p, 360f, 360f)

    override fun renderGameplay(p: Painter, width: Float, height: Float) {
        // Nonpositive sizes draw nothing. The selection screen draws in the selector's 360-unit
        // space. The title is split at its first " - " into a name and an optional subtitle, and
        // the mode label is picked by index mode + 1.
        if (width <= 0 || height <= 0) return
        p.rect(0f, 0f, width, height, 0xFF000000.toInt())
        if (selectionVisible) {
            val selector = RhythmPresentation.Selector(width, height)
            p.push(selector.left, selector.top, selector.unit)
            drawLabel(p, "${transport.song + 1} / 42", 180f, 52f, 13f, 0xFFFED528.toInt())
            val title = OriginalBeatz2Text.names[transport.song].split(" - ", limit = 2)
            drawLabel(p, title[0], 180f, 86f, 26f, 0xFFF8F7E9.toInt(), 260f)
            title.getOrNull(1)?.let { drawLabel(p, it, 180f, 113f, 16f, 0xFFCE8AFF.toInt(), 270f) }
            drawButton(selector, p, 0, "<")
            drawButton(selector, p, 1, ">")
            drawButton(selector, p, 2, listOf("Listen", "Normal", "Extreme")[transport.mode + 1])
            drawButton(selector, p, 3, if (musicPlaying) "Stop" else "Play")
            drawButton(selector, p, 4, "Records")
            if (loading) drawLabel(p, "Loading…", 180f, 320f, 14f, 0xFFCFEF35.toInt())
            else if (!sourcePresentation) {
                drawLabel(p, "Green: top / Pink: bottom", 180f, 317f, 11f, 0xFFF8F7E9.toInt(), 226f)
                drawLabel(p, "Linked: both colors", 180f, 334f, 10f, 0xFFCE8AFF.toInt(), 180f)
            }
            p.pop()
            return
        }
        if (!sourcePresentation) {
            renderAdapted(p, width, height)
            return
        }
        // The 1280x720 layout is scaled to the width and centered vertically. At 360x360 the scale
        // is 0.28125, so the layout is 202.5 tall and sits 78.75 down.
        val scale = width / 1280f
        p.push(0f, (height - 720f * scale) / 2f, scale)
        p.image("beatz2-${dance.texture}", 730f, 54f, OriginalBeatz2Dance.WIDTH, OriginalBeatz2Dance.HEIGHT)
        p.image("beatz2-Base_notation", 200f, 445f, 1080f, 130f)
        p.image("beatz2-Hitzone", 279f, 451f, 42f, 118f)
        // Only notes not yet graded are drawn. Each is centered at x 640 plus its offset from the
        // clock, and at y 360 minus its type's height.
        if (transport.mode != -1) chart.notes.forEachIndexed { index, note ->
            if (judgment.grades[index] == 0) {
                val x = OriginalBeatz2Drawing.noteX(note.sample.toInt(), clock, metadata.bpm)
                if (OriginalBeatz2Drawing.visible(x)) {
                    val glyph = OriginalBeatz2Drawing.glyph(note.type)
                    p.image("beatz2-${glyph.texture}", 640f + x - glyph.width / 2f, 360f - OriginalBeatz2Drawing.noteY(note.type) - glyph.height / 2f, glyph.width.toFloat(), glyph.height.toFloat())
                }
            }
        }
        if (reactionTicks > 0) {
            // Each grade has a fixed image width; Miss falls through to 98.
            val reactionWidth = when (reaction) { "Good" -> 108f; "Great" -> 164f; "Bad" -> 88f; else -> 98f }
            p.image("beatz2-$reaction", 300f - reactionWidth / 2f, 398f, reactionWidth, 32f)
        }
        if (judgment.performance.combo > 1) drawLabel(p, judgment.performance.combo.toString(), 640f, 630f, 44f)
        if (loading) drawLabel(p, "Loading…", 640f, 320f, 24f)
        p.pop()
    }

    /**
     * Colors are 0xAARRGGBB, and only red, green and blue reach the font, with alpha dropped.
     * Example: 0xFFFED528 gives 254, 213 and 40, each divided by 255.
     */
    private fun drawLabel(p: Painter, text: String, x: Float, y: Float, size: Float, color: Int = 0xFFFFFFFF.toInt(), maxWidth: Float = Float.MAX_VALUE) {
        OriginalBeatz2Font.draw(
            p,
            text,
            x,
            y,
            size,
            maxWidth,
            (color ushr 16 and 0xFF) / 255f,
            (color ushr 8 and 0xFF) / 255f,
            (color and 0xFF) / 255f,
        )
    }

    private fun drawButton(selector: RhythmPresentation.Selector, p: Painter, index: Int, label: String) {
        val button = selector.buttons[index]
        // The focused button gets a light fill and a dark label. Labels are limited to the button
        // width minus 12.
        p.rect(button.x, button.y, button.width, button.height, if (focus == index) 0xFFCFEF35.toInt() else 0xFF6032A8.toInt(), 2f)
        drawLabel(p, label, button.centerX, button.centerY + 7f, 21f, if (focus == index) 0xFF211138.toInt() else 0xFFFFFFFF.toInt(), button.width - 12f)
    }

    private fun renderAdapted(p: Painter, width: Float, height: Float) {
        val g = RhythmPresentation.Lane2(width, height)
        // The avatar is as tall as the smaller of 32% of the screen height and 112 units. Its
        // width keeps the dance frame's aspect ratio.
        val avatarHeight = min(height * 0.32f, g.unit * 112f)
        val avatarWidth = OriginalBeatz2Dance.WIDTH * avatarHeight / OriginalBeatz2Dance.HEIGHT
        p.image("beatz2-${dance.texture}", (width - avatarWidth) / 2f, g.centerY - 58f * g.unit - avatarHeight, avatarWidth, avatarHeight)
        RhythmPresentation.touchPads2(p, RhythmPresentation.TouchPads2(width, height), touchPadsActive)
        RhythmPresentation.lane2(p, g)
        if (transport.mode != -1) chart.notes.forEachIndexed { index, note ->
            if (judgment.grades[index] == 0) {
                val sourceX = OriginalBeatz2Drawing.noteX(note.sample.toInt(), clock, metadata.bpm)
                val x = g.x(sourceX)
                // A note is drawn only if it is visible in source coordinates and its mapped x
                // lies within one radius of the screen edges.
                if (OriginalBeatz2Drawing.visible(sourceX) && x in -g.radius..(width + g.radius)) {
                    RhythmPresentation.note2(p, note.type, x, g)
                }
            }
        }
        if (reactionTicks > 0) {
            val reactionWidth = when (reaction) { "Good" -> 108f; "Great" -> 164f; "Bad" -> 88f; else -> 98f }
            // The reaction image is scaled to 0.38 of the lane unit and centered horizontally.
            val scale = g.unit * 0.38f
            p.image("beatz2-$reaction", (width - reactionWidth * scale) / 2f, g.feedbackY - 24f * scale, reactionWidth * scale, 32f * scale)
        }
        if (judgment.performance.combo > 1) {
            OriginalBeatz2Font.draw(p, judgment.performance.combo.toString(), width / 2f, g.centerY + 105f * g.unit, g.unit * 22f, 68f * g.unit)
        }
        if (loading) OriginalBeatz2Font.draw(p, "Loading…", width / 2f, g.feedbackY, 12f * g.unit, 72f * g.unit)
    }

    /**
     * A finished rating queued for the host, keyed by the string from key.
     */
    data class Record(
        val mode: String,
        val rating: Int,
    )

    companion object {
        fun key(song: Int, mode: Int): String = "retail-v0-song$song-mode$mode-rating"

        /**
         * Each drum action has its own bit, and the touchGroups masks are unions of these bits.
         * Actions outside the table map to 0, which pressDrum rejects.
         */
        fun drumMask(action: Action): Int = when (action) {
            Action.A -> 1
            Action.B -> 2
            Action.ZL -> 4
            Action.X -> 8
            Action.Y -> 16
            Action.ZR -> 32
            Action.L -> 8192
            Action.R -> 16384
            Action.UP -> 65536
            Action.DOWN -> 131072
            Action.LEFT -> 262144
            Action.RIGHT -> 524288
            else -> 0
        }
    }
}
