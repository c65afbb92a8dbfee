package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt

class ArcadeShell(
    val id: GameId,
    private val storage: Storage,
    val wear: Boolean = false,
    val now: () -> Long,
) {
    var roundDisplay = wear
    val settings = Settings(storage)
    /**
     * Only MINING gets this random source, seeded with now() truncated to Int.
     */
    private val miningSoundRandom = if (id == GameId.MINING) RecoveredRaidersSoundRandom(now().toInt()) else null
    val leaderboards = Leaderboards(storage)
    val online = OnlineController(id, storage, now)
    val onlineView = OnlineView(online, wear, now)
    init { onlineView.setEditName { editInitials() } }
    /**
     * Stored initials come first, then the online nickname, then "AAA", and the chosen value is
     * normalized.
     */
    var playerInitials = (storage.read("player.initials") ?: storage.read("online.nickname") ?: "AAA").let { ArcadeInitials.normalize(it) }
        private set
    var onlineAction: (() -> Unit)? = null
    private var onlinePrevious = Screen.HOME
    private var runRecorder: OnlineRunRecorder? = null
    private var recorded = false
    private var runSeed = 0
    private var menuPointerActivation = false
    fun editInitials() {
        resetInput()
        initialsEditor = ArcadeInitials(playerInitials)
        initialsContact = null
        initialsRepeat = 0f
    }

    private fun finishInitials(save: Boolean) {
        if (save) {
            val editor = initialsEditor
            if (editor != null) {
                playerInitials = editor.value
                storage.write("player.initials", playerInitials)
                // Reconnect only when configure reports a change and online play is enabled.
                if (online.configure(online.endpoint, playerInitials) && online.enabled) online.connect()
            }
        }
        initialsEditor = null
        initialsContact = null
        // Clear input so the presses used in the editor do not reach the screen below.
        resetInput()
    }

    private var runStartingStage = 1
    /**
     * JUMP and BALL append the starting stage, e.g. key "k" at stage 3 becomes "k-start3".
     */
    private fun onlineMode(key: String): String = if (id in listOf(GameId.JUMP, GameId.BALL)) "$key-start$runStartingStage" else key
    fun attachOnline(transport: OnlineTransport, prompt: (String, String, Boolean, (String?) -> Unit) -> Unit) {
        // Plinko gets no online entry and no transport.
        if (id == GameId.PLINKO) {
            onlineAction = null
            return
        }
        online.setTransport(transport)
        onlineView.setPrompt(prompt)
        online.setTableturfDeck { settings.tableturfDecks.selectedCards.map { it.number } }
        onlineView.setExit {
            screen = onlinePrevious
            resetInput()
        }
        // An empty mode falls back to the default mode in settings; the current screen is kept so
        // exit returns to it.
        onlineAction = {
            onlinePrevious = screen
            resetInput()
            online.selectRecordsMode(onlineMode(mode.ifEmpty { settings.modeKey(id) }))
            screen = Screen.ONLINE
            onlineView.open()
        }
        if (online.enabled) online.connect()
    }

    private fun saveScore(key: String, score: Int) {
        leaderboards.record(id.id, key, score, now(), playerInitials)
        val uploadMode = onlineMode(key)
        online.submit(uploadMode, score, runSeed, null, runRecorder?.snapshot(score))
    }

    var screen = Screen.HOME
        private set
    val targets = mutableListOf<HitTarget>()

    fun drainFeedback(): List<Int> = drainSoundCues().map { it.effect }

    private val soundEvents = mutableListOf<SoundCue>()

    fun drainSoundCues(): List<SoundCue> {
        // Copy before resetting, because setting feedback to 0 empties soundEvents; the caller
        // gets the queued cues and the queue is left empty.
        val cues = soundEvents.toList()
        feedback = 0
        return cues
    }

    var feedback = 0
        set(value) {
            field = value
            // Zero clears every queued cue and any other value appends one, so assigning the same
            // nonzero value twice queues two cues.
            if (value == 0) soundEvents.clear() else soundEvents.add(SoundCue(value))
        }
    val input = Input()
    var game: Game? = null
        private set
    private var previous = Screen.HOME
    private var mode = ""
    var settingPage = 0
        private set
    var initialsEditor: ArcadeInitials? = null
        private set
    private var initialsContact: Triple<Int, Float, Float>? = null
    private var miningGameRandom: RecoveredMiningSpawn.RandomState? = null
    private var toastTime = 0f
    private var initialsRepeat = 0f
    private var initialsMoved = false
    private var width = 400f
    private var height = 700f
    private var gameLeft = 20f
    private var gameTop = 120f
    private var gameSize = 360f
    var calibrateRequested = false
    var selected = 0
        private set
    private var menuPage = 0
    private var menuPageCount = 1
    private var toast = ""
    internal val raidersPauseDecision = RecoveredRaidersPauseDecision()
    private val raidersMenuRepeat = RecoveredRaidersMenuRepeat()
    private val raidersPauseActions = linkedMapOf<Int, () -> Unit>()
    private val contacts = linkedMapOf<Int, Contact>()
    private val sources = linkedMapOf<Action, MutableSet<String>>()
    private val drumSources = linkedMapOf<Action, MutableSet<String>>()
    private var heldRepeat = 0f
    private var plinkoPointer: Int? = null
    private var resumeAfterHost = false
    private var hostSuspended = false
    private var gestureTime = 0.0
    private var accumulator = 0f
    private var gyroCursor = 0f
    private var menuBackdrop: Game? = null
    private var raidersNavigationScreen: Screen? = null
    private var raidersNavigationGame: Game? = null

    private val raidersPause: Boolean
        get() = screen == Screen.PAUSE && RecoveredRaidersMenu.applies(id)

    private val raidersPauseLocked: Boolean
        get() = raidersPause && (!raidersPauseDecision.controlsReady || raidersPauseDecision.busy)

    private val raidersResultLocked: Boolean
        get() = screen == Screen.PLAY && when (val active = game) {
            is MiningGame -> active.resultDecision.busy
            is HoppingGame -> active.resultDecision.busy
            is JugglingGame -> active.resultDecision.busy
            is LandingGame -> active.resultDecision.busy
            else -> false
        }

    private fun prepareRaidersNavigation() {
        val activeScreen = if (handlesRaidersMenuDirections) screen else null
        // A change of screen or game restarts direction repeat, so a held direction does not carry
        // its timing into the new menu.
        if (activeScreen != raidersNavigationScreen || game != raidersNavigationGame) {
            raidersMenuRepeat.reset()
            raidersNavigationScreen = activeScreen
            raidersNavigationGame = game
        }
    }

    val handlesRaidersMenuDirections: Boolean
        get() = raidersPause || (screen == Screen.PLAY && raidersResultMenuTouch)

    private fun raidersMenuDirection(action: Action) {
        if (raidersPause) {
            val step = if (action == Action.UP || action == Action.LEFT) -1 else 1
            // Adding targets.size keeps the index non-negative when stepping back from 0, e.g. 4
            // targets, selected 0, step -1 gives 3; maxOf(1, ...) avoids division by zero when
            // there are no targets.
            selected = (selected + step + targets.size) % maxOf(1, targets.size)
            raidersPauseDecision.focus(raidersPauseFocus)
        } else {
            runRecorder?.press(action)
            game?.press(action)
        }
    }

    private fun updateRaidersNavigation(dt: Float) {
        prepareRaidersNavigation()
        // Locked states and an open initials editor reset repeat instead of moving the selection.
        if (handlesRaidersMenuDirections && initialsEditor == null && !raidersPauseLocked && !raidersResultLocked) {
            // Direction bits: 1 up, 2 down, 4 left, 8 right.
            var mask = 0
            // Analog input counts as a direction only past 0.5 in either direction.
            if (Action.UP in input.held || input.y < -0.5f) mask = mask or 1
            if (Action.DOWN in input.held || input.y > 0.5f) mask = mask or 2
            if (Action.LEFT in input.held || input.x < -0.5f) mask = mask or 4
            if (Action.RIGHT in input.held || input.x > 0.5f) mask = mask or 8
            raidersMenuRepeat.update(dt, mask)?.let { raidersMenuDirection(it) }
            return
        }
        raidersMenuRepeat.reset()
    }

    private val raidersPauseFocus: Int
        get() = menuPage * (if (roundDisplay) 3 else 4) + selected

    private fun pauseAction(
        waitForClose: Boolean = true,
        row: Int = raidersPauseFocus,
        cancel: Boolean = false,
        controller: Boolean = false,
        action: () -> Unit,
    ) {
        // Outside the raiders pause menu the action runs immediately.
        if (!raidersPause) {
            action()
            return
        }
        // A refused selection drops the action; an accepted one is stored under its row instead of
        // running now.
        if (!raidersPauseDecision.select(row, waitForClose, menuPointerActivation, cancel, controller)) return
        raidersPauseActions[row] = action
        resetInput()
    }

    private fun originalRaidersPauseChoice(row: Int, controller: Boolean = false) {
        when (row) {
            0 -> pauseAction(row = 0, controller = controller) { resumePlay() }
            1 -> pauseAction(row = 1, controller = controller) { start() }
            2 -> pauseAction(waitForClose = false, row = 2, controller = controller) {
                screen = Screen.HOME
                menuPage = 0
            }
        }
    }

    private val onlineFeedback = OnlineFeedback(id)

    val gestures = TouchGestures({ press(it, "gesture") }, { release(it, "gesture") })

    val simpleTouch: Boolean
        get() = id in listOf(GameId.JUMP, GameId.RACER, GameId.BALL, GameId.MINING, GameId.HOPPING)

    private val raidersResultMenuTouch: Boolean
        get() = (game as? MiningGame)?.usesMenuTouch == true ||
            (game as? HoppingGame)?.usesMenuTouch == true ||
            (game as? JugglingGame)?.usesMenuTouch == true ||
            (game as? LandingGame)?.usesMenuTouch == true

    private val arcadeMenuTouch: Boolean
        get() = (game as? JumpGame)?.usesMenuTouch == true ||
            (game as? RacerGame)?.usesMenuTouch == true ||
            (game as? BallGame)?.usesMenuTouch == true ||
            raidersResultMenuTouch

    val gestureControls: Boolean
        get() = simpleTouch && settings.touchMode != 0 && !arcadeMenuTouch

    fun reservesWearDrag(x: Float, y: Float, w: Float, h: Float, round: Boolean): Boolean {
        if (!wear || screen != Screen.PLAY || w <= 0f || h <= 0f) return false
        val directRaiders = (game is JugglingGame || game is LandingGame) && !arcadeMenuTouch
        // Only Plinko, juggling or landing without menu touch, or gesture controls in touch mode 2
        // reserve the drag.
        if (game !is PlinkoGame && !directRaiders && (!gestureControls || settings.touchMode != 2)) return false
        val radius = min(w, h) / 2f
        // On a round display the usable area starts where the circle meets this row.
        var edge = 0f
        if (round) {
            val dy = abs(y - h / 2f)
            if (dy >= radius) return false
            // Example: w = h = 400 gives radius 200; at y = 300, dy = 100, so the circle starts at
            // 200 - sqrt(30000) ≈ 26.8.
            edge = w / 2f - sqrt(radius * radius - dy * dy)
        }
        // A strip of 8% of the shorter side past the edge is never reserved; in the example that
        // is x ≤ 32 + 26.8 ≈ 58.8.
        return x > min(w, h) * 0.08f + edge
    }

    fun inPlayfield(x: Float, y: Float): Boolean =
        screen == Screen.PLAY && x in gameLeft..(gameLeft + gameSize) && y in gameTop..(gameTop + gameSize)
}
