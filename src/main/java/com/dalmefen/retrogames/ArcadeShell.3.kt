package com.dalmefen.retrogames

import kotlin.math.abs

class ArcadeShell(private val id: GameId) {
    private var game: Game? = null

    private val settings = Settings()
    val leaderboards = Leaderboards()
    private var screen = Screen.HOME
    private var previous = Screen.HOME
    private var selected = 0
    private var menuPage = 0
    private var settingPage = 0
    private var hostSuspended = false
    private var resumeAfterHost = false
    private var calibrateRequested = false
    private var initialsEditor: ArcadeInitials? = null
    private var initialsRepeat = 0f
    private var heldRepeat = 0f
    private var toastTime = 0f
    private var mode = ""
    private val input = Input()
    private var recorded = false
    private var accumulator = 0f
    private val soundEvents = mutableListOf<SoundCue>()
    private val onlineFeedback = OnlineFeedback()
    private var gestureTime = 0.0
    private var runRecorder: OnlineRunRecorder? = null
    private var runStartingStage = 1

    private val onlineView = OnlineView()
    private val online: OnlineController = NoopOnlineController
    private var plinkoPointer: Int? = null

    private val raidersPauseDecision = RecoveredRaidersPauseDecision(defaultRow = 0)
    private val raidersPauseActions = mutableMapOf<Int, () -> Unit>()
    private val raidersMenuRepeat = RecoveredRaidersMenuRepeat(cooldownFrames = 3)
    private var raidersNavigationScreen: Screen? = null

    private val contacts = mutableMapOf<Int, Contact>()
    private val sources = mutableMapOf<Action, MutableSet<String>>()
    private val drumSources = mutableMapOf<Action, MutableSet<String>>()
    private val gestures = TouchGestures()

    fun onHostPause() {
        // Repeated host pauses are ignored, so the first one's resume decision is kept.
        if (hostSuspended) return
        hostSuspended = true
        // This must be read before pause() below, because pause() moves the screen from PLAY to
        // PAUSE. Only Plinko or a Flappy title screen resumes by itself when the host comes back.
        resumeAfterHost = screen == Screen.PLAY &&
            (id == GameId.PLINKO || (game as? FlappyGame)?.isTitle == true)
        (game as? PlinkoGame)?.onBackground()
        pause()
        drainFeedback()
        game?.drainFeedback()
    }

    fun onHostResume() {
        if (!hostSuspended) return
        hostSuspended = false
        // If the player has left the pause screen while suspended, the shell does not jump back
        // into play.
        if (resumeAfterHost && screen == Screen.PAUSE) {
            resumePlay()
        }
        resumeAfterHost = false
    }

    private fun resumePlay() {
        (game as? PlinkoGame)?.onForeground()
        screen = Screen.PLAY
        calibrateRequested = id != GameId.PLINKO
    }

    fun pause() {
        if (screen == Screen.PLAY && !raidersResultLocked) {
            (game as? PlinkoGame)?.onBackground()
            menuPage = 0
            screen = Screen.PAUSE
            gestures.cancel()
            resetInput()
            selected = 0
            raidersPauseDecision.reset(true)
            raidersPauseActions.clear()
        }
    }

    /**
     * Back leaves the app only from home when no initials are being entered.
     */
    val exitsOnBack: Boolean
        get() = screen == Screen.HOME && initialsEditor == null

    fun back() {
        // While a result is locked, back does nothing at all.
        if (raidersResultLocked) return
        if (raidersPause) {
            if (!raidersPauseDecision.acceptsCancel) return
            selected = 0
            menuPage = 0
            pauseAction(row = 0, resume = true) { resumePlay() }
            return
        }
        if (initialsEditor != null) {
            finishInitials(false)
            return
        }
        if (screen == Screen.ONLINE) {
            onlineView.back()
            return
        }
        gestures.cancel()
        when (screen) {
            Screen.PLAY -> pause()
            Screen.PAUSE -> resumePlay()
            Screen.SETTINGS, Screen.HELP, Screen.SCORES -> screen = previous
            Screen.RESULT -> screen = Screen.HOME
            Screen.HOME, Screen.ONLINE -> {}
        }
        selected = 0
        menuPage = 0
        resetInput()
        // back() may have put the shell onto the pause screen, so focus is restored to the pause
        // row.
        if (raidersPause) {
            raidersPauseDecision.focus(raidersPauseFocus)
        }
    }

    private fun open(next: Screen) {
        // previous lets back() return from settings, help or scores to the screen that opened
        // them.
        previous = screen
        screen = next
        selected = 0
        settingPage = 0
        menuPage = 0
        resetInput()
    }

