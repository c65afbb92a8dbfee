/*
 * A rhythm game that runs in one of two modes. Without an original track it generates a 64-note
 * practice chart and judges each press in seconds. With an original track it judges on fixed 60 Hz
 * ticks against sample positions. Time comes from one of three sources: a native frame clock, a
 * seconds clock, or dt added up on each update. `press` and `pressDrum` only queue input edges
 * into a bitmask, which each tick drains. Both modes judge into shared state (`combo_`, `grade`,
 * score), and the render methods then draw it.
 */
package com.dalmefen.retrogames

/** Rhythm match. A/L hit the left drum, B/R hit the right drum; AB notes need both. */
class BeatzGame(
    id: GameId,
    settings: Settings,
    seed: Int,
    private val transportDriven: Boolean = false
) : BaseGame(id, settings, seed) {
    private var sourcePresentation = settings.sourcePresentation
    /**
     * When this is null the game is in practice mode, and every branch below on `originalTrack`
     * picks the practice path.
     */
    val originalTrack: OriginalBeatzTrack? = if (id == GameId.BEATZ) OriginalBeatzTracks.all[settings.rhythmTrack] else null
    /**
     * Set only when looping is enabled; while it is non-null, `update` never marks the track
     * finished.
     */
    val audioLoopStartFrame = originalTrack?.audioLoopStartSample?.takeIf { settings.rhythmLoop }
    val bpm: Float = originalTrack?.bpm ?: 140f
    val musicAsset = originalTrack?.asset ?: "practice140.wav"
    var originalMode: Int = if (settings.difficulty == 2) 2 else 1
        set(value) {
            require(value in 0..2)
            field = value
        }
    /**
     * Index 0 is built with `false` and index 1 with `true`; the getters below pick one with
     * `originalMode - 1` clamped at 0, so modes 0 and 1 share index 0.
     */
    private val originalQueues = originalTrack?.let { listOf(OriginalBeatzQueue(it, false), OriginalBeatzQueue(it, true)) }
    /**
     * One precomputed score prefix per queue, built from the entry samples and the track's score
     * end, and passed to `scoreDelta`.
     */
    private val scorePrefixes = originalTrack?.let { track ->
        originalQueues!!.map { OriginalBeatzRules.scorePrefix(it.entries.map(OriginalBeatzQueue.Entry::sample), track.scoreEndSample) }
    }
    data class Note(val time: Float, val type: Int, var judged: Boolean = false,
                    var firstHit: Float = -10f, var firstType: Int = -1,
                    val originalSample: Float? = null, var originalState: Int = 0,
                    override val sourceIndex: Int = -1, override var progress: Float = 0f) : OriginalBeatzCursor.Note {
        /**
         * Only notes built by the cursor factory below set `originalSample`, so only those may
         * read `sample`.
         */
        override val sample: Float get() = originalSample!!
        override var state: Int
            get() = originalState
            set(value) {
                // Keeps `judged` in step with the state: any non-zero state counts as judged.
                originalState = value
                judged = value != 0
            }
    }

    /**
     * One cursor per queue flag. The factory turns each entry into a Note whose `time` is `sample
     * / sampleRate`, and `update(0)` primes each cursor at the track start.
     */
    private val originalCursors = originalTrack?.let { track ->
        (0..1).map { mode ->
            OriginalBeatzCursor(track, mode == 1, audioLoopStartFrame != null) { index, entry ->
                Note(entry.sample / track.sampleRate, entry.type, originalSample = entry.sample, sourceIndex = index)
            }.also { it.update(0) }
        }
    }
    /**
     * Four beats of lead-in, then one note per beat, or per half beat at difficulty 2; at 140 BPM
     * the first note falls at 1.714 s and later ones are 0.429 s apart. Index 10 or 21 gives type
     * 2 (AB), index 2 or 6 gives type 1, and index 0 gives type 0.
     */
    private val practiceNotes = if (originalTrack == null) List(64) {
        Note(240f / bpm + it * 60f / bpm / (if (settings.difficulty == 2) 2 else 1),
             if (it % 11 == 10) 2 else if (it % 4 == 2) 1 else 0)
    } else emptyList()
    val notes: List<Note> get() = originalCursor?.notes ?: practiceNotes
    val combo get() = combo_
    /**
     * Prefers the native frame; otherwise it converts seconds at the track's sample rate, or at
     * 44100 in practice mode.
     */
    val songFrame get() = nativeFrame ?: (songTime.toDouble() * (originalTrack?.sampleRate ?: 44100)).toLong()
    var songTime = 0f
        private set
    /**
     * `lastBeat` starts at -1 so that the first update raises `beatPulse_`.
     */
    private var combo_ = 0; private var lastBeat = -1
    private var grade = "READY"; private var gradeTime = 0f
    private var playbackClock: (() -> Float?)? = null
    private var playbackFrameClock: (() -> Long?)? = null
    private var nativeFrame: Long? = null
    private val heldDrums = mutableSetOf<Action>()
    private val heldTouch = mutableSetOf<Action>()
    /**
     * Bitmask of drum and touch edges, ORed in by input calls and cleared by the next 60 Hz tick.
     */
    private var queuedDrumEdges = 0
    internal val originalInput = OriginalBeatzInput()
    internal val originalPresentation = OriginalBeatzPresentation()
    internal val originalSpectrum = OriginalBeatzSpectrum()
    val originalHeldScale get() = originalInput.heldScale
    private var spectrumInput: ((Long) -> FloatArray?)? = null
    private val silentSpectrum = FloatArray(16)
    /**
     * Carries leftover time below one tick into the next `updateOriginal` call.
     */
    private var originalTickRemainder = 0.0
    val beatPulse get() = beatPulse_
    private var beatPulse_ = false
    private val originalQueue get() = originalQueues?.get((originalMode - 1).coerceAtLeast(0))
    private val scorePrefix: Int get() = scorePrefixes?.get((originalMode - 1).coerceAtLeast(0)) ?: -1
    private val originalCursor get() = originalCursors?.get((originalMode - 1).coerceAtLeast(0))
    fun setSourcePresentation(value: Boolean) { sourcePresentation = value }
    /** Follows a continuous playback clock in seconds. */
    fun followPlayback(clock: (() -> Float?)?) {
        playbackClock = clock
        // Only one clock is active at a time, and dropping `nativeFrame` makes `songFrame` fall
        // back to `songTime`.
        playbackFrameClock = null
        nativeFrame = null
    }
    /** Follows the native player's frame clock. */
    fun followPlaybackFrames(clock: (() -> Long?)?) {
        playbackFrameClock = clock
        playbackClock = null
        // A new non-null frame clock keeps the last native frame, so `songFrame` cannot step
        // backwards before the clock first reports.
        if (clock == null) nativeFrame = null
    }
    fun followSpectrum(input: ((Long) -> FloatArray?)?) { spectrumInput = input }
    /** Current frame plus the latency offset, mapped into the track's timeline. */
    internal fun originalRawSample(): Int {
        // Latency is counted in steps of 0.025 s; latency 4 at 44100 Hz adds 0.1 s, or 4410
        // frames, before the frame is mapped through the loop start.
        val frame = nativeFrame?.let { it + (settings.latency * 0.025f * originalTrack!!.sampleRate).toInt() }
            ?: ((songTime + settings.latency * 0.025f) * originalTrack!!.sampleRate).toLong()
        return OriginalBeatzTimeline.sourceFrame(frame, originalTrack!!.frames, audioLoopStartFrame)
    }
    private fun advanceClock(dt: Float) {
        val frameClock = playbackFrameClock
        if (frameClock != null) {
            val frame = frameClock()
            // `maxOf` keeps time from going backwards. A null or negative frame leaves the time
            // unchanged, and dt is never added while a frame clock is set.
            if (frame != null && frame >= 0) nativeFrame = maxOf(songFrame, frame).also { songTime = (it.toDouble() / (originalTrack?.sampleRate ?: 44100)).toFloat() }
            return
        }
        val clock = playbackClock
        // The seconds clock is accepted only when it reports a finite, non-negative value, and the
        // result is kept monotonic in the same way.
        if (clock == null) songTime += dt
        else clock()?.takeIf { it.isFinite() && it >= 0f }?.let { songTime = maxOf(songTime, it) }
    }
    fun finish() {
        // Calling it again after the game is over does nothing.
        if (over) return
        over = true
        status = "Track finished · $score points"
        if (originalTrack == null) feedback = 2
    }
    private fun originalPoints(state: Int) = OriginalBeatzRules.scoreDelta(originalQueue!!.entries.size, scorePrefix, state)
    private fun addOriginalPoints(delta: Int) { score = OriginalBeatzRules.clampScore(score + delta) }
    private fun updateOriginal(dt: Float, input: Input) {
        originalTickRemainder += dt
        // Fixed 60 Hz ticks.
        while (originalTickRemainder >= 0.016666666666666666) {
            originalTickRemainder -= 0.016666666666666666
            // Drains the edges so that each press is seen by exactly one tick.
            val queued = queuedDrumEdges.also { queuedDrumEdges = 0 }
            val held = heldDrums.fold(0, { mask, action -> mask or OriginalBeatzInput.drumMask(action) }) or
                (heldTouch + input.held).fold(0, { mask, action -> mask or OriginalBeatzInput.touchMask(action) })
            // Sampled once per tick, so the candidate search, the judging and the cursors all see
            // the same position.
            val raw = originalRawSample()
            originalInput.poll(
                originalMode,
                queued,
                held,
                {
                    // Picks the nearest unjudged note whose error is below 6000, or none if no
                    // note is that close.
                    notes.filterNot(Note::judged).minByOrNull { originalError(it, raw) }
                        ?.takeIf { originalError(it, raw) < 6000f }
                },
                { it.type },
                { feedback = it },
                { note, correct -> judgeOriginal(note, correct, raw) },
                { if (originalPresentation.upgradeLatest()) { addOriginalPoints(originalPoints(3) - originalPoints(2)); grade = "BOTH!"; gradeTime = 0.6f } }
            )
            // Both cursors advance with the same position, but a miss reported by a cursor scores
            // and breaks the combo only when that cursor matches the current mode.
            originalCursors!!.forEachIndexed { mode, cursor -> cursor.update(raw) {
                if (originalMode == mode + 1) { addOriginalPoints(originalPoints(1)); combo_ = 0; grade = "MISS"; gradeTime = 0.5f }
            } }
            originalPresentation.tick()
            // Feeds 16 zeros when there is no spectrum source or the source returns null.
            originalSpectrum.tick(spectrumInput?.invoke(songFrame) ?: silentSpectrum)
        }
    }
    private fun originalError(note: Note, raw: Int) = kotlin.math.abs(OriginalBeatzRules.error(
        note.originalSample!!, raw, originalTrack!!.chartBoundarySample - originalTrack.chartLoopStartSample))
    private fun judgeOriginal(note: Note, correct: Boolean, raw: Int) {
        note.judged = true
        // A timing tier below 4 becomes a miss in state 1 and still goes through the points rule.
        if (OriginalBeatzRules.timingTier(originalError(note, raw)) < 4) { note.originalState = 1; addOriginalPoints(originalPoints(1)); combo_ = 0; grade = "MISS"; gradeTime = 0.5f; return }
        // State 3 is a full hit and state 2 a half hit, for a press on the wrong side.
        val state = if (correct) 3 else 2
        note.originalState = state; addOriginalPoints(originalPoints(state))
        originalPresentation.launch(note.type, correct, originalCursor!!.progress(note.originalSample!!, raw)); combo_++
        grade = if (correct) "PERFECT" else "HALF"; gradeTime = 0.6f
    }

    /** Queues a drum edge and keeps the drum held until it is released. */
    fun pressDrum(action: Action): Boolean { val mask = OriginalBeatzInput.drumMask(action); if (originalTrack != null && originalMode != 0 && !over && mask != 0) { heldDrums += action; queuedDrumEdges = queuedDrumEdges or mask; return true }; return false }
    /**
     * Returns whether the drum was held; it queues no edge.
     */
    fun releaseDrum(action: Action) = heldDrums.remove(action)
    override fun release(action: Action) { heldTouch.remove(action) }
    /**
     * Clears queued edges along with both held sets, so nothing stays pressed or reaches the next
     * tick.
     */
    override fun cancelInput() { queuedDrumEdges = 0; heldDrums.clear(); heldTouch.clear() }

    override fun update(dt: Float, input: Input) {
        if (over) return
        advanceClock(dt)
        gradeTime -= dt
        // `beatPulse_` is true only on the update in which the whole beat number changes.
        val beat = (songTime * bpm / 60f).toInt(); beatPulse_ = beat != lastBeat; lastBeat = beat
        val window = if (settings.difficulty == 0) 0.20f else 0.14f
        if (originalTrack != null) updateOriginal(dt, input) else
            for (n in notes.filter { !it.judged && songTime + settings.latency * 0.025f - it.time > window }) {
                n.judged = true; combo_ = 0; grade = "MISS"; gradeTime = 0.5f; feedback = 3
            }
        status = "$bpm BPM · combo $combo_"
        val track = originalTrack
        // Ends at the audio frame count when transport-driven, otherwise at the chart boundary;
        // practice ends 1 s after the last note.
        val finished = if (track != null) audioLoopStartFrame == null && songFrame >= (if (transportDriven) track.frames else track.chartBoundarySample)
            else songTime > notes.last().time + 1f
        if (finished) {
            over = true; status = "Track complete · $score points"; if (originalTrack == null) feedback = 2
        }
    }
    override fun press(action: Action) {
        // Other actions return before the `over` check.
        val type = when (action) { Action.A, Action.L -> 0; Action.B, Action.R -> 1; else -> return }
        if (over) return
        if (originalTrack != null) {
            // Here `press` only queues a touch edge for the next tick; mode 0 ignores the press.
            if (originalMode > 0) { heldTouch += action; queuedDrumEdges = queuedDrumEdges or OriginalBeatzInput.touchMask(action) }
            return
        }
        // `advanceClock(0f)` pulls the latest playback time without adding any dt.
        advanceClock(0f); val t = songTime + settings.latency * 0.025f
        // A left press can match left or AB notes; the closest one in time is chosen.
        val n = notes.filter { !it.judged && (it.type == type || it.type == 2) }.minByOrNull { kotlin.math.abs(it.time - t) } ?: return
        val err = kotlin.math.abs(n.time - t); val window = if (settings.difficulty == 0) 0.20f else 0.14f
        // A press outside the window resets the combo but leaves the note pending.
        if (err > window || n.type != 2 && n.type != type) { combo_ = 0; grade = "MISS"; gradeTime = 0.35f; return }
        // The first hit on an AB note records its time and side and waits for the other drum.
        if (n.type == 2 && n.firstHit < 0f) { n.firstHit = t; n.firstType = type; grade = "BOTH!"; return }
        // The second hit must land within 0.1 s of the first, or the note stays pending.
        if (n.type == 2 && kotlin.math.abs(t - n.firstHit) > 0.1f) return
        if (n.type == 2 && n.firstType == type) return
        // Points are 300 for an error under 0.065 s, otherwise 100, plus 10 per combo capped at
        // 50. A combo of 12 with a 0.03 s error scores 420.
        n.judged = true; combo_++; score += (if (err < 0.065) 300 else 100) + minOf(combo_, 50) * 10
        grade = if (err < 0.065) "PERFECT" else "GOOD"; gradeTime = 0.6f
        // On an AB note the feedback follows the side of the completing hit.
        feedback = if (type == 1) 4 else 1
    }
    /**
     * Splits the 360-unit screen in half at x = 180.
     */
    override fun tap(x: Float, y: Float) = press(if (x < 180f) Action.A else Action.B)

    override fun render(p: Painter) {
        if (originalTrack != null) return renderOriginal(p)
        background(p)
        p.text("$bpm BPM", 180f, 38f, 15f, Palette.muted, true)
        p.text(combo_.toString().padStart(3, '0'), 180f, 99f, 48f, id.accent, true)
        p.text("COMBO", 180f, 122f, 12f, Palette.muted, true)
        p.rect(15f, 152f, 330f, 67f, Palette.panel, 12f)
        val hit = 66f; p.circle(hit, 185f, 24f, Palette.white); p.circle(hit, 185f, 20f, Palette.background)
        // Notes that share a time are drawn as one marker, and a group holding both sides shows as
        // AB. A note 1 s ahead is drawn at x = 66 + 140 = 206.
        notes.filter { !it.judged }.groupBy { it.time }.forEach { (time, group) ->
            val type = if (group.any { it.type == 0 } && group.any { it.type == 1 }) 2 else group.first().type
            val x = hit + (time - songTime) * 140f
            if (x in 12f..350f) {
                p.circle(x, 185f, if (type == 2) 20f else 15f, if (type == 1) Palette.blue else Palette.pink)
                p.text(when (type) { 0 -> "A"; 2 -> "AB"; else -> "B" }, x, 191f, 13f, Palette.background, true)
            }
        }
        if (gradeTime > 0f) p.text(grade, 180f, 253f, 23f, Palette.gold, true)
        // `combo_ % 6` zapfish come first; the bounce peaks mid-beat and reaches zero on each
        // beat.
        repeat(5) { i ->
            val bounce = kotlin.math.abs(kotlin.math.sin((songTime * bpm / 60f) * Math.PI)).toFloat() * 12f
            sprite(p, if (i < combo_ % 6) "zapfish" else "jellyfish", 52f + i * 64f, 308f - bounce, 28f)
        }
        p.text("PRACTICE TRACK", 180f, 348f, 10f, Palette.muted, true)
    }
    override fun renderGameplay(p: Painter, width: Float, height: Float) {
        if (originalTrack == null) return super.renderGameplay(p, width, height)
        // Nothing is drawn for a zero or negative size.
        if (width > 0f && height > 0f) renderOriginal(p, width, height)
    }
    private fun renderOriginal(p: Painter, width: Float = 360f, height: Float = 360f) {
        p.rect(0f, 0f, width, height, -16777216)
        val handheld = !sourcePresentation
        // The layout is designed for 360 units and scaled to the shorter side.
        val unit = kotlin.math.min(width, height) / 360f
        if (originalMode == 0) { renderOriginalPerformers(p, width, height); if (handheld) OriginalBeatzFont.draw(p, "LISTEN", width * 0.5f, height * 0.75f, unit * 15f, unit * 180f); return }
        if (handheld) {
            OriginalBeatzFont.draw(p, score.toString().padStart(7, '0'), width * 0.5f, height * 0.88f, unit * 26f, unit * 220f)
            // A/L or a left drum lights the left target; B/R or a right drum lights the right one.
            val touchLeft = heldTouch.any { it == Action.A || it == Action.L } || heldDrums.any { OriginalBeatzInput.drumMask(it) and 0x000f_2000 != 0 }
            val touchRight = heldTouch.any { it == Action.B || it == Action.R } || heldDrums.any { OriginalBeatzInput.drumMask(it) and 0x0000_401b != 0 }
            RhythmPresentation.touchTargets1(p, width, height, touchLeft, touchRight)
        } else {
            p.text(score.toString().padStart(7, '0'), width * 0.5f, height * 0.84f, unit * 42f, Palette.white, true)
            p.text("SCORE", width * 0.5f, height * 0.9f, unit * 12f, Palette.muted, true)
        }
        val lane = OriginalBeatzLane.Projection(width, height, handheld)
        lane.drawLane(p, originalMode, originalHeldScale)
        val raw = originalRawSample()
        notes.forEach { lane.draw(p, OriginalBeatzLane.note(
            it.originalState,
            it.type,
            originalCursor!!.progress(it.originalSample!!, raw)
        ) ?: return@forEach) }
        originalPresentation.reactions.forEach { lane.draw(p, OriginalBeatzLane.reaction(it.type, it.filled, it.x, it.y)) }
        // The grade stays on screen until `gradeTime`, which `update` counts down, drops to zero.
        if (gradeTime > 0f) if (handheld) OriginalBeatzFont.draw(p, grade, width * 0.5f, height * 0.79f, unit * 16f, unit * 220f, 1f, 0.80f, 0.47f) else p.text(grade, width * 0.5f, height * 0.7027778f, 23f * unit, Palette.gold, true)
        renderOriginalPerformers(p, width, height)
    }
    private fun renderOriginalPerformers(p: Painter, width: Float, height: Float) {
        originalSpectrum.draw(p, width, height, score, originalMode)
    }
}
