/*
 * Runs a rhythm session that wraps a beat transport and an optional BeatzGame song. Input only
 * sets one-shot edge flags or menu focus. update advances the transport in fixed 1/60 s ticks and
 * clears those flags after each tick. Transport events start a new song, built with its own
 * in-memory settings, or stop the current one, which records its score under a key made from the
 * track and the set of modes played. The five-button selection menu takes touch and rendering
 * whenever it is visible or no song exists, and callers poll takeSelectionChange, consumeRequest
 * and drainRecords to collect results.
 */
package com.dalmefen.retrogames

class BeatzSession(
    settings: Settings,
    seed: Int,
) : BaseGame(GameId.BEATZ, settings, seed) {
    enum class Request { SCORES }

    data class Record(val mode: String, val score: Int)

    val transport = OriginalBeatzTransport().apply {
        track = settings.rhythmTrack
        /**
         * A difficulty of 2 starts the transport in mode 2, and any other value starts it in mode
         * 1.
         */
        mode = if (settings.difficulty == 2) 2 else 1
    }
    var song: BeatzGame? = null
        private set
    var selectionVisible = true
        private set
    /**
     * Focus values 0..4 match both the branches of activate and the five selector buttons, and 3
     * is the Play button.
     */
    private var focus = 3 // play
    /**
     * The edge flags are set by input and cleared after exactly one transport tick in update.
     */
    private var previousEdge = false
    private var nextEdge = false
    private var modeEdge = false
    private var toggleEdge = false
    /**
     * Unspent time carried between update calls, so that ticks stay at exactly 1/60 s.
     */
    private var remainder = 0.0
    private var sourcePresentation = settings.sourcePresentation
    private val records = mutableListOf<Record>()
    var recordsMode = key(transport.track, 1)
        private set
    private var request: Request? = null
    /**
     * Bitmask in which mode m sets bit m-1, so playing modes 1 and 2 in one song gives 3.
     */
    private var playedModes = 0
    val usesMenuTouch get() = selectionVisible || song == null
    private var lastSelection = transport.track to transport.mode
    val selectedTrack get() = OriginalBeatzTracks.all[transport.track]

    fun setSourcePresentation(value: Boolean) {
        sourcePresentation = value
        song?.setSourcePresentation(value)
    }

    fun takeSelectionChange(): Pair<Int, Int>? {
        val current = transport.track to transport.mode
        // Returns the new pair only once, because lastSelection is overwritten on every call and a
        // second call with no change returns null.
        return current.takeIf { it != lastSelection }.also { lastSelection = current }
    }

    fun consumeRequest(): Request? = request.also { request = null }
    fun drainRecords(): List<Record> = records.toList().also { records.clear() }

    private fun key(track: Int, modes: Int) =
        "original-v5-track$track-mode$modes-${if (settings.rhythmLoop) "repeat" else "once"}"

    private fun saveSong() {
        val current = song
        if (current != null) {
            // A record is added only if a playing mode was used and the song advanced past frame
            // 0, but the score is copied in either case.
            if (playedModes != 0 && current.songFrame > 0L) {
                recordsMode = key(checkNotNull(current.originalTrack).index, playedModes)
                records += Record(recordsMode, current.score)
            }
            score = current.score
            current.followPlayback(null)
        }
        song = null
        playedModes = 0
    }

    fun finishSong() {
        // Sets toggleEdge only while playing, so the next tick passes a toggle to the transport.
        if (transport.playing) toggleEdge = true
        showSelection()
    }

    fun showSelection() {
        song?.cancelInput()
        selectionVisible = true
    }

    /**
     * Drum presses reach the song only when the menu is not taking touch.
     */
    fun pressDrum(action: Action) = !usesMenuTouch && song?.pressDrum(action) == true
    fun releaseDrum(action: Action): Boolean = song?.releaseDrum(action) == true

    override fun release(action: Action) {
        song?.release(action)
    }

    private fun activate() {
        when (focus) {
            0 -> previousEdge = true
            1 -> nextEdge = true
            2 -> modeEdge = true
            3 -> toggleEdge = true
            4 -> request = Request.SCORES
        }
    }

    override fun press(action: Action) {
        when (action) {
            Action.LEFT -> previousEdge = true
            Action.RIGHT -> nextEdge = true
            Action.L -> modeEdge = true
            Action.R -> toggleEdge = true
            Action.Y -> if (selectionVisible) selectionVisible = false else showSelection()
            // Adding 4 modulo 5 moves focus up with wrap-around, so 0 becomes 4.
            Action.UP -> if (usesMenuTouch) focus = (focus + 4) % 5
            Action.DOWN -> if (usesMenuTouch) focus = (focus + 1) % 5
            Action.A -> if (usesMenuTouch) activate() else song?.press(action)
            // B hides the menu only over an existing song in a non-Listen mode, and otherwise goes
            // to the song only when the menu is already hidden.
            Action.B -> if (usesMenuTouch && song != null && transport.mode > 0) {
                selectionVisible = false
            } else if (!usesMenuTouch) {
                song?.press(action)
            }
            else -> {}
        }
    }

    override fun cancelInput() {
        previousEdge = false
        nextEdge = false
        toggleEdge = false
        modeEdge = false
        song?.cancelInput()
    }

    override fun update(dt: Float, input: Input) {
        remainder += dt
        // Runs as many whole ticks as the time allows, so a dt of 0.04 runs two ticks and keeps
        // about 0.0067 s.
        while (remainder >= 1.0 / 60.0) {
            remainder -= 1.0 / 60.0
            val oldMode = transport.mode
            val events = transport.tick(
                previousEdge,
                nextEdge,
                toggleEdge,
                modeEdge,
                song?.over != true,
            )
            // Later assignments win, so a tick with both a toggle and a mode edge leaves feedback
            // at 303.
            if (previousEdge || nextEdge) feedback = 301
            if (toggleEdge) feedback = 302
            if (modeEdge) feedback = 303
            previousEdge = false
            nextEdge = false
            toggleEdge = false
            modeEdge = false
            // Saving happens before startTrack is handled, so a tick that both stops and starts
            // records the old song first.
            if (events.stopped) saveSong()
            if (oldMode != transport.mode) {
                song?.originalMode = transport.mode
                if (song != null) {
                    // Switching to mode 0 during a song shows the menu and cancels held input,
                    // while a playing mode hides the menu and adds its bit.
                    selectionVisible = transport.mode == 0
                    if (selectionVisible) song?.cancelInput()
                    if (transport.mode > 0) playedModes = playedModes or (1 shl (transport.mode - 1))
                }
            }
            // The new song reads a fresh MemoryStorage that holds only these five keys, copied
            // from the session and the transport.
            events.startTrack?.let { track ->
                song = BeatzGame(
                    GameId.BEATZ,
                    Settings(
                        MemoryStorage().apply {
                            write("settings.rhythmTrack", track.toString())
                            write("settings.difficulty", if (transport.mode == 2) "2" else "1")
                            write("settings.rhythmLoop", if (settings.rhythmLoop) "1" else "0")
                            write("settings.latency", settings.latency.toString())
                            write("settings.sourcePresentation", if (sourcePresentation) "1" else "0")
                        },
                    ),
                    0,
                    true,
                ).also { created ->
                    created.originalMode = transport.mode
                    created.followPlaybackFrames { null }
                }
                // The mask restarts with only the starting mode's bit, or 0 in Listen mode.
                playedModes = if (transport.mode > 0) 1 shl (transport.mode - 1) else 0
                selectionVisible = false
                focus = 3
            }
            // A stopped transport always brings the menu back.
            if (!transport.playing) selectionVisible = true
            val currentSong = song
            if (currentSong != null) {
                // The song is stepped on the same fixed tick, and each drained feedback value
                // overwrites the previous one, so the last value wins.
                currentSong.update(1f / 60f, input)
                score = currentSong.score
                currentSong.drainFeedback().forEach { feedback = it }
            }
        }
    }

    fun tapViewport(x: Float, y: Float, width: Float, height: Float) {
        // Taps are ignored while the song view owns touch.
        if (!usesMenuTouch) return
        val layout = RhythmPresentation.Selector(width, height)
        layout.hit(x, y)?.let {
            focus = it
            activate()
        }
    }

    /**
     * Tap coordinates are treated as already being in the 360x360 menu space.
     */
    override fun tap(x: Float, y: Float) = tapViewport(x, y, 360f, 360f)

    override fun render(p: Painter) {
        if (!usesMenuTouch) {
            song?.render(p)
            return
        }
        p.rect(0f, 0f, 360f, 360f, 0xff000000.toInt())
        val track = selectedTrack
        OriginalBeatzFont.draw(
            p,
            "TRACK ${(transport.track + 1).toString().padStart(2, ' ')} / 31",
            180f,
            52f,
            12f,
            200f,
        )
        OriginalBeatzFont.draw(p, track.title, 180f, 86f, 21f, 260f, 0.61206555f, 0.61206555f, 0.02899118f)
        OriginalBeatzFont.draw(p, track.artist, 180f, 112f, 14f, 270f, 0.21763763f, 0.61206555f, 0.0f)
        val layout = RhythmPresentation.Selector(360f, 360f)
        fun button(index: Int, label: String) {
            val b = layout.buttons[index]
            p.rect(b.x, b.y, b.width, b.height, if (focus == index) 0xff535185.toInt() else 0xff242147.toInt(), 2f)
            OriginalBeatzFont.draw(p, label, b.centerX, b.centerY + 5f, 15f, b.width - 12f)
        }
        button(0, "<")
        button(1, ">")
        // The mode indexes this list, so it must stay within 0..2.
        button(2, listOf("Listen", "Normal", "Extreme")[transport.mode])
        button(3, if (transport.playing) "Stop" else "Play")
        button(4, "Records")
        // READY shows while the transport delay is still counting.
        if (transport.delay > 0) {
            OriginalBeatzFont.draw(p, "READY", 180f, 320f, 11f, 100f, 1f, 0.8f, 0.2f)
        }
    }

    override fun renderGameplay(p: Painter, width: Float, height: Float) {
        // A zero or negative size draws nothing at all.
        if (width <= 0f || height <= 0f) return
        if (!usesMenuTouch) {
            song?.renderGameplay(p, width, height)
            return
        }
        p.rect(0f, 0f, width, height, 0xff000000.toInt())
        val layout = RhythmPresentation.Selector(width, height)
        // Maps the 360-unit menu into the selector's area using its left, top and unit, and clips
        // it to that square before rendering.
        p.push(layout.left, layout.top, layout.unit)
        p.clipRect(0f, 0f, 360f, 360f)
        render(p)
        p.pop()
    }
}