    fun update(delta: Float) {
        if (hostSuspended) return
        online.update()
        onlineView.update()
        onlineFeedback.consume(online.room, screen == Screen.ONLINE).forEach { setFeedback(it) }
        // Clamping keeps a negative delta from rewinding timers and caps a long stall at 0.1 s,
        // which is at most 12 fixed steps (0.1 / 0.008333334) in one frame.
        var dt = delta.coerceIn(0f, 0.1f)
        toastTime -= dt
        input.useTilt = settings.tilt && id != GameId.PLINKO
        // settings.sensitivity must be 0, 1 or 2; any other index throws.
        input.sensitivity = listOf(0.7f, 1.2f, 1.9f)[settings.sensitivity]
        updateRaidersNavigation(dt)
        if (raidersPause) {
            val activeTime = raidersPauseDecision.update(dt)
            if (activeTime != null) {
                // The map is cleared before the action runs, so any actions that the action
                // registers itself are kept. The time left after the commit becomes this frame's
                // dt.
                val action = raidersPauseActions[raidersPauseDecision.committedRow]
                raidersPauseActions.clear()
                action?.invoke()
                dt = activeTime
            }
        }
        if (initialsEditor != null) {
            initialsRepeat -= dt
            // The stick must pass 0.55 on an axis. The dominant axis wins, and a held stick
            // repeats every 0.18 s.
            if (initialsRepeat <= 0f && (abs(input.stickX) > 0.55f || abs(input.stickY) > 0.55f)) {
                if (abs(input.stickY) > abs(input.stickX)) {
                    initialsEditor?.cycle(if (input.stickY < 0f) 1 else -1)
                } else {
                    initialsEditor?.move(if (input.stickX > 0f) 1 else -1)
                }
                initialsRepeat = 0.18f
            }
            // While initials are being entered, gameplay, gestures and requests are not updated.
            return
        }
        if (screen == Screen.ONLINE) {
            onlineView.axis(input.x, input.y, dt)
        }
        if (screen != Screen.PLAY) {
            gestures.cancel()
            return
        }
        // A mining touch held in place long enough becomes an A press.
        for ((pointer, contact) in contacts) {
            // Setting action to A makes the press fire once per touch, not every frame after 0.3
            // s.
            if (contact.miningHold && !contact.moved && contact.action == null) {
                contact.heldFor += dt
                if (contact.heldFor >= 0.3f) {
                    contact.action = Action.A
                    press(Action.A, "pointer:$pointer")
                }
            }
        }
        // A Double clock keeps gesture timing precise over long sessions, where a Float sum would
        // lose small steps.
        gestureTime += dt.toDouble()
        gestures.update(gestureTime)
        accumulator += dt
        // Fixed 120 Hz simulation step.
        while (accumulator >= 0.008333334f) {
            runRecorder?.beforeStep(input)
            // Any leftover below one step stays in the accumulator for the next frame.
            game?.update(0.008333334f, input)
            accumulator -= 0.008333334f
        }
        // Menu-driven games get repeated directional presses from the stick.
        if (id in listOf(GameId.OMOK, GameId.CARDS, GameId.TABLETURF) ||
            (game as? FlappyGame)?.usesMenuTouch == true ||
            (game as? BeatzSession)?.usesMenuTouch == true
        ) {
            // This keeps counting while the stick is centred, so the first push can fire at once.
            // After that, presses come about every 0.17 s, and a diagonal yields both a horizontal
            // and a vertical press.
            heldRepeat += dt
            if (heldRepeat > 0.17f) {
                heldRepeat = 0f
                val rhythmSelector = (game as? BeatzSession)?.usesMenuTouch == true
                val x = if (rhythmSelector) input.navigationX else input.x
                val y = if (rhythmSelector) input.navigationY else input.y
                if (abs(x) > 0.5f) {
                    val action = if (x > 0f) Action.RIGHT else Action.LEFT
                    runRecorder?.press(action)
                    game?.press(action)
                }
                if (abs(y) > 0.5f) {
                    val action = if (y > 0f) Action.DOWN else Action.UP
                    runRecorder?.press(action)
                    game?.press(action)
                }
            }
        }
        val g = game ?: return
        for (cue in g.drainSoundCues()) {
            setFeedback(cue.effect)
            soundEvents[soundEvents.lastIndex] = cue
        }
        if (g is MiningGame) mode = g.modeKey
        if (g is HoppingGame) mode = g.modeKey
        if (g is JugglingGame) mode = g.modeKey
        if (g is JumpGame) {
            for (run in g.drainRecords()) {
                saveScore(mode, run.score)
                runStartingStage = g.stage
            }
        }
        if (g is CardsGame) {
            mode = g.modeKey
            // The stored card size follows the game except while the size is still being chosen.
            if (g.phase != CardsGame.Phase.SIZE) {
                settings.selectCardSize(g.selectedSize)
            }
        }
        if (g is TableturfGame) {
            mode = g.modeKey
            settings.tableturfDecks.syncFrom(g.deckLibrary)
            // The opponent choice is saved only once the opponent phase is over.
            if (g.phase != TableturfGame.Phase.OPPONENT) {
                settings.selectTableturf(g.opponentIndex, g.opponentLevel, g.stageIndex)
            }
        }
        if (g is Beatz2Session) {
            for (record in g.drainRecords()) {
                saveScore(record.mode, record.rating)
            }
            g.takeSelectionChange()?.let { settings.selectBeatz2(it.first, it.second) }
            if (g.consumeRecordsRequest()) open(Screen.SCORES)
        }
        if (g is BeatzSession) {
            for (record in g.drainRecords()) {
                saveScore(record.mode, record.score)
            }
            g.takeSelectionChange()?.let { settings.selectRhythm(it.first, it.second) }
            if (g.consumeRequest() == BeatzSession.Request.SCORES) open(Screen.SCORES)
        }
        // recorded keeps a finished run from being saved on every later frame. Only a Flappy
        // restart clears it here; start() is expected to handle the other games.
        if (g.over && !recorded) {
            saveScore(mode, g.score)
            recorded = true
            gestures.cancel()
            // The games listed here show their own end screen, and all others go to the shared
            // result screen.
            if (g !is FlappyGame && g !is OmokGame && g !is CardsGame && g !is TableturfGame &&
                g !is MiningGame && g !is HoppingGame && g !is JugglingGame && g !is LandingGame &&
                g !is PlinkoGame
            ) {
                screen = Screen.RESULT
            }
            resetInput()
            selected = 0
        }
        when (g) {
            is FlappyGame -> when (g.consumeRequest()) {
                null -> {}
                FlappyGame.Request.RESTART -> {
                    resetInput()
                    // The best score is the top leaderboard entry for this game and mode, or 0
                    // when none exist.
                    g.bestScore = leaderboards.entries(id.id, mode).firstOrNull()?.score ?: 0
                    runRecorder?.restartFlappy()
                    g.restartRound()
                    recorded = false
                    // Clearing the accumulator stops time left from the old round from stepping
                    // the new one.
                    accumulator = 0f
                }
                FlappyGame.Request.SCORES -> open(Screen.SCORES)
            }
            is MiningGame -> when (g.consumeRequest()) {
                null -> {}
                MiningGame.Request.RESTART -> start()
                MiningGame.Request.HOME -> screen = Screen.HOME
                MiningGame.Request.SCORES -> open(Screen.SCORES)
            }
            is HoppingGame -> when (g.consumeRequest()) {
                null -> {}
                HoppingGame.Request.RESTART -> start()
                HoppingGame.Request.HOME -> screen = Screen.HOME
                HoppingGame.Request.SCORES -> open(Screen.SCORES)
            }
            is JugglingGame -> when (g.consumeRequest()) {
                null -> {}
                JugglingGame.Request.RESTART -> start()
                JugglingGame.Request.HOME -> screen = Screen.HOME
                JugglingGame.Request.SCORES -> open(Screen.SCORES)
            }
            is LandingGame -> when (g.consumeRequest()) {
                null -> {}
                LandingGame.Request.RESTART -> start()
                LandingGame.Request.HOME -> screen = Screen.HOME
                LandingGame.Request.SCORES -> open(Screen.SCORES)
            }
            is TableturfGame -> when (g.consumeRequest()) {
                null -> {}
                TableturfGame.Request.RESTART -> start()
                TableturfGame.Request.SCORES -> open(Screen.SCORES)
                TableturfGame.Request.HOME -> screen = Screen.HOME
            }
            is CardsGame -> when (g.consumeRequest()) {
                null -> {}
                CardsGame.Request.RESTART -> start()
                CardsGame.Request.SCORES -> open(Screen.SCORES)
            }
            is OmokGame -> when (g.consumeRequest()) {
                null -> {}
                OmokGame.Request.RESTART -> start()
                OmokGame.Request.SCORES -> open(Screen.SCORES)
            }
            else -> {}
        }
    }

    fun resetInput() {
        plinkoPointer = null
        (game as? PlinkoGame)?.pointerCancel()
        contacts.clear()
        sources.clear()
        drumSources.clear()
        input.clear()
        raidersMenuRepeat.reset()
        raidersNavigationScreen = null
        onlineView.cancelInput()
        runRecorder?.cancel()
        game?.cancelInput()
    }

    fun pressDrum(action: Action, source: String): Boolean {
        if (screen != Screen.PLAY) return false
        val original = game as? BeatzSession
        val sequel = game as? Beatz2Session
        if (original == null && sequel == null) return false
        if (original?.usesMenuTouch == true || sequel?.usesMenuTouch == true) return false
        // Another source already holds this drum; just register the extra owner.
        drumSources[action]?.let { owners ->
            owners.add(source)
            return true
        }
        // An owner is recorded only if a game accepted the press, so a rejected press never has to
        // be released.
        if (original?.pressDrum(action) != true && sequel?.pressDrum(action) != true) return false
        drumSources[action] = mutableSetOf(source)
        return true
    }

    fun releaseDrum(action: Action, source: String): Boolean {
        val owners = drumSources[action] ?: return false
        // A source that never pressed this drum changes nothing and reports false.
        if (!owners.remove(source)) return false
        // The drum is released only once its last owner lets go.
        if (owners.isEmpty()) {
            drumSources.remove(action)
            (game as? BeatzSession)?.releaseDrum(action)
            (game as? Beatz2Session)?.releaseDrum(action)
        }
        return true
    }
}
