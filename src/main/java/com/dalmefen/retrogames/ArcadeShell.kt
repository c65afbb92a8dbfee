/*
 * Runs one arcade game session from start to finish. It owns the active Game, sends pointer,
 * gesture, key and drum input to whatever the current screen is, steps play at a fixed rate, saves
 * scores locally and online, and draws every menu. The fields screen, previous, menuPage and
 * selected decide where input goes. render clears targets and rebuilds it as it draws, so press,
 * click and the selected index all refer to the controls of the last frame drawn. Held actions are
 * counted per source in sources and drumSources, and the game sees a release only when the last
 * source lets go. update consumes the game's records and requests each frame, and for
 * RecoveredRaidersMenu games it runs queued pause choices only after raidersPauseDecision commits
 * one.
 */
package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Takes the game id, a Storage used for initials, settings, records and the online controller, a
 * wear flag that selects the compact watch presentation, and a clock; now() seeds runs, stamps
 * records and is shared with the online controller and view.
 */
class ArcadeShell(
    val id: GameId,
    private val storage: Storage,
    val wear: Boolean = false,
    val now: () -> Long,
) {
    /**
     * Starts equal to wear and can be changed by the host; it selects three rows per page instead
     * of four in several menus and is passed to layouts and responsive games.
     */
    var roundDisplay = wear
        private set
    fun setRoundDisplay(round: Boolean) { roundDisplay = round }
    val settings = Settings(storage)
    /**
     * Created only for GameId.MINING and seeded from the clock truncated to Int; start relies on
     * it being non-null for that game through checkNotNull.
     */
    private val miningSoundRandom = if (id == GameId.MINING) RecoveredRaidersSoundRandom(now().toInt()) else null
    val leaderboards = Leaderboards(storage)
    val online = OnlineController(id, storage, now)
    val onlineView = OnlineView(online, wear, now)
    /**
     * The online view's name edit opens the same initials editor used by the records screen.
     */
    init { onlineView.editName = { editInitials() } }
    /**
     * Saved initials come first, then the online nickname, then AAA; whichever is found goes
     * through ArcadeInitials.normalize.
     */
    var playerInitials = (storage.read("player.initials") ?: storage.read("online.nickname") ?: "AAA").let { ArcadeInitials.normalize(it) }
        private set
    /**
     * Null until attachOnline installs it and still null for PLINKO; menus add an Online row only
     * when it is set.
     */
    var onlineAction: (() -> Unit)? = null
    private var onlinePrevious = Screen.HOME
    /**
     * A new recorder is created for each run in start; it receives the presses, releases, taps and
     * steps forwarded to the game so saveScore can attach a replay snapshot.
     */
    private var runRecorder: OnlineRunRecorder? = null
    /**
     * Stops a finished run from being saved twice; it is cleared when a run starts, restarts in
     * place or continues from a checkpoint.
     */
    private var recorded = false
    private var runSeed = 0
    /**
     * True only while click runs a target action on the raiders pause, so pauseAction can pass
     * pointer selections to the decision differently from controller ones.
     */
    private var menuPointerActivation = false
    /**
     * resetInput runs first so no action held during play stays pressed inside the editor.
     */
    fun editInitials() {
        resetInput()
        initialsEditor = ArcadeInitials(playerInitials)
        initialsContact = null
        initialsRepeat = 0f
    }

    /**
     * On save, the editor value becomes the new initials, is written to storage and is pushed to
     * the online controller; the editor and its touch are cleared either way.
     */
    private fun finishInitials(save: Boolean) {
        if (save) {
            val editor = initialsEditor
            if (editor != null) {
                playerInitials = editor.value
                storage.write("player.initials", playerInitials)
                // configure keeps the current endpoint with the new name; connect runs only when
                // configure returns true and online play is enabled.
                if (online.configure(online.endpoint, playerInitials) && online.enabled) online.connect()
            }
        }
        initialsEditor = null
        initialsContact = null
        resetInput()
    }

    /**
     * Stage the current run started at, used in JUMP and BALL upload modes; start resets it to 1,
     * and JUMP records and checkpoint continues move it.
     */
    private var runStartingStage = 1
    /**
     * Example: key "normal" with runStartingStage 3 becomes "normal-start3" for JUMP or BALL;
     * other games keep the key unchanged.
     */
    private fun onlineMode(key: String): String = if (id in listOf(GameId.JUMP, GameId.BALL)) "$key-start$runStartingStage" else key
    /**
     * Wires the transport, the name prompt, the deck supplier and the exit callback, then installs
     * onlineAction. PLINKO skips all of this and is left with no online action.
     */
    fun attachOnline(transport: OnlineTransport, prompt: (String, String, Boolean, (String?) -> Unit) -> Unit) {
        if (id == GameId.PLINKO) {
            onlineAction = null
            return
        }
        online.transport = transport
        onlineView.prompt = prompt
        // Supplies the numbers of the cards in the currently selected deck whenever the online
        // controller asks.
        online.tableturfDeck = { settings.tableturfDecks.selectedCards.map { it.number } }
        // Leaving the online view returns to whichever screen opened it.
        onlineView.exit = {
            screen = onlinePrevious
            resetInput()
        }
        // Remembers the current screen, selects records for the run's mode or, when no run has set
        // one, the settings mode key, then opens the ONLINE screen.
        onlineAction = {
            onlinePrevious = screen
            resetInput()
            online.selectRecordsMode(onlineMode(mode.ifEmpty { settings.modeKey(id) }))
            screen = Screen.ONLINE
            onlineView.open()
        }
        // Connects at once only if online play is already enabled.
        if (online.enabled) online.connect()
    }

    /**
     * Writes the local record first, then submits the same score online under the stage-qualified
     * mode with the run seed and, when a recorder exists, a replay snapshot.
     */
    private fun saveScore(key: String, score: Int) {
        leaderboards.record(id.id, key, score, now(), playerInitials)
        val uploadMode = onlineMode(key)
        online.submit(uploadMode, score, runSeed, replay = runRecorder?.snapshot(score))
    }

    var screen = Screen.HOME
        private set
    val targets = mutableListOf<HitTarget>()

    /**
     * Returns only the effect numbers of the pending cues and empties the queue.
     */
    fun drainFeedback(): List<Int> = drainSoundCues().map { it.effect }

    private val soundEvents = mutableListOf<SoundCue>()

    /**
     * The queue is copied before feedback is reset, because setting feedback to 0 clears
     * soundEvents through its setter.
     */
    fun drainSoundCues(): List<SoundCue> {
        val cues = soundEvents.toList()
        feedback = 0
        return cues
    }

    /**
     * Assigning a nonzero value queues a SoundCue for it and assigning 0 empties the queue, so
     * writing feedback enqueues cues rather than only storing a number.
     */
    var feedback = 0
        set(value) {
            field = value
            if (value == 0) soundEvents.clear() else soundEvents.add(SoundCue(value))
        }
    val input = Input()
    var game: Game? = null
        private set
    /**
     * Screen that SETTINGS, HELP and SCORES return to; open sets it and back restores it.
     */
    private var previous = Screen.HOME
    /**
     * Leaderboard mode key of the current run; start sets it from settings, and update replaces it
     * with the game's own modeKey for games that expose one.
     */
    private var mode = ""
    var settingPage = 0
        private set
    var initialsEditor: ArcadeInitials? = null
        private set
    /**
     * Pointer id with its start x and y while a finger is on the initials editor; the y moves in
     * 28-pixel steps as the drag cycles letters.
     */
    private var initialsContact: Triple<Int, Float, Float>? = null
    /**
     * Created from the seed of the first MINING run and then reused by every later run.
     */
    private var miningGameRandom: RecoveredMiningSpawn.RandomState? = null
    private var toastTime = 0f
    private var initialsRepeat = 0f
    private var initialsMoved = false
    /**
     * Last viewport size given to render; touch mapping reads it between frames.
     */
    private var width = 400f
    private var height = 700f
    /**
     * Square playfield bounds recomputed by play; click maps taps inside them to the 360-unit game
     * space.
     */
    private var gameLeft = 20f
    private var gameTop = 120f
    private var gameSize = 360f
    /**
     * start sets it, resumePlay sets it for every game except PLINKO, and cycling settings row 3
     * with tilt on sets it.
     */
    var calibrateRequested = false
    /**
     * Index into targets of the focused control; since targets is rebuilt in draw order, an index
     * names the same row only while the page stays the same.
     */
    var selected = 0
        private set
    private var menuPage = 0
    /**
     * Recomputed by whichever menu renderer drew last, and used to clamp paging.
     */
    private var menuPageCount = 1
    private var toast = ""
    internal val raidersPauseDecision = RecoveredRaidersPauseDecision()
    private val raidersMenuRepeat = RecoveredRaidersMenuRepeat()
    /**
     * Actions queued by pauseAction, keyed by pause row, waiting for raidersPauseDecision to
     * commit one.
     */
    private val raidersPauseActions = linkedMapOf<Int, () -> Unit>()
    /**
     * Active touches by pointer id, outside the initials editor, the online view and PLINKO.
     */
    private val contacts = linkedMapOf<Int, Contact>()
    /**
     * For each action, the sources holding it; the action stays held while any source remains.
     */
    private val sources = linkedMapOf<Action, MutableSet<String>>()
    /**
     * Same owner bookkeeping as sources, kept separately for rhythm drums.
     */
    private val drumSources = linkedMapOf<Action, MutableSet<String>>()
    /**
     * Timer for stick auto-repeat in menu-driven games; a negative value adds a delay before the
     * first repeat.
     */
    private var heldRepeat = 0f
    /**
     * The only pointer PLINKO follows; other fingers are ignored until it lifts.
     */
    private var plinkoPointer: Int? = null
    private var resumeAfterHost = false
    private var hostSuspended = false
    /**
     * Clock fed to TouchGestures; it advances only while update reaches the PLAY screen.
     */
    private var gestureTime = 0.0
    /**
     * Unsimulated time carried between frames by the fixed-step loop.
     */
    private var accumulator = 0f
    private var gyroCursor = 0f
    /**
     * Game drawn behind classic menus when no live game applies; built once with seed 0 and kept.
     */
    private var menuBackdrop: Game? = null
    /**
     * Screen and game the direction repeat was last prepared for; a change resets the repeat.
     */
    private var raidersNavigationScreen: Screen? = null
    private var raidersNavigationGame: Game? = null

    /**
     * True only on the pause screen of games RecoveredRaidersMenu applies to; those pause rows act
     * through raidersPauseDecision instead of at once.
     */
    private val raidersPause: Boolean
        get() = screen == Screen.PAUSE && RecoveredRaidersMenu.applies(id)

    /**
     * While the pause decision is not ready or is busy, most input is dropped.
     */
    private val raidersPauseLocked: Boolean
        get() = raidersPause && (!raidersPauseDecision.controlsReady || raidersPauseDecision.busy)

    /**
     * True while one of the four games with a resultDecision is in PLAY and that decision is busy;
     * press, pause and back are ignored then.
     */
    private val raidersResultLocked: Boolean
        get() = screen == Screen.PLAY && when (val active = game) {
            is MiningGame -> active.resultDecision.busy
            is HoppingGame -> active.resultDecision.busy
            is JugglingGame -> active.resultDecision.busy
            is LandingGame -> active.resultDecision.busy
            else -> false
        }

    /**
     * Resets the repeat whenever the screen or game changes, including a switch into or out of
     * direction handling, so a direction held in one menu does not auto-repeat into another.
     */
    private fun prepareRaidersNavigation() {
        val activeScreen = if (handlesRaidersMenuDirections) screen else null
        if (activeScreen != raidersNavigationScreen || game != raidersNavigationGame) {
            raidersMenuRepeat.reset()
            raidersNavigationScreen = activeScreen
            raidersNavigationGame = game
        }
    }

    /**
     * True on the raiders pause menu or while a raiders game in PLAY shows its touch result menu;
     * then directions navigate instead of reaching play controls.
     */
    val handlesRaidersMenuDirections: Boolean
        get() = raidersPause || (screen == Screen.PLAY && raidersResultMenuTouch)

    /**
     * On the pause menu a direction moves focus, UP and LEFT stepping back with wrap: with 5
     * targets, step -1 from 0 gives (0 - 1 + 5) % 5 = 4. Otherwise the direction goes to the
     * recorder and to the game's own result menu.
     */
    private fun raidersMenuDirection(action: Action) {
        if (raidersPause) {
            val step = if (action == Action.UP || action == Action.LEFT) -1 else 1
            selected = (selected + step + targets.size) % maxOf(1, targets.size)
            raidersPauseDecision.focus(raidersPauseFocus)
        } else {
            runRecorder?.press(action)
            game?.press(action)
        }
    }

    /**
     * Combines held keys and analog axes past half deflection into the bit mask raidersMenuRepeat
     * expects; a returned action is applied like a fresh press. When navigation does not apply,
     * the repeat is reset so it cannot fire later.
     */
    private fun updateRaidersNavigation(dt: Float) {
        prepareRaidersNavigation()
        if (handlesRaidersMenuDirections && initialsEditor == null && !raidersPauseLocked && !raidersResultLocked) {
            // Direction bits: 1 up, 2 down, 4 left, 8 right.
            var mask = 0
            if (Action.UP in input.held || input.y < -0.5f) mask = mask or 1
            if (Action.DOWN in input.held || input.y > 0.5f) mask = mask or 2
            if (Action.LEFT in input.held || input.x < -0.5f) mask = mask or 4
            if (Action.RIGHT in input.held || input.x > 0.5f) mask = mask or 8
            // update returns an action only when a direction should move now.
            raidersMenuRepeat.update(dt, mask)?.let { raidersMenuDirection(it) }
            return
        }
        raidersMenuRepeat.reset()
    }

    /**
     * Absolute row across pages: with a round display (3 rows a page), page 1 with selected 1
     * gives row 4.
     */
    private val raidersPauseFocus: Int
        get() = menuPage * (if (roundDisplay) 3 else 4) + selected

    /**
     * Off the raiders pause the action runs at once. On it, the action is queued under its row
     * only if raidersPauseDecision.select accepts the choice, and update runs it after the
     * decision commits; waitForClose, pointer origin, cancel and controller are passed on for the
     * decision to weigh.
     */
    private fun pauseAction(
        waitForClose: Boolean = true,
        row: Int = raidersPauseFocus,
        cancel: Boolean = false,
        controller: Boolean = false,
        action: () -> Unit,
    ) {
        if (!raidersPause) {
            action()
            return
        }
        if (!raidersPauseDecision.select(row, waitForClose, menuPointerActivation, cancel, controller)) return
        raidersPauseActions[row] = action
        // Input is reset so the press that picked the row cannot also act on the game once it
        // resumes.
        resetInput()
    }

    /**
     * Rows 0 to 2 are resume, restart and main menu; other rows do nothing here. The main menu row
     * does not wait for the panel to close.
     */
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

    /**
     * Gesture presses and releases enter the normal action path under the source name gesture, so
     * they combine with other sources of the same action.
     */
    val gestures = TouchGestures({ press(it, "gesture") }, { release(it, "gesture") })

    /**
     * Only these games can use the steering touch scheme or gesture controls.
     */
    val simpleTouch: Boolean
        get() = id in listOf(GameId.JUMP, GameId.RACER, GameId.BALL, GameId.MINING, GameId.HOPPING)

    /**
     * True when any of the four raiders games is currently showing its touch result menu.
     */
    private val raidersResultMenuTouch: Boolean
        get() = (game as? MiningGame)?.usesMenuTouch == true ||
            (game as? HoppingGame)?.usesMenuTouch == true ||
            (game as? JugglingGame)?.usesMenuTouch == true ||
            (game as? LandingGame)?.usesMenuTouch == true

    /**
     * Adds the JumpGame, RacerGame and BallGame menus to the raiders result menus; while true,
     * touches act as menu taps rather than play controls.
     */
    private val arcadeMenuTouch: Boolean
        get() = (game as? JumpGame)?.usesMenuTouch == true ||
            (game as? RacerGame)?.usesMenuTouch == true ||
            (game as? BallGame)?.usesMenuTouch == true ||
            raidersResultMenuTouch

    /**
     * touchMode 0 turns gestures off, and a game menu that takes touches turns them off too.
     */
    val gestureControls: Boolean
        get() = simpleTouch && settings.touchMode != 0 && !arcadeMenuTouch

    /**
     * Tells the host whether a drag at x, y on a watch belongs to the game. PLINKO, JUGGLING or
     * LANDING without a touch menu, or gesture games in touchMode 2, reserve drags, except within
     * a strip from the usable left edge that is 8% of the smaller side wide.
     */
    fun reservesWearDrag(x: Float, y: Float, w: Float, h: Float, round: Boolean): Boolean {
        if (!wear || screen != Screen.PLAY || w <= 0f || h <= 0f) return false
        val directRaiders = (game is JugglingGame || game is LandingGame) && !arcadeMenuTouch
        if (game !is PlinkoGame && !directRaiders && (!gestureControls || settings.touchMode != 2)) return false
        val radius = min(w, h) / 2f
        // On a round display the usable area starts where the circle meets this row.
        var edge = 0f
        if (round) {
            val dy = abs(y - h / 2f)
            if (dy >= radius) return false
            edge = w / 2f - sqrt(radius * radius - dy * dy)
        }
        // Example on a 400x400 round screen: at y 360, dy 160 gives edge 200 - 120 = 80, so x must
        // exceed 32 + 80 = 112; on the centre row x must exceed 32.
        return x > min(w, h) * 0.08f + edge
    }

    /**
     * Hit test against the square playfield computed by the last play render.
     */
    fun inPlayfield(x: Float, y: Float): Boolean =
        screen == Screen.PLAY && x in gameLeft..(gameLeft + gameSize) && y in gameTop..(gameTop + gameSize)

    /**
     * In touchMode 2 any touch on the screen during play starts a gesture that presses A at once;
     * MINING is left out because pointerDown drives its holds. Returns true when the touch was
     * taken as a gesture.
     */
    fun gestureDown(x: Float, y: Float): Boolean {
        val inside = screen == Screen.PLAY && x in 0f..width && y in 0f..height
        if (inside && gestureControls && settings.touchMode == 2 && id != GameId.MINING) {
            val immediateAction = Action.A
            gestures.down(gestureTime, immediateAction)
            return true
        }
        return false
    }

    fun gestureUp() {
        gestures.up(gestureTime)
    }

    fun cancelGestures() {
        gestures.cancel()
    }

    /**
     * Order matters: the initials editor and online view take touches first, then the raiders
     * pause and result menus, then PLINKO, JUGGLING, steering and finally plain touch actions. Any
     * earlier contact under the same pointer id is cancelled before the new one is created.
     */
    fun pointerDown(pointer: Int, x: Float, y: Float, secondary: Boolean = false) {
        if (initialsEditor != null) {
            initialsContact = Triple(pointer, x, y)
            initialsMoved = false
            selectInitialAt(x, y)
            return
        }
        if (screen == Screen.ONLINE) {
            onlineView.pointerDown(pointer, x, y)
            return
        }
        pointerCancel(pointer)
        // While the pause decision refuses pointers, touches are dropped entirely.
        if (raidersPause && !raidersPauseDecision.acceptsPointer) return
        // A finished raiders game only reacts to taps on its result menu.
        if (screen == Screen.PLAY && RecoveredRaidersMenu.applies(id) && game?.over == true) {
            if (raidersResultMenuTouch) click(x, y)
            return
        }
        // The three decision rows stay tappable even while other pause rows are locked.
        if (raidersPause && targets.any {
                listOf("Resume", "Restart", "Main menu").contains(it.label) && it.contains(x, y)
            }
        ) {
            click(x, y)
            return
        }
        if (raidersPauseLocked) return
        // Only the first finger reaches PLINKO; later fingers are ignored until it lifts.
        if (screen == Screen.PLAY && game is PlinkoGame) {
            if (plinkoPointer == null) {
                plinkoPointer = pointer
                (game as PlinkoGame).pointerDown(x, y, width, height)
            }
            return
        }
        if (screen == Screen.PLAY && id == GameId.JUGGLING && !arcadeMenuTouch) {
            // Each half of the screen drives one paddle; a second touch on an owned half drives none.
            val side = if (x < width / 2f) 0 else 1
            // Example: a finger already owns the left half and a second lands there; owner becomes
            // -1, and moveJugglingPaddle ignores that side on every move.
            val owner = if (contacts.values.any { it.jugglingSide == side }) -1 else side
            contacts[pointer] = Contact(x, y, null, false, false, jugglingSide = owner)
            moveJugglingPaddle(owner, x)
            return
        }
        // Steering applies only in touchMode 2 on a simple-touch game without a menu; the first
        // primary finger then steers by dragging.
        val steering = screen == Screen.PLAY && simpleTouch && !arcadeMenuTouch && settings.touchMode == 2
        val mining = steering && id == GameId.MINING
        val ownsSteering = steering && !secondary && contacts.values.none { it.steering }
        // RACER: the steering finger presses A, and a further finger while A is held presses B.
        // MINING: the steering finger presses nothing until held still (see update), while
        // secondary or extra fingers press A. Off the play screen the finger becomes a menu
        // contact with no action.
        val action = when {
            mining && (secondary || !ownsSteering) -> Action.A
            mining -> null
            secondary && screen == Screen.PLAY -> Action.B
            steering && id == GameId.RACER && contacts.values.any { it.action == Action.A } -> Action.B
            steering -> Action.A
            else -> touchAction(x, y)
        }
        // The contact keeps its start point for tap, swipe and drag tests, plus whether it steers,
        // swipes a menu or is a mining hold.
        contacts[pointer] = Contact(
            x, y, action, ownsSteering, screen != Screen.PLAY,
            miningHold = mining && ownsSteering
        )
        if (action != null) press(action, "pointer:$pointer")
    }

    /**
     * Routes a drag to the editor, the online view, PLINKO, a juggling paddle, the steering axis,
     * the watch OMOK cursor or the JUGGLING drag, in that order.
     */
    fun pointerMove(pointer: Int, x: Float, y: Float) {
        if (initialsEditor != null) {
            val contact = initialsContact ?: return
            if (contact.first != pointer) return
            // Every 28 pixels of vertical drag cycles the current letter by one.
            val delta = ((contact.third - y) / 28f).toInt()
            if (delta != 0) {
                initialsEditor?.cycle(delta)
                // The anchor moves by the whole steps used and keeps the rest: a 60-pixel upward
                // drag cycles by 2 and leaves 4 pixels toward the next step.
                initialsContact = Triple(pointer, contact.second, contact.third - delta * 28f)
                initialsMoved = true
            }
            return
        }
        if (screen == Screen.ONLINE) {
            onlineView.pointerMove(pointer, x, y)
            return
        }
        if (screen == Screen.PLAY && game is PlinkoGame) {
            if (plinkoPointer == pointer) {
                (game as PlinkoGame).pointerMove(x, y, width, height)
            }
            return
        }
        val contact = contacts[pointer] ?: return
        contact.jugglingSide?.let {
            moveJugglingPaddle(it, x)
            return
        }
        // Movement past 6 pixels for a mining hold, or 12 otherwise, marks the contact as a drag,
        // which later stops pointerUp from treating it as a tap.
        if (hypot(x - contact.x, y - contact.y) > if (contact.miningHold) 6f else 12f) {
            contact.moved = true
        }
        // A mining hold that has started pressing A releases it as soon as the finger drags.
        if (contact.miningHold && contact.moved && contact.action != null) {
            release(Action.A, "pointer:$pointer")
            contact.action = null
        }
        if (contact.menu) return
        if (contact.steering) {
            // Steering is relative to the start point: 32 pixels right gives 0.5, and 64 or more
            // gives the full 1.
            input.touchX = ((x - contact.x) / 64f).coerceIn(-1f, 1f)
            return
        }
        val omok = game as? OmokGame
        if (wear && omok != null && omok.phase == OmokGame.Phase.PLAY && contact.action == null) {
            // On a watch, each 24 pixels of drag moves the cursor one cell.
            while (abs(x - contact.lastX) >= 24f) {
                // Each whole step sends one press and moves lastX by 24, so a 50-pixel drag right
                // presses RIGHT twice and keeps 2 pixels.
                val direction = if (x > contact.lastX) 1 else -1
                omok.press(if (direction > 0) Action.RIGHT else Action.LEFT)
                contact.lastX += direction * 24f
            }
            while (abs(y - contact.lastY) >= 24f) {
                val direction = if (y > contact.lastY) 1 else -1
                omok.press(if (direction > 0) Action.DOWN else Action.UP)
                contact.lastY += direction * 24f
            }
            return
        }
        // A contact with no action otherwise drags the game through dragGame, which only JUGGLING
        // answers.
        if (contact.action == null) dragGame(x, y)
    }

    /**
     * A lift counts as a tap only when nothing else used it: editor taps click unless the letter
     * was dragged, and other contacts click only if they had no action, never moved and ended
     * within 18 pixels of the start.
     */
    fun pointerUp(pointer: Int, x: Float, y: Float) {
        if (initialsEditor != null) {
            if (initialsContact?.first == pointer) {
                if (!initialsMoved) click(x, y)
                initialsContact = null
            }
            return
        }
        if (screen == Screen.ONLINE) {
            onlineView.pointerUp(pointer, x, y)
            return
        }
        if (screen == Screen.PLAY && game is PlinkoGame) {
            if (plinkoPointer == pointer) {
                plinkoPointer = null
                (game as PlinkoGame).pointerUp(x, y, width, height)
            }
            return
        }
        val contact = contacts.remove(pointer) ?: return
        // Juggling contacts never produce a click.
        if (contact.jugglingSide != null) return
        contact.action?.let { release(it, "pointer:$pointer") }
        if (contact.steering) input.touchX = 0f
        // A mining hold ends without a click whether or not it pressed A.
        if (contact.miningHold) return
        // On menus, a lift more than 35 pixels above or below the start pages the menu; swiping up
        // goes to the next page.
        if (contact.menu && abs(y - contact.y) > 35f) {
            scrollMenu(if (y < contact.y) 1 else -1)
            return
        }
        if (contact.action == null && !contact.moved && hypot(x - contact.x, y - contact.y) < 18f) {
            click(x, y)
        }
    }

    /**
     * Same cleanup as pointerUp without any click or swipe; PLINKO is told to cancel only when its
     * tracked pointer is the one cancelled.
     */
    fun pointerCancel(pointer: Int) {
        if (initialsEditor != null) {
            if (initialsContact?.first == pointer) initialsContact = null
            return
        }
        if (screen == Screen.ONLINE) {
            onlineView.pointerCancel(pointer)
            return
        }
        if (plinkoPointer != pointer) {
            val contact = contacts.remove(pointer) ?: return
            contact.action?.let { release(it, "pointer:$pointer") }
            if (contact.steering) input.touchX = 0f
            return
        }
        plinkoPointer = null
        (game as? PlinkoGame)?.pointerCancel()
    }

    /**
     * Moves one page in the given direction, clamped to the pages that exist, and focuses the
     * first row; in the editor it cycles the letter instead, and during play it does nothing.
     */
    fun scrollMenu(direction: Int) {
        if (raidersPauseLocked) return
        if (initialsEditor != null) {
            initialsEditor?.cycle(direction)
            return
        }
        if (screen == Screen.ONLINE) {
            onlineView.scroll(direction)
            return
        }
        if (screen == Screen.PLAY) return
        menuPage = (menuPage + direction).coerceIn(0, max(0, menuPageCount - 1))
        selected = 0
        if (raidersPause) raidersPauseDecision.focus(raidersPauseFocus)
    }

    val isPlaying: Boolean get() = screen == Screen.PLAY

    /**
     * Scale against a 400-wide reference: the editor also fits 360 high, phone menus 700 high, and
     * play or watch screens use width alone. Example: an 800x1000 menu gives min(2, 1.43) = 1.43.
     */
    fun presentationScale(w: Float, h: Float): Float =
        if (initialsEditor != null) min(w / 400f, h / 360f)
        else if (!isPlaying && !wear) min(w / 400f, h / 700f)
        else w / 400f

    /**
     * Uses the song inside a BeatzSession, or the game itself when it is a BeatzGame.
     */
    val rhythmGame: BeatzGame?
        get() = (game as? BeatzSession)?.song ?: game as? BeatzGame

    val rhythmTime: Float?
        get() = rhythmGame?.songTime

    val rhythmBpm: Float?
        get() = rhythmGame?.bpm

    /**
     * The toast lasts three seconds of update time and is drawn only off the play screen.
     */
    fun message(text: String) {
        toast = text
        toastTime = 3f
    }

    /**
     * Resets pause state and input before replacing the game, so cancelInput reaches the old game.
     * MINING reuses the random state made on its first run. The mode, screen and counters then
     * reset, a recorder starts with the seed, and games that show a best score get the stored best
     * for the mode.
     */
    fun start(seed: Int = now().toInt()) {
        raidersPauseActions.clear()
        raidersPauseDecision.reset()
        (game as? PlinkoGame)?.onBackground()
        runSeed = seed
        gestures.cancel()
        resetInput()
        game = when (id) {
            GameId.MINING -> {
                val random = miningGameRandom
                    ?: RecoveredMiningSpawn.RandomState.fromSeed(seed).also { miningGameRandom = it }
                MiningGame(settings.snapshot(), seed, checkNotNull(miningSoundRandom), random)
            }
            GameId.PLINKO -> PlinkoGame(settings.snapshot(), seed, storage, now)
            else -> createGame(id, settings.snapshot(), seed)
        }
        mode = settings.modeKey(id)
        screen = Screen.PLAY
        selected = 0
        menuPage = 0
        recorded = false
        accumulator = 0f
        runStartingStage = 1
        runRecorder = OnlineRunRecorder(id, seed)
        // Top stored score for the mode, with negatives raised to 0, or 0 when there is no record.
        val priorBest = leaderboards.entries(id.id, mode).firstOrNull()?.score?.coerceAtLeast(0) ?: 0
        when (val g = game) {
            is MiningGame -> g.priorBestScore = priorBest
            is HoppingGame -> g.priorBestScore = priorBest
            is JugglingGame -> g.priorBestScore = priorBest
            is LandingGame -> g.priorBestScore = priorBest
            else -> {}
        }
        (game as? FlappyGame)?.let { flappy ->
            flappy.setBestScore(leaderboards.entries(id.id, mode).firstOrNull()?.score ?: 0)
        }
        (game as? Beatz2Session)?.let { session ->
            session.bestRating = { song, difficulty ->
                leaderboards.entries(id.id, Beatz2Session.key(song, difficulty)).firstOrNull()?.score ?: 0
            }
        }
        (game as? TableturfGame)?.let { it.roundPresentation = wear }
        // On a watch, a new OMOK game gets the same B press that the pause menu's Toggle board
        // zoom row sends.
        if (wear && game is OmokGame) {
            game?.press(Action.B)
        }
        calibrateRequested = true
    }

    /**
     * Does nothing if already suspended. Only PLINKO, or a FlappyGame still on its title, is
     * resumed by onHostResume; other games stay paused. Pending cues from the shell and the game
     * are drained and thrown away.
     */
    fun onHostPause() {
        if (hostSuspended) return
        hostSuspended = true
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
        // Resumes only when the host pause actually moved play to PAUSE.
        if (resumeAfterHost && screen == Screen.PAUSE) {
            resumePlay()
        }
        resumeAfterHost = false
    }

    /**
     * PLINKO skips recalibration; update never enables tilt for it.
     */
    private fun resumePlay() {
        (game as? PlinkoGame)?.onForeground()
        screen = Screen.PLAY
        calibrateRequested = id != GameId.PLINKO
    }

    /**
     * Ignored outside play and while a raiders result decision is busy; the pause decision is
     * reset with true and any queued pause actions are dropped.
     */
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

    val exitsOnBack: Boolean
        get() = screen == Screen.HOME && initialsEditor == null

    /**
     * On the raiders pause, back is a cancel that resumes through the decision, if the decision
     * accepts cancels. Otherwise it closes the editor without saving, defers to the online view,
     * or steps back one screen, then clears focus, page and input.
     */
    fun back() {
        if (raidersResultLocked) return
        if (raidersPause) {
            if (!raidersPauseDecision.acceptsCancel) return
            selected = 0
            menuPage = 0
            pauseAction(row = 0, cancel = true) { resumePlay() }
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
            // Sub-screens return to the screen that opened them.
            Screen.SETTINGS, Screen.HELP, Screen.SCORES -> screen = previous
            Screen.RESULT -> screen = Screen.HOME
            Screen.HOME, Screen.ONLINE -> {}
        }
        selected = 0
        menuPage = 0
        resetInput()
        if (raidersPause) {
            raidersPauseDecision.focus(raidersPauseFocus)
        }
    }

    /**
     * Records the current screen so back can return to it; focus, settings page and menu page
     * restart at 0.
     */
    private fun open(next: Screen) {
        previous = screen
        screen = next
        selected = 0
        settingPage = 0
        menuPage = 0
        resetInput()
    }

    /**
     * Nothing runs while the host is suspended. Otherwise each frame handles online work and its
     * cues, clamped time, input settings, raiders navigation and pending pause decisions, the
     * initials editor, then fixed-step play, stick repeat, cue forwarding, score records and game
     * requests.
     */
    fun update(delta: Float) {
        if (hostSuspended) return
        online.update()
        onlineView.update()
        // Each online event becomes a feedback cue.
        onlineFeedback.consume(online.room, screen == Screen.ONLINE).forEach { feedback = it }
        // Frames longer than 0.1 s are simulated as 0.1 s, and negative deltas as 0.
        var dt = delta.coerceIn(0f, 0.1f)
        toastTime -= dt
        input.useTilt = settings.tilt && id != GameId.PLINKO
        // settings.sensitivity indexes the three multipliers, so it must be 0, 1 or 2.
        input.sensitivity = listOf(0.7f, 1.2f, 1.9f)[settings.sensitivity]
        updateRaidersNavigation(dt)
        if (raidersPause) {
            // A non-null result means the decision committed: the action queued for committedRow
            // runs once, the queue is cleared, and the rest of the frame uses the returned time
            // instead of dt.
            val activeTime = raidersPauseDecision.update(dt)
            if (activeTime != null) {
                val action = raidersPauseActions[raidersPauseDecision.committedRow]
                raidersPauseActions.clear()
                action?.invoke()
                dt = activeTime
            }
        }
        if (initialsEditor != null) {
            initialsRepeat -= dt
            // A stick past 0.55 acts every 0.18 s; the larger axis wins, with up cycling the
            // letter forward and sideways moving the slot.
            if (initialsRepeat <= 0f && (abs(input.stickX) > 0.55f || abs(input.stickY) > 0.55f)) {
                if (abs(input.stickY) > abs(input.stickX)) {
                    initialsEditor?.cycle(if (input.stickY < 0f) 1 else -1)
                } else {
                    initialsEditor?.move(if (input.stickX > 0f) 1 else -1)
                }
                initialsRepeat = 0.18f
            }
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
            if (contact.miningHold && !contact.moved && contact.action == null) {
                contact.heldFor += dt
                if (contact.heldFor >= 0.3f) {
                    contact.action = Action.A
                    press(Action.A, "pointer:$pointer")
                }
            }
        }
        gestureTime += dt.toDouble()
        gestures.update(gestureTime)
        accumulator += dt
        // Fixed 120 Hz simulation step.
        while (accumulator >= 0.008333334f) {
            // Example: a 0.02 s frame on an empty accumulator runs two steps and carries about
            // 0.0033 s.
            runRecorder?.beforeStep(input)
            game?.update(0.008333334f, input)
            accumulator -= 0.008333334f
        }
        // Menu-driven games get repeated directional presses from the stick.
        if (id in listOf(GameId.OMOK, GameId.CARDS, GameId.TABLETURF) ||
            (game as? FlappyGame)?.usesMenuTouch == true ||
            (game as? BeatzSession)?.usesMenuTouch == true
        ) {
            // After a press sets heldRepeat to -0.16, the first repeat comes 0.33 s later, then
            // every 0.17 s while the stick stays past half.
            heldRepeat += dt
            if (heldRepeat > 0.17f) {
                heldRepeat = 0f
                val rhythmSelector = (game as? BeatzSession)?.usesMenuTouch == true
                // A BeatzSession selector reads the navigation axes instead of the play axes.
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
        // Setting feedback appends a plain cue for the effect, which is then replaced by the
        // game's own cue so its extra data is kept.
        for (cue in g.drainSoundCues()) {
            feedback = cue.effect
            soundEvents[soundEvents.lastIndex] = cue
        }
        if (g is MiningGame) mode = g.modeKey
        if (g is HoppingGame) mode = g.modeKey
        if (g is JugglingGame) mode = g.modeKey
        // Each JUMP record is saved under the stage-qualified mode first; runStartingStage then
        // moves to the current stage for later uploads.
        if (g is JumpGame) {
            for (run in g.drainRecords()) {
                saveScore(mode, run.score)
                runStartingStage = g.stage
            }
        }
        if (g is CardsGame) {
            mode = g.modeKey
            // Card size and tableturf opponent choices are copied to settings except while the
            // game is still in the phase where they are chosen.
            if (g.phase != CardsGame.Phase.SIZE) {
                settings.selectCardSize(g.selectedSize)
            }
        }
        if (g is TableturfGame) {
            mode = g.modeKey
            settings.tableturfDecks.syncFrom(g.deckLibrary)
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
        // A finished run is saved once; games in this list stay on PLAY, and the rest switch to
        // RESULT.
        if (g.over && !recorded) {
            saveScore(mode, g.score)
            recorded = true
            gestures.cancel()
            if (g !is FlappyGame && g !is OmokGame && g !is CardsGame && g !is TableturfGame &&
                g !is MiningGame && g !is HoppingGame && g !is JugglingGame && g !is LandingGame &&
                g !is PlinkoGame
            ) {
                screen = Screen.RESULT
            }
            resetInput()
            selected = 0
        }
        // Each request is consumed once; RESTART calls start, which builds a new game with a fresh
        // seed, while FlappyGame restarts in place and keeps its game and recorder.
        when (g) {
            is FlappyGame -> when (g.consumeRequest()) {
                null -> {}
                FlappyGame.Request.RESTART -> {
                    resetInput()
                    g.setBestScore(leaderboards.entries(id.id, mode).firstOrNull()?.score ?: 0)
                    runRecorder?.restartFlappy()
                    g.restartRound()
                    recorded = false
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

    /**
     * Drops every touch, source count and held action across the shell, the online view, the
     * recorder and the game, and resets direction repeat, so nothing stays pressed across a screen
     * change.
     */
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

    /**
     * Returns true when the drum press was taken. The game presses a drum only for its first
     * source; later sources just join the owner set. Menus in either rhythm session refuse drums.
     */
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
        if (original?.pressDrum(action) != true && sequel?.pressDrum(action) != true) return false
        drumSources[action] = mutableSetOf(source)
        return true
    }

    fun releaseDrum(action: Action, source: String): Boolean {
        val owners = drumSources[action] ?: return false
        if (!owners.remove(source)) return false
        // The drum is released only once its last owner lets go.
        if (owners.isEmpty()) {
            drumSources.remove(action)
            (game as? BeatzSession)?.releaseDrum(action)
            (game as? Beatz2Session)?.releaseDrum(action)
        }
        return true
    }

    /**
     * Checks run in this order: raiders pause keys, locks, initials editor, online view,
     * game-owned START and MODE, back keys, drums, raiders directions, play input, then menu
     * focus. Sources are counted so the game sees one press per action however many sources hold
     * it.
     */
    fun press(action: Action, source: String = "default") {
        if (initialsEditor == null && raidersPause && action in setOf(Action.B, Action.BACK, Action.START)) {
            back(); return
        }
        if (initialsEditor == null && raidersPause && action == Action.A) {
            // While the decision is busy, A confirms the row the controller had focused; only rows
            // 0 to 2 are handled here, and other rows fall through.
            val row = if (raidersPauseDecision.busy) raidersPauseDecision.controllerFocusRow
                else raidersPauseFocus
            if (row in 0..2) {
                if (raidersPauseDecision.acceptsController) {
                    originalRaidersPauseChoice(row, true)
                }
                return
            }
        }
        if (raidersPauseLocked || raidersResultLocked) return
        val editor = initialsEditor
        if (editor != null) {
            when (action) {
                Action.UP -> editor.cycle(1)
                Action.DOWN -> editor.cycle(-1)
                Action.LEFT -> editor.move(-1)
                Action.RIGHT -> editor.move(1)
                // A on the last slot saves; on earlier slots it moves right.
                Action.A -> if (editor.slot == 2) finishInitials(true) else editor.move(1)
                Action.START -> finishInitials(true)
                Action.B, Action.BACK -> finishInitials(false)
                else -> Unit
            }
            return
        }
        if (screen == Screen.ONLINE) {
            onlineView.press(action)
            return
        }
        // START in the TABLETURF edit phase goes to the game instead of pausing.
        if (action == Action.START && screen == Screen.PLAY &&
            (game as? TableturfGame)?.phase == TableturfGame.Phase.EDIT
        ) {
            game?.press(action)
            return
        }
        if (
            screen == Screen.PLAY && game is Beatz2Session &&
            (action == Action.START || action == Action.MODE)
        ) {
            game?.press(action)
            return
        }
        if (action == Action.BACK || action == Action.START) {
            back(); return
        }
        if (
            screen == Screen.PLAY && game is Beatz2Session &&
            pressDrum(action, source)
        ) {
            return
        }
        if (handlesRaidersMenuDirections && RecoveredRaidersMenuRepeat.bit(action) != 0) {
            prepareRaidersNavigation()
            sources.getOrPut(action) { linkedSetOf() }.add(source)
            // Only the first source holding a direction moves focus, and the repeat is
            // acknowledged before the move.
            if (input.held.add(action)) {
                raidersMenuRepeat.acknowledge(action)
                raidersMenuDirection(action)
            }
            return
        }
        if (screen == Screen.PLAY) {
            sources.getOrPut(action) { linkedSetOf() }.add(source)
            // Only the first source reaches the game; heldRepeat starts negative so stick repeat
            // waits before its first step.
            if (input.held.add(action)) {
                runRecorder?.press(action)
                game?.press(action)
                heldRepeat = -0.16f
            }
            return
        }
        // Menus step focus through targets in draw order, except directions on HOME or PAUSE for
        // maple menus and BEATZ2, which move focus spatially.
        if (
            (!OriginalMapleMenu.applies(id) && id != GameId.BEATZ2) ||
            screen !in setOf(Screen.HOME, Screen.PAUSE) ||
            action !in setOf(Action.UP, Action.DOWN, Action.LEFT, Action.RIGHT)
        ) {
            when (action) {
                // With 4 targets, UP from 0 gives (0 - 1 + 4) % 4 = 3; coerceAtLeast keeps the
                // modulo off zero when nothing was drawn.
                Action.UP, Action.LEFT -> selected = (selected - 1 + targets.size) % targets.size.coerceAtLeast(1)
                Action.DOWN, Action.RIGHT -> selected = (selected + 1) % targets.size.coerceAtLeast(1)
                Action.A -> targets.getOrNull(selected)?.action?.invoke()
                Action.B -> back()
                else -> Unit
            }
            if (raidersPause) {
                raidersPauseDecision.focus(raidersPauseFocus)
            }
            return
        }
        moveMapleFocus(action)
    }

    // Picks the nearest target in the pressed direction; sideways offset weighs three times as much.
    private fun moveMapleFocus(action: Action) {
        val current = targets.getOrNull(selected)
        if (current == null) {
            selected = 0; return
        }
        val horizontal = action == Action.LEFT || action == Action.RIGHT
        val sign = if (action == Action.DOWN || action == Action.RIGHT) 1f else -1f
        fun axis(target: HitTarget) = if (horizontal) target.x + target.w / 2f else target.y + target.h / 2f
        fun cross(target: HitTarget) = if (horizontal) target.y + target.h / 2f else target.x + target.w / 2f
        val choices = targets.indices.filter { it != selected }
        // Candidates must lie more than 1 pixel ahead in the pressed direction; if none do, all
        // others compete on absolute position, so DOWN from the bottom row picks the top one and
        // focus wraps.
        val strict = choices.filter { sign * (axis(targets[it]) - axis(current)) > 1f }
        val candidates = if (strict.isEmpty()) choices else strict
        selected = candidates.minByOrNull {
            val target = targets[it]
            val primary = if (strict.isEmpty()) axis(target) else axis(target) - axis(current)
            // Example moving right: a target 100 ahead and 10 off the line scores 130, beating one
            // 60 ahead and 30 off the line at 150.
            sign * primary + 3f * abs(cross(target) - cross(current))
        } ?: selected
    }

    /**
     * Rhythm drums are released through releaseDrum first. Otherwise the source is removed, and
     * the game sees the release only when it was the last source and play is active.
     */
    fun release(action: Action, source: String = "default") {
        if (game is Beatz2Session && releaseDrum(action, source)) return
        val owners = sources[action] ?: return
        if (!owners.remove(source) || owners.isNotEmpty()) return
        sources.remove(action)
        if (input.held.remove(action) && screen == Screen.PLAY) {
            runRecorder?.release(action)
            game?.release(action)
        }
    }

    /**
     * Routes a tap by priority: pause lock, editor targets, online view, the game's own viewport
     * tap for PLINKO, JUGGLING, TABLETURF or any game showing a touch menu, the square playfield,
     * then drawn targets.
     */
    fun click(x: Float, y: Float) {
        if (raidersPause && !raidersPauseDecision.acceptsPointer) return
        if (initialsEditor != null) {
            targets.firstOrNull { it.contains(x, y) }?.action?.invoke(); return
        }
        if (screen == Screen.ONLINE) {
            onlineView.click(x, y); return
        }
        if (screen == Screen.PLAY) {
            (game as? PlinkoGame)?.let {
                // PLINKO gets a tap as an immediate down and up at the same point.
                it.pointerDown(x, y, width, height)
                it.pointerUp(x, y, width, height)
                return
            }
            (game as? JumpGame)?.takeIf { it.usesMenuTouch }?.let { game ->
                runRecorder?.tapViewport(x, y, width, height)
                game.tapViewport(x, y, width, height)
                return
            }
            (game as? CardsGame)?.takeIf { it.usesMenuTouch }?.let {
                it.tapViewport(x, y, width, height)
                return
            }
            (game as? Beatz2Session)?.takeIf { it.usesMenuTouch }?.let {
                it.tapViewport(x, y, width, height)
                return
            }
            (game as? BeatzSession)?.takeIf { it.usesMenuTouch }?.let {
                it.tapViewport(x, y, width, height)
                return
            }
            (game as? FlappyGame)?.takeIf { it.usesMenuTouch }?.let { game ->
                runRecorder?.tapViewport(x, y, width, height)
                game.tapViewport(x, y, width, height)
                return
            }
            (game as? OmokGame)?.takeIf { it.usesMenuTouch }?.let {
                it.tapViewport(x, y, width, height)
                return
            }
            (game as? MiningGame)?.takeIf { it.usesMenuTouch }?.let {
                it.tapViewport(x, y, width, height)
                return
            }
            (game as? HoppingGame)?.takeIf { it.usesMenuTouch }?.let {
                it.tapViewport(x, y, width, height)
                return
            }
            (game as? LandingGame)?.takeIf { it.usesMenuTouch }?.let {
                it.tapViewport(x, y, width, height)
                return
            }
            (game as? JugglingGame)?.let {
                it.tapViewport(x, y, width, height)
                return
            }
            (game as? TableturfGame)?.let {
                it.tapViewport(x, y, width, height)
                return
            }
        }
        if (screen == Screen.PLAY && x in gameLeft..(gameLeft + gameSize) && y in gameTop..(gameTop + gameSize)) {
            // Maps into the 360-unit game space: with gameSize 720, a tap 360 pixels right of
            // gameLeft gives gx 180.
            val gx = (x - gameLeft) * 360f / gameSize
            val gy = (y - gameTop) * 360f / gameSize
            runRecorder?.tap(gx, gy)
            game?.tap(gx, gy); return
        }
        targets.firstOrNull { it.contains(x, y) }?.let { target ->
            if (!raidersPauseLocked ||
                target.label in setOf("Resume", "Restart", "Main menu")
            ) {
                if (raidersPause) {
                    // The flag is cleared in finally, so an action that throws does not leave
                    // later choices marked as pointer ones.
                    menuPointerActivation = true
                    try {
                        target.action()
                    } finally {
                        menuPointerActivation = false
                    }
                } else {
                    target.action()
                }
            }
        }
    }

    /**
     * Converts screen x to world x through RaidersLayout and clamps it to that side's range; the
     * two ranges do not overlap, so a paddle stays in its own half.
     */
    private fun moveJugglingPaddle(side: Int, x: Float) {
        if (screen != Screen.PLAY || width <= 0f || side !in 0..1) return
        val layout = RaidersLayout(width, height, roundDisplay, wear)
        val lower = if (side == 0) 19.6875f else 189.14062f
        val upper = if (side == 0) 154.6875f else 350.85938f
        val worldX = layout.worldX(x).coerceIn(lower, upper)
        (game as? JugglingGame)?.movePaddle(side, worldX)
    }

    fun dragGame(x: Float, y: Float) {
        if (screen != Screen.PLAY || arcadeMenuTouch || y !in 0f..height) return
        (game as? JugglingGame)?.tapViewport(x, y, width, height)
    }

    /**
     * Picks the action for a plain touch during play, or null when the game takes touches itself
     * or a menu is open.
     */
    fun touchAction(x: Float, y: Float): Action? {
        if (screen != Screen.PLAY || x !in 0f..width || y !in 0f..height) return null
        if (arcadeMenuTouch) return null
        if (id == GameId.FLAPPY) return if ((game as? FlappyGame)?.usesMenuTouch == true) null else Action.A
        if (id == GameId.MINING && settings.touchMode == 2) return null
        if (id in setOf(GameId.OMOK, GameId.CARDS, GameId.TABLETURF, GameId.JUGGLING, GameId.PLINKO)) return null
        // LANDING: each screen half fires its own booster.
        if (id == GameId.LANDING) return if (x < width / 2f) Action.L else Action.R
        if ((game as? BeatzSession)?.usesMenuTouch == true) return null
        return when (id) {
            GameId.BEATZ2 ->
                if ((game as? Beatz2Session)?.usesMenuTouch == true) null
                else RhythmPresentation.touchAction2(x, y, width, height)
            GameId.BEATZ -> if (x < width / 2f) Action.A else Action.B
            else ->
                if (gestureControls) if (x < width / 2f) Action.B else Action.A
                else when {
                    x < width * .25f -> Action.LEFT
                    x < width * .5f -> Action.RIGHT
                    x < width * .75f -> Action.B
                    else -> Action.A
                }
        }
    }
    private val maple: Boolean get() = id == GameId.OMOK || id == GameId.CARDS
    private val menuInk get() = if (id == GameId.PLINKO) PlinkoArt.INK else if (maple) OriginalMapleMenu.INK else Palette.white
    private val menuPanel get() = if (maple) 0xFFFFE6B0.toInt() else if (id == GameId.PLINKO) PlinkoArt.PANEL else if (id == GameId.FLAPPY) 0xFFDED895.toInt() else if (id == GameId.RACER) 0xFF001230.toInt() else 0xFF302C63.toInt()

    /**
     * Draws text in the font of the game's style. color is ARGB; the BEATZ2 font takes red, green
     * and blue as fractions from 0 to 1. When centred is false, x is the left edge and is shifted
     * by half the text width for renderers that only centre.
     */
    private fun menuText(p: Painter, value: String, x: Float, y: Float, size: Float, color: Int = 0, centered: Boolean = true) {
        if (id == GameId.BEATZ2) {
            OriginalBeatz2Font.draw(p, value, if (centered) x else x + OriginalBeatz2Font.measure(value, size)/2f, y, size, Float.MAX_VALUE, ((color ushr 16)and 255)/255f, ((color ushr 8)and 255)/255f, (color and 255)/255f)
            return
        }
        if (ClassicPortMenu.applies(id)) {
            ClassicPortMenu.text(p, id, value, if (centered) x else x + value.length*size/2f, y - size/2f, size, Float.MAX_VALUE)
            return
        }
        if (RecoveredRaidersMenu.applies(id)) {
            val text = value.uppercase(); OriginalRaidersFont.draw(p, text, if (centered) x - OriginalRaidersFont.measure(text, size)/2f else x, y, size, color = color); return
        }
        if (id == GameId.PLINKO) { PlinkoArt.text(p, value.uppercase(), x, y, size, color, centered); return }
        // The classic font sheet holds 16 glyphs of 10x10 per row, starting at the space character.
        if (id in listOf(GameId.JUMP, GameId.RACER, GameId.BALL, GameId.BEATZ, GameId.FLAPPY)) { val t=value.uppercase(); val s=size*.68f; var cx=if(centered) x-t.length*s/2f else x; t.forEach { val c=(it.code-32).coerceIn(0,63); p.imageRegion("classic-font",cx,y-size,s,size,(c%16)*10f,(c/16)*10f,10f,10f); cx+=s }; return }
        p.text(value, x, y, size, color, centered)
    }

    /**
     * Draws a bordered button and adds its hit target; it shows as focused when selected equals
     * the index the button is about to take in targets.
     */
    private fun button(p: Painter, label: String, x: Float, y: Float, w: Float, h: Float, primary: Boolean = false, action: () -> Unit) {
        val selectedNow = selected == targets.size; val art = NativeMenuArt.colors(id)
        val ink = if (id==GameId.FLAPPY) 0xFF543847.toInt() else art.ink; val edge = if (selectedNow || primary) art.accent else art.edge
        val r = if (maple) 5f else if (id in listOf(GameId.BEATZ,GameId.BEATZ2)) h/2f else 2f
        p.rect(x, y, w, h, edge, r)
        p.rect(x+3, y+3, w-6, h-6, if (id==GameId.FLAPPY) 0xFFB85C2B.toInt() else art.panel, max(0f,r-3)); if (selectedNow) p.rect(x+7, y+h/2-3, 6f, 6f, edge)
        // Label size shrinks to fit the width: a 60-wide watch button labelled Cancel gets min(17,
        // 48 / 4.14) ≈ 11.6.
        val size = min(if (wear) 17f else 16f, (w-12)/(label.length.coerceAtLeast(1)*.69f))
        menuText(p, label, x+w/2, y+h/2+size*.35f, size, ink); targets += HitTarget(x,y,w,h,label,action)
    }

    /**
     * Each frame clears targets and redraws; controls drawn here add their hit targets as they are
     * drawn, so targets matches the frame just drawn.
     */
    fun render(p: Painter, w: Float = 400f, h: Float = 700f) {
        width = w; height = h; targets.clear()
        p.rect(0f,0f,w,h,if (id==GameId.PLINKO) PlinkoArt.BACK else if (maple) 0xFFEFD3A1.toInt() else if (id==GameId.FLAPPY) 0xFF70C5CE.toInt() else 0xFF001230.toInt())
        // Menu art is drawn behind the editor and behind screens other than PLAY and ONLINE,
        // except for FLAPPY, which draws its own background.
        if (initialsEditor != null || (screen != Screen.PLAY && screen != Screen.ONLINE)) { if(id != GameId.FLAPPY) NativeMenuArt.background(p,id,w,h) }
        if (id == GameId.FLAPPY && initialsEditor != null) p.image("flappy-original-bg_day",0f,0f,w,h)
        initialsEditor?.let { renderInitials(p); return }
        when (screen) {
            Screen.HOME -> home(p)
            Screen.PLAY -> play(p)
            // Raiders games show five fixed rows plus Online, with rows 0 to 2 going through the
            // pause decision. Other games get Resume, Settings, How to play, Restart except for
            // PLINKO, Main menu, Online, then rows for the game; those rows act on the game and
            // set PLAY directly instead of calling resumePlay.
            Screen.PAUSE -> if (id == GameId.FLAPPY) flappyPause(p) else if (RecoveredRaidersMenu.applies(id)) { val labels=listOf("Resume" to { originalRaidersPauseChoice(0) }, "Restart" to { originalRaidersPauseChoice(1) }, "Main menu" to { originalRaidersPauseChoice(2) }, "Settings" to { open(Screen.SETTINGS) }, "How to play" to { open(Screen.HELP) })+listOfNotNull(onlineAction?.let{"Online" to it}); menu(p, "PAUSE", labels) } else menu(p, "Paused", listOf("Resume" to { pauseAction { resumePlay() } }, "Settings" to { open(Screen.SETTINGS) }, "How to play" to { open(Screen.HELP) }) + (if (id==GameId.PLINKO) emptyList() else listOf("Restart" to { pauseAction { start() } })) + listOf("Main menu" to { pauseAction(false) { (game as? PlinkoGame)?.onBackground(); screen = Screen.HOME; menuPage=0 } }) + (onlineAction?.let { listOf("Online" to it) } ?: emptyList()) + when (id) { GameId.BEATZ -> listOf("Song and mode" to { (game as? BeatzSession)?.showSelection(); screen=Screen.PLAY }, "Finish song" to { (game as? BeatzSession)?.finishSong(); screen=Screen.PLAY }) ; GameId.BEATZ2 -> listOf("Song and mode" to { (game as? Beatz2Session)?.showSelection(); screen=Screen.PLAY }, "Finish song" to { (game as? Beatz2Session)?.finishSong(); screen=Screen.PLAY }) ; GameId.OMOK -> listOf("Game options" to { (game as? OmokGame)?.openActions(); screen=Screen.PLAY }, "Toggle board zoom" to { game?.press(Action.B); screen=Screen.PLAY }) ; GameId.CARDS -> listOf("Game options" to { (game as? CardsGame)?.openActions(); screen=Screen.PLAY }) ; GameId.TABLETURF -> if (game?.over==true) emptyList() else listOf("Game options" to { (game as? TableturfGame)?.openActions(); screen=Screen.PLAY }, "Rotate card" to { game?.press(Action.B); screen=Screen.PLAY }, "Next card" to { game?.press(Action.X); screen=Screen.PLAY }, "Pass turn" to { game?.press(Action.Y); screen=Screen.PLAY }, "Special attack" to { game?.press(Action.R); screen=Screen.PLAY }) ; else -> emptyList() })
            Screen.RESULT -> result(p)
            Screen.SETTINGS -> settings(p)
            Screen.HELP -> help(p)
            Screen.SCORES -> scores(p)
            Screen.ONLINE -> onlineView.render(p,w,h)
        }
        // The toast is drawn over any screen except PLAY.
        if (toastTime > 0f && screen != Screen.PLAY) { p.rect(w*.18f,h*.47f,w*.64f,40f,menuPanel); menuText(p, toast, w/2, h*.47f+25f, 10f) }
    }

    private fun home(p: Painter) {
        // PLINKO labels the start row Continue and has no local records row.
        menu(p, id.title, listOf((if (id==GameId.PLINKO) "Continue" else "Play") to { start() }) + (if(id==GameId.PLINKO)emptyList() else listOf("Local records" to { open(Screen.SCORES) })) + (onlineAction?.let{listOf("Online" to it)}.orEmpty()) + listOf("Settings" to { open(Screen.SETTINGS) }, "How to play" to { open(Screen.HELP) }), false)
    }
    /**
     * Draws the game under a dimming overlay with the pause choices on top.
     */
    private fun flappyPause(p: Painter) { play(p); flappyMenu(p,"PAUSED", listOf("Resume" to { resumePlay() }, "Records" to { open(Screen.SCORES) }, "Restart" to { start() }, "Settings" to { open(Screen.SETTINGS) }, "How to play" to { open(Screen.HELP) }, "Main menu" to { screen=Screen.HOME;menuPage=0 }), false, overGame=true) }

    /**
     * Lays the menu out in a 400x400 space centred in the viewport and pushed as a transform for
     * drawing; hit targets are converted back to screen space by hand. Example on 400x700: scale
     * 1, left 0, top 150.
     */
    private fun flappyMenu(
        p: Painter,
        title: String,
        options: List<Pair<String, () -> Unit>>,
        includeBack: Boolean,
        overGame: Boolean = false,
    ) {
        val scale = minOf(width, height) / 400f
        val left = (width - scale * 400f) / 2f
        val top = (height - 400f * scale) / 2f
        if (overGame) {
            p.rect(0f, 0f, width, height, -1727253445)
        } else {
            p.image("flappy-original-bg_day", 0f, 0f, width, height)
            p.imageRegion("flappy-original-land", 0f, height - scale * 28f, width, scale * 28f, 0f, 0f, 336f, 24f)
        }
        val capacity = if (screen == Screen.HOME) 5 else 4
        // Ceiling division: 6 options at 4 a page make 2 pages; menuPage is clamped in case the
        // list shrank.
        menuPageCount = maxOf(1, (options.size + capacity - 1) / capacity)
        menuPage = menuPage.coerceIn(0, menuPageCount - 1)
        p.push(left, top, scale)
        p.rect(73f, 86f, 258f, 249f, 1715680555)
        p.rect(69f, 81f, 258f, 249f, -11257785)
        p.rect(73f, 85f, 250f, 241f, -923218)
        p.rect(80f, 91f, 236f, 4f, -1847)
        if (title == id.title) {
            p.image("flappy-original-title", 111f, 29f, 178f, 48f)
        } else {
            p.rect(82f, 42f, 236f, 38f, -11257785)
            val font = minOf(22f, 221f / (title.length.coerceAtLeast(1) * 0.68f))
            menuText(p, title, 200f, 69f, font, -1847)
        }
        // HOME rows are spaced 46 apart from 99; other screens 54 apart from 102.
        options.drop(menuPage * capacity).take(capacity).forEachIndexed { index, (label, action) ->
            val y = if (screen == Screen.HOME) index * 46f + 99f else index * 54f + 102f
            val focused = selected == targets.size
            p.rect(92f, y + 4f, 216f, 42f, -6725053)
            p.rect(92f, y, 216f, 42f, if (focused) -469158 else -2128059)
            p.rect(96f, y + 4f, 208f, 34f, if (focused) -6010332 else -3578069)
            p.rect(96f, y + 4f, 208f, 3f, -742558)
            val icon = when (label) {
                "Resume", "Restart", "Play" -> "flappy-original-button_resume"
                "Records", "Local records" -> "flappy-original-button_score"
                "Main menu" -> "flappy-original-button_menu"
                else -> null
            }
            if (icon == "flappy-original-button_resume") {
                p.image(icon, 102f, y + 12f, 16f, 17f)
            }
            val font = minOf(17f, 190f / (label.length.coerceAtLeast(1) * 0.68f))
            menuText(p, label, 200f, y + 27f, font, -11257785)
            targets.add(HitTarget(left + 92f * scale, top + y * scale, scale * 216f, scale * 42f, label, action))
        }

        // Footer buttons are drawn in the 400x400 menu space; their hit targets are in screen space.
        fun footer(label: String, x: Float, w: Float, action: () -> Unit) {
            p.rect(x, 335f, w, 32f, -11257785)
            p.rect(x + 3f, 338f, w - 6f, 26f, -2392520)
            p.rect(x + 6f, 341f, w - 12f, 20f, -3578069)
            menuText(p, label, x + w / 2f, 356f, minOf(13f, (w - 12f) / (label.length.coerceAtLeast(1) * 0.68f)), -11257785)
            targets.add(HitTarget(left + x * scale, top + 335f * scale, w * scale, 32f * scale, label, action))
        }
        // With several pages the footer holds PREV and NEXT, which wrap, plus a middle BACK or, on
        // PAUSE, MENU to go home.
        if (menuPageCount > 1) {
            footer("PREV", 90f, 68f) {
                menuPage = (menuPage + menuPageCount - 1) % menuPageCount
                selected = 0
            }
            if (includeBack || screen == Screen.PAUSE) {
                footer(if (includeBack) "BACK" else "MENU", 166f, 68f) {
                    if (includeBack) {
                        back()
                    } else {
                        screen = Screen.HOME
                        menuPage = 0
                    }
                }
            }
            footer("NEXT", 242f, 68f) {
                menuPage = (menuPage + 1) % menuPageCount
                selected = 0
            }
        } else if (includeBack) {
            footer("BACK", 154f, 92f) { back() }
        }
        p.pop()
    }

    /**
     * Used for HOME and SETTINGS when no dedicated style applies: four rows a page in a centred
     * 400x400 space, with rows narrowed on a watch by PresentationLayout.
     */
    private fun showcaseMenu(
        p: Painter,
        title: String,
        options: List<Pair<String, () -> Unit>>,
        includeBack: Boolean,
    ) {
        val scale = minOf(width, height) / 400f
        val left = (width - scale * 400f) / 2f
        val top = (height - scale * 400f) / 2f
        val home = screen == Screen.HOME
        val capacity = 4
        menuPageCount = maxOf(1, (options.size + capacity - 1) / capacity)
        menuPage = menuPage.coerceIn(0, menuPageCount - 1)
        p.push(left, top, scale)
        val c = NativeMenuArt.colors(id)
        val titleSize = minOf(25f, 310f / (title.length.coerceAtLeast(1) * 0.65f))
        menuText(p, title, 200f, 57f, titleSize, c.ink)
        NativeMenuArt.showcase(p, id, 400f, 400f)
        val rowY = if (home) 158f else 163f
        val rowH = 36f
        val gap = 5f
        options.drop(menuPage * capacity).take(capacity).forEachIndexed { index, (label, action) ->
            val y = rowY + index * (rowH + gap)
            val w = if (wear) minOf(310f, PresentationLayout(400f, 400f, true).rowWidth(y, rowH)) else 310f
            val x = (400f - w) / 2f
            NativeMenuArt.row(
                p,
                id,
                label,
                x,
                y,
                w,
                rowH,
                selected == targets.size,
                index == 0 && home,
                menuPage * capacity + index,
            ) { text, x0, y0, size, color ->
                menuText(p, text, x0, y0, size, color)
            }
            targets.add(HitTarget(left + x * scale, top + y * scale, w * scale, rowH * scale, label, action))
        }
        val footerY = 337f
        val footerWidth = if (wear) PresentationLayout(400f, 400f, true).rowWidth(footerY, 33f) else 310f
        val count = (if (menuPageCount > 1) 2 else 0) + (if (includeBack) 1 else 0)
        if (count > 0) {
            val gapW = 4f
            // Footer buttons share the width minus 4-pixel gaps: 310 wide with three buttons gives
            // (310 - 8) / 3 ≈ 100.7 each.
            val w = (footerWidth - (count - 1) * gapW) / count
            var x = (400f - footerWidth) / 2f

            // Each footer button advances x so the next one follows it on the same row.
            fun foot(label: String, visible: String, action: () -> Unit) {
                val focused = selected == targets.size
                p.rect(x, footerY, w, 33f, if (focused) c.accent else c.edge, 4f)
                p.rect(x + 2f, footerY + 2f, w - 4f, 29f, c.panel, 3f)
                menuText(p, visible, x + w / 2f, footerY + 21f, minOf(12f, (w - 6f) / (visible.length * 0.68f)), c.ink)
                targets.add(HitTarget(left + x * scale, top + footerY * scale, w * scale, 33f * scale, label, action))
                x += w + gapW
            }
            if (menuPageCount > 1) {
                foot("Previous", "PREV") {
                    menuPage = (menuPage + menuPageCount - 1) % menuPageCount
                    selected = 0
                }
            }
            if (includeBack) {
                foot("Back", "BACK") { back() }
            }
            if (menuPageCount > 1) {
                // The hit target's label carries the page counter while the button itself shows
                // NEXT.
                foot("Next ${menuPage + 1}/$menuPageCount", "NEXT") {
                    menuPage = (menuPage + 1) % menuPageCount
                    selected = 0
                }
            }
        }
        p.pop()
    }

    /**
     * Picks a renderer by game style in priority order; the generic layout covers every screen but
     * HOME and SETTINGS, which go to showcaseMenu. Each renderer recomputes menuPageCount and
     * clamps menuPage.
     */
    private fun menu(
        p: Painter,
        title: String,
        options: List<Pair<String, () -> Unit>>,
        includeBack: Boolean = false,
    ) {
        if (RecoveredRaidersMenu.applies(id)) {
            raidersMenu(p, title, options, includeBack)
            return
        }
        if (OriginalMapleMenu.applies(id)) {
            mapleMenu(p, title, options, includeBack)
            return
        }
        if (ClassicPortMenu.applies(id)) {
            classicMenu(p, title, options, includeBack)
            return
        }
        if (id == GameId.BEATZ2) {
            beatz2Menu(p, title, options, includeBack)
            return
        }
        if (id == GameId.FLAPPY) {
            flappyMenu(p, title, options, includeBack)
            return
        }
        if (screen != Screen.HOME && screen != Screen.SETTINGS) {
            val layout = PresentationLayout(width, height, wear)
            // In this layout Back becomes an ordinary paged row rather than a footer button.
            val back: List<Pair<String, () -> Unit>> = if (includeBack) listOf("Back" to { back() }) else emptyList()
            val choices = options + back
            menuPageCount = maxOf(1, (choices.size + layout.capacity - 1) / layout.capacity)
            menuPage = menuPage.coerceIn(0, menuPageCount - 1)
            // The title shrinks to fit 62% of the width on a watch or 88% elsewhere, capped at 25.
            val titleSize = minOf(25f, width * (if (wear) 0.62f else 0.88f) / (maxOf(1, title.length) * 0.69f))
            NativeMenuArt.heading(p, id, title, width, layout.headerY, titleSize) { label, x, y, size, color ->
                menuText(p, label, x, y, size, color)
            }
            choices.drop(menuPage * layout.capacity).take(layout.capacity).forEachIndexed { index, (label, action) ->
                val y = layout.listTop + index * (layout.rowHeight + layout.rowGap)
                val w = layout.rowWidth(y, layout.rowHeight)
                // Rows squeezed too narrow by the screen shape are skipped.
                if (w > 12f) {
                    val x = (width - w) / 2f
                    NativeMenuArt.row(
                        p,
                        id,
                        label,
                        x,
                        y,
                        w,
                        layout.rowHeight,
                        selected == targets.size,
                        false,
                        index + menuPage * layout.capacity,
                    ) { text, x0, y0, size, color ->
                        menuText(p, text, x0, y0, size, color)
                    }
                    targets.add(HitTarget(x, y, w, layout.rowHeight, label, action))
                }
            }
            if (menuPageCount > 1) {
                val y = layout.footerY
                // The footer splits the width available at its height into two halves with an
                // 8-pixel gap; when the halves would be 12 or narrower, the footer and its targets
                // are left out.
                val available = layout.rowWidth(y, 38f)
                val w = (available - 8f) / 2f
                if (w > 12f) {
                    val previousX = (width - available) / 2f
                    NativeMenuArt.row(p, id, "PREV", previousX, y, w, 38f, selected == targets.size, false, -1) { text, x0, y0, size, color ->
                        menuText(p, text, x0, y0, size, color)
                    }
                    targets.add(HitTarget(previousX, y, w, 38f, "Previous") {
                        menuPage = (menuPage + menuPageCount - 1) % menuPageCount
                        selected = 0
                    })
                    val nextX = width / 2f + 4f
                    val next = "Next ${menuPage + 1}/$menuPageCount"
                    NativeMenuArt.row(p, id, "NEXT", nextX, y, w, 38f, selected == targets.size, false, -1) { text, x0, y0, size, color ->
                        menuText(p, text, x0, y0, size, color)
                    }
                    targets.add(HitTarget(nextX, y, w, 38f, next) {
                        menuPage = (menuPage + 1) % menuPageCount
                        selected = 0
                    })
                    menuText(
                        p,
                        "${menuPage + 1}/$menuPageCount",
                        width / 2f,
                        minOf(height - 13f, y + 57f),
                        12f,
                        NativeMenuArt.colors(id).ink,
                    )
                }
            }
            return
        }
        showcaseMenu(p, title, options, includeBack)
    }

    /**
     * On the raiders pause the game is drawn behind the panel, and nothing else is drawn and no
     * targets are added while the decision hides the panel.
     */
    private fun raidersMenu(p: Painter, title: String, options: List<Pair<String,()->Unit>>, includeBack: Boolean) {
        if (raidersPause) {
            play(p, false)
            if (!raidersPauseDecision.panelVisible) return
        }
        val visibleRows = if (roundDisplay) 3 else 4
        menuPageCount = maxOf(1, (options.size + visibleRows - 1) / visibleRows)
        menuPage = menuPage.coerceIn(0, menuPageCount - 1)
        val hasFooter = includeBack || menuPageCount > 1
        val g = RecoveredRaidersMenu.layout(width, height, roundDisplay, wear, hasFooter)
        RecoveredRaidersMenu.frame(p, g, title)
        options.drop(menuPage * visibleRows).take(visibleRows).forEachIndexed { index, (label, action) ->
            val targetIndex = targets.size
            val absoluteIndex = menuPage * visibleRows + index
            // While paused, the second and third rows are always shown as Retry and Quit.
            val rowLabel = if (!raidersPause) label else when(absoluteIndex){1->"Retry";2->"Quit";else->label}
            // On the pause, the highlight follows the decision's cursor rather than selected.
            val selectedRow = if (raidersPause) raidersPauseDecision.cursorVisible(absoluteIndex) else selected == targetIndex
            RecoveredRaidersMenu.row(p, g, rowLabel, index, selectedRow)
            // Targets check the lock when tapped: while locked, only a pointer activation on rows
            // 0 to 2 that the decision accepts runs, and an idle pause moves selected to the
            // tapped row first.
            targets += HitTarget(g.x + g.scale*5f, g.rowY(index), g.width - g.scale*10f, g.row, label) { if (!raidersPauseLocked || menuPointerActivation && absoluteIndex < 3 && raidersPauseDecision.acceptsPointer) { if (raidersPause && !raidersPauseDecision.busy) selected = targetIndex; action() } }
        }
        val footers = mutableListOf<Pair<String, () -> Unit>>()
        // Paging during the pause refocuses the decision on the new absolute row.
        if (menuPageCount > 1) footers += "Previous" to { menuPage = (menuPage + menuPageCount - 1) % menuPageCount; selected = 0; if (raidersPause) raidersPauseDecision.focus(raidersPauseFocus) }
        if (includeBack) footers += "Back" to { back() }
        if (menuPageCount > 1) footers += "Next ${menuPage + 1}/$menuPageCount" to { menuPage = (menuPage + 1) % menuPageCount; selected = 0; if (raidersPause) raidersPauseDecision.focus(raidersPauseFocus) }
        if (footers.isNotEmpty()) {
            val width = (g.width - g.scale * 30f) / footers.size
            footers.forEachIndexed { index, (label, action) ->
                val x = g.x + g.scale * 15f + index * width
                RecoveredRaidersMenu.footer(p, g, if (label == "Previous") "PREV" else label.uppercase(), x, width, selected == targets.size)
                targets += HitTarget(x, g.footerY, width, g.footer, label) { if (!raidersPauseLocked) action() }
            }
        }
    }

    /**
     * HOME and PAUSE use a grid of six; other screens show three or four rows.
     */
    private fun mapleMenu(p: Painter, title: String, options: List<Pair<String,()->Unit>>, includeBack: Boolean) {
        val useHomeGrid = screen == Screen.HOME || screen == Screen.PAUSE
        val visibleRows = if (useHomeGrid) 6 else if (roundDisplay) 3 else 4
        menuPageCount = maxOf(1, (options.size + visibleRows - 1) / visibleRows)
        menuPage = menuPage.coerceIn(0, menuPageCount - 1)
        val hasFooter = includeBack || menuPageCount > 1
        val g = OriginalMapleMenu.layout(width, height, roundDisplay, wear, useHomeGrid, hasFooter)
        OriginalMapleMenu.frame(p, id, g, title, useHomeGrid)
        options.drop(menuPage * visibleRows).take(visibleRows).forEachIndexed { index, (label, action) ->
            val r = OriginalMapleMenu.rowRect(g, index)
            OriginalMapleMenu.button(p, id, label, r[0], r[1], r[2], r[3], selected == targets.size)
            targets += HitTarget(r[0], r[1], r[2], r[3], label, action)
        }

        val footers = mutableListOf<Pair<String, () -> Unit>>()
        if (menuPageCount > 1) footers += "Previous" to { menuPage = (menuPage + menuPageCount - 1) % menuPageCount; selected = 0 }
        if (includeBack) footers += "Back" to { back() }
        if (menuPageCount > 1) footers += "Next ${menuPage + 1}/$menuPageCount" to { menuPage = (menuPage + 1) % menuPageCount; selected = 0 }
        if (footers.isNotEmpty()) {
            val gap = g.scale * 6f
            val width = (g.rowW - gap * (footers.size - 1)) / footers.size
            footers.forEachIndexed { index, (label, action) ->
                val x = g.rowX + index * (width + gap)
                // Footer buttons are 4 scaled pixels shorter than the footer band.
                OriginalMapleMenu.button(p, id, if (label == "Previous") "Prev" else label, x, g.footerY, width, g.footerH - g.scale * 4f, selected == targets.size)
                targets += HitTarget(x, g.footerY, width, g.footerH - g.scale * 4f, label, action)
            }
        }
    }

    private fun classicMenu(p: Painter, title: String, options: List<Pair<String,()->Unit>>, includeBack: Boolean) {
        val visibleRows = if (roundDisplay) 3 else 4
        menuPageCount = maxOf(1, (options.size + visibleRows - 1) / visibleRows)
        menuPage = menuPage.coerceIn(0, menuPageCount - 1)
        val hasFooter = includeBack || menuPageCount > 1
        val g = ClassicPortMenu.layout(width, height, roundDisplay, wear, hasFooter)
        // Classic menus other than BEATZ draw a game behind them: the live game when coming from
        // play or paused, otherwise a backdrop game built once with seed 0 and cached.
        if (id == GameId.BEATZ) ClassicPortMenu.musicBackdrop(p, width, height, g, settings.rhythmTrack) else ((if (previous == Screen.PLAY || screen == Screen.PAUSE) game else null) ?: menuBackdrop ?: createGame(id, settings.snapshot(), 0).also { menuBackdrop = it }).renderGameplay(p, width, height)
        ClassicPortMenu.frame(p, id, g, title, width)
        options.drop(menuPage * visibleRows).take(visibleRows).forEachIndexed { index, (label, action) ->
            ClassicPortMenu.row(p, id, g, label, index, selected == targets.size)
            targets += HitTarget(g.x, g.rowY(index), g.width, g.row, label, action)
        }
        val footers = mutableListOf<Pair<String,()->Unit>>(); if(menuPageCount>1)footers+="Previous" to {menuPage=(menuPage+menuPageCount-1)%menuPageCount; selected=0}; if(includeBack)footers+="Back" to {back()}; if(menuPageCount>1)footers+="Next ${menuPage+1}/$menuPageCount" to {menuPage=(menuPage+1)%menuPageCount; selected=0}
        // Footers split the menu width evenly; the Next button shows the page counter.
        if(footers.isNotEmpty()){ val w=g.width/footers.size; footers.forEachIndexed{i,(label,action)->ClassicPortMenu.footer(p,id,g,if(label=="Previous")"PREV" else if(label=="Back")"BACK"else"NEXT ${menuPage+1}/$menuPageCount",g.x+i*w,w,selected==targets.size);targets+=HitTarget(g.x+i*w,g.footerY,w,g.footer,label,action)}}
    }

    private fun beatz2Menu(p: Painter, title: String, options: List<Pair<String,()->Unit>>, includeBack: Boolean) {
        val grid = screen == Screen.HOME || screen == Screen.PAUSE
        // Grid screens show six rows, or four on a round display; list screens show four or three.
        val visibleRows = if (grid) if (roundDisplay) 4 else 6 else if (roundDisplay) 3 else 4
        menuPageCount = maxOf(1, (options.size + visibleRows - 1) / visibleRows)
        menuPage = menuPage.coerceIn(0, menuPageCount - 1)
        val hasFooter = includeBack || menuPageCount > 1
        val g = Beatz2Menu.layout(width, height, roundDisplay, wear, grid, screen == Screen.HOME, hasFooter)
        Beatz2Menu.frame(p, g, title, screen == Screen.HOME, width, height)
        options.drop(menuPage * visibleRows).take(visibleRows).forEachIndexed { index, (label, action) ->
            Beatz2Menu.row(p, g, label, index, selected == targets.size)
            val r = g.rect(index)
            targets += HitTarget(r[0], r[1], r[2], r[3], label, action)
        }
        val footers = mutableListOf<Pair<String, () -> Unit>>()
        if (menuPageCount > 1) footers += "Previous" to { menuPage = (menuPage + menuPageCount - 1) % menuPageCount; selected = 0 }
        if (includeBack) footers += "Back" to { back() }
        if (menuPageCount > 1) footers += "Next ${menuPage + 1}/$menuPageCount" to { menuPage = (menuPage + 1) % menuPageCount; selected = 0 }
        if (footers.isNotEmpty()) {
            val layout = PresentationLayout(width, height, roundDisplay)
            // Footer width is capped by both the menu width and the usable row width at the
            // footer's height on a round display.
            val total = minOf(g.w, layout.rowWidth(g.footerY, g.footerH))
            val w = total / footers.size
            footers.forEachIndexed { index, (label, action) ->
                val x = (width - total) / 2f + index * w
                Beatz2Menu.footer(
                    p,
                    g,
                    if (label == "Previous") "PREV" else label.uppercase(),
                    x,
                    w,
                    selected == targets.size,
                )
                targets += HitTarget(x, g.footerY, w, g.footerH, label, action)
            }
        }
    }

    private fun settings(p: Painter) {
        // Each settings row cycles its value and queues cue 1; some rows also push the new value
        // into the live game.
        menu(p, when(id){GameId.PLINKO->"OPTIONS";GameId.FLAPPY->"Settings";GameId.LANDING->"SHIP SYSTEMS";GameId.BEATZ,GameId.BEATZ2->"SOUND CHECK";GameId.OMOK->"BOARD RULES";GameId.RACER->"PIT GARAGE";GameId.TABLETURF->"TABLE SETUP";GameId.HOPPING->"HOP SETUP";GameId.BALL->"ARENA SETUP";GameId.JUMP->"JUMP GEAR";GameId.JUGGLING->"COURT SETUP";GameId.MINING->"DRILL CONSOLE";GameId.CARDS->"MATCH SETUP"}, settings.rows(id).map { (i,label)->label to {
            // Cycling row 3 while tilt ends up on requests recalibration; rows 13 and 15 push
            // rendering choices into FlappyGame and the rhythm sessions.
            settings.cycle(i); if(i==3&&settings.tilt)calibrateRequested=true; if(i==13)(game as? FlappyGame)?.setReferenceRendering(settings.flappyReferenceRendering); if (i == 15) { (game as? BeatzSession)?.setSourcePresentation(settings.sourcePresentation); (game as? Beatz2Session)?.sourcePresentation = settings.sourcePresentation }
            feedback = 1
        } }, true)
    }

    // -------------------------------------------------------------------------
    // Screens
    // -------------------------------------------------------------------------

    private fun scores(p: Painter) {
        // Coming from play or results, records show the game's current mode key; otherwise the
        // settings mode key.
        val saveId = if (previous == Screen.PLAY || previous == Screen.RESULT) when (val current = game) {
            is CardsGame -> current.modeKey; is MiningGame -> current.modeKey; is HoppingGame -> current.modeKey; is JugglingGame -> current.modeKey; is BeatzSession -> current.recordsMode; is Beatz2Session -> current.recordsMode; is TableturfGame -> current.modeKey; else -> settings.modeKey(id)
        } else settings.modeKey(id)
        val title = when (id) {
            GameId.BEATZ -> {
                // The stored track number is zero-based, so "track4" shows as TRACK 5; without a
                // match the settings track is used.
                val track = (Regex("track(\\d+)").find(saveId)?.groupValues?.get(1)?.toIntOrNull() ?: settings.rhythmTrack) + 1
                // The mode number in the save id picks the difficulty label
                val mode = when (Regex("mode(\\d+)").find(saveId)?.groupValues?.get(1)) {
                    "2" -> "EXTREME"
                    "3" -> "MIXED"
                    else -> "NORMAL"
                }
                "TRACK $track · $mode"
            }
            // beatz2Mode + 1 indexes the labels, so mode -1 shows LISTEN.
            GameId.BEATZ2 -> "SONG ${settings.beatz2Track + 1} · ${listOf("LISTEN", "NORMAL", "EXTREME")[settings.beatz2Mode + 1]} · RATING"
            GameId.TABLETURF -> {
                // Stage and opponent are found by id fragments in the save key, with fixed names
                // when none match.
                val stage = OriginalTableturfBoards.stages.firstOrNull { saveId.contains("-${it.id}-") }?.name ?: "Main Street"
                val opponent = OriginalTableturfOpponents.all.firstOrNull { saveId.contains("-${it.id}-lv") }?.name ?: "Baby Jelly"
                "$stage · $opponent"
            }
            GameId.FLAPPY -> "ANDROID 1.3"
            GameId.RACER -> "ORIGINAL CAMPAIGN"
            GameId.PLINKO -> "ORIGINAL RUN · BEST SCORE"
            GameId.JUMP -> "25-STAGE CAMPAIGN"
            GameId.BALL -> "30-STAGE CAMPAIGN"
            // Size index 0, 1 or 2 maps to 12, 20 or 30 cards, preferring the live game's choice.
            GameId.CARDS -> "${if (settings.ai) "CPU" else "LOCAL"} · ${listOf(12, 20, 30)[(game as? CardsGame)?.selectedSize ?: settings.cardSize]} CARDS"
            GameId.OMOK -> "${if (settings.ai) "CPU" else "LOCAL"} · ${if (settings.strictOmok) "DOUBLE-THREE" else "FREESTYLE"}"
            else -> "${listOf("RELAXED", "NORMAL", "HARD")[settings.difficulty]} · ${if (settings.ai) "CPU" else "LOCAL"}"
        }
        val local = leaderboards.entries(id.id, saveId)
        if (id == GameId.FLAPPY) {
            // Record rows do nothing when tapped; only the player row opens the editor.
            val rows = if (local.isEmpty()) listOf("NO RECORDS YET" to {}) else
                local.mapIndexed { i, entry -> "${i + 1}. ${ArcadeInitials.normalize(entry.initials)}  ${entry.score}" to {} }
            menu(p, "LOCAL RECORDS", listOf("PLAYER $playerInitials" to { editInitials() }) + rows + listOfNotNull(onlineAction?.let { "ONLINE RECORDS" to it }), true)
            return
        }
        val rows = if (local.isEmpty()) listOf("No records yet" to {}) else
            local.mapIndexed { i, entry -> "${i + 1}.  ${entry.initials}   Score: ${entry.score}" to {} }
        menu(p, "Local records", listOf(title to {}, "Player: $playerInitials" to { editInitials() }) + rows + listOfNotNull(onlineAction?.let { "Online records" to it }), true)
    }

    /**
     * Maps a touch to one of three letter cells centred on the screen. Example at width 400: cell
     * is 72, the cells start at 92, and x 170 gives (170 - 92) / 72 = 1.08, slot 1.
     */
    private fun selectInitialAt(x: Float, y: Float) {
        val cell = minOf(72f, width * 0.19f); val top = height * 0.28f
        if (y !in top..(height * 0.61f) || x !in (width / 2f - cell * 1.5f)..(width / 2f + cell * 1.5f)) return
        initialsEditor?.select(((x - (width / 2f - cell * 1.5f)) / cell).toInt())
    }

    /**
     * Draws three letter cells with + and - buttons above and below; each button selects its slot
     * before cycling. Cancel and Save share a row at least 78% of the way down.
     */
    private fun renderInitials(p: Painter) {
        val editor = initialsEditor ?: return
        if (id == GameId.FLAPPY) menuText(p, "YOUR NAME", width / 2f, height * 0.19f, if (wear) 21f else 26f)
        else NativeMenuArt.heading(p, id, "YOUR NAME", width, height * 0.19f, if (wear) 21f else 26f) { text, tx, ty, size, color -> menuText(p, text, tx, ty, size, color) }
        val cell = minOf(72f, width * 0.19f); val cellHeight = minOf(66f, height * 0.17f); val top = height * 0.39f
        for (i in 0..2) {
            val x = width / 2f + (i - 1.5f) * cell
            p.rect(x + 3f, top, cell - 6f, cellHeight, if (i == editor.slot) NativeMenuArt.colors(id).accent else NativeMenuArt.colors(id).edge)
            p.rect(x + 6f, top + 3f, cell - 12f, cellHeight - 6f, if (id == GameId.FLAPPY) 0xFF543847.toInt() else NativeMenuArt.colors(id).panel)
            menuText(p, editor.value[i].toString(), x + cell / 2f, top + cellHeight * 0.74f, cellHeight * 0.62f, if (id == GameId.FLAPPY) 0xFF543847.toInt() else menuInk)
            targets.add(HitTarget(x, top, cell, cellHeight, "Letter ${i + 1}") { editor.select(i) })
            button(p, "+", x + 3f, top - 52f, cell - 6f, 48f) { editor.select(i); editor.cycle(1) }
            button(p, "-", x + 3f, top + cellHeight + 4f, cell - 6f, 48f) { editor.select(i); editor.cycle(-1) }
        }
        // The hint sits 68 below the cells or at 68% of the height, whichever is lower.
        val hint = maxOf(top + cellHeight + 68f, height * 0.68f)
        menuText(p, "SWIPE OR UP / DOWN", width / 2f, hint, minOf(12f, width * 0.035f))
        val layout = PresentationLayout(width, height, wear); val choiceY = maxOf(height * 0.78f, hint + 20f)
        val rowWidth = layout.rowWidth(choiceY, 48f); val choiceWidth = (rowWidth - 8f) / 2f
        button(p, "Cancel", (width - rowWidth) / 2f, choiceY, choiceWidth, 48f) { finishInitials(false) }
        button(p, "Save", width / 2f + 4f, choiceY, choiceWidth, 48f, primary = true) { finishInitials(true) }
    }

    // -------------------------------------------------------------------------
    // Help screen
    // -------------------------------------------------------------------------

    private fun help(p: Painter) {
        // The when has no else, so it must name every GameId.
        val specific = when (id) {
            GameId.CARDS -> listOf("Tap a card to turn it over.")
            GameId.OMOK -> listOf("Tap to aim; tap again to place.", "Watch: drag to move board cursor.", "Pause > Zoom changes board view.")
            GameId.TABLETURF -> listOf("Tap card, aim, then tap to place.", "Pause: rotate, pass, special, cards.")
            GameId.MINING -> listOf("Drag or tilt to steer at normal speed.", "Hold still briefly to drill faster.", "Or hold a second finger to accelerate.", "Release or start dragging to slow down.")
            GameId.PLINKO -> listOf("Balls drop automatically.", "Tap upgrades, or open the store.", "Buy x10 buys ten levels at once.", "Progress saves automatically.")
            GameId.JUMP -> listOf("Hold to charge. Release to jump.", "Drag left/right to steer.", "Tilt remains optional in Settings.")
            GameId.BALL -> listOf("Hold to jump. Tap again to spike.", "Drag left/right or tilt to aim.")
            GameId.HOPPING -> listOf("Touch to jump. Drag to steer.")
            GameId.FLAPPY -> listOf("Tap anywhere to flap immediately.")
            GameId.RACER -> listOf("Hold to accelerate. Drag to steer.", "Second finger holds drift.", "Release second finger to boost.")
            GameId.JUGGLING -> listOf("Drag each half to move its paddle.", "Two fingers move both independently.", "Each finger keeps its starting side.")
            GameId.BEATZ -> listOf("White dots: left. Yellow: right.", "Paired symbols: both sides.")
            GameId.BEATZ2 -> listOf("Green circles: either upper half.", "Pink diamonds: either lower half.", "Two dots: both sides together.", "Linked colors: strike both rows.")
            GameId.LANDING -> listOf("Hold either half for its booster.", "Hold both halves to fire both.")
        }
        val common = listOf("Arrows / stick: move. Space: action.", "J: secondary. Q / E: shoulders.", "Escape / system Back: pause.", "Menus: swipe, wheel or Previous/Next.")
        // Wrap width in characters: 29 on a watch, 38 elsewhere.
        val width = if (wear) 29 else 38
        // Lines are the game's first instruction, its specific lines, then the shared controls;
        // each wrapped line becomes a menu row that does nothing when tapped.
        val instructions = listOf(id.instructions.first()).plus(specific).plus(common)
            .flatMap { wrap(it, width) }
        menu(p, "How to play", instructions.map { it to {} }, true)
    }

    /**
     * Sizes the square playfield used by click and inPlayfield: 400x700 gives size 400 at left 0,
     * top 150. The CRT frame is used only when filter is true and the setting is on; the raiders
     * pause passes false.
     */
    private fun play(p: Painter, filter: Boolean = true) {
        gameSize = min(width, height)
        gameLeft = (width - gameSize) / 2f
        gameTop = (height - gameSize) / 2f
        val active = game ?: return
        (active as? RaidersResponsiveGame)?.let {
            it.roundPresentation = roundDisplay
            it.compactPresentation = wear
        }
        val frame = if (filter && settings.raidersCrt) {
            RaidersCrt.frame(id, width, height, roundDisplay, wear)
        } else null
        // The CRT filter draws the gameplay itself when it handles the frame
        if (frame != null && p.raidersCrt(width, height, frame) { active.renderGameplay(it, width, height) }) return
        // Without the filter, or when the painter does not draw it, the game draws directly.
        active.renderGameplay(p, width, height)
    }

    /**
     * LANDING titles add a rank for the score. Continue appears only past checkpoint 1 and resumes
     * the campaign in place, returning to PLAY and clearing recorded so the continued run is saved
     * again.
     */
    private fun result(p: Painter) {
        val campaign = game as? CampaignGame
        val rank = if (game is LandingGame) " · ${RecoveredRaidersRank.rank(id, game?.score ?: 0)}" else ""
        val title = "Score ${game?.score ?: 0}$rank"
        val options =
            listOf("Play again" to { start() }, "Local records" to { open(Screen.SCORES) }) +
            listOfNotNull(onlineAction?.let { "Online records" to it }) +
            (if (campaign != null && campaign.checkpoint > 1) listOf("Continue ${campaign.checkpoint}" to {
                runRecorder?.continueCheckpoint()
                campaign.continueFromCheckpoint()
                runStartingStage = campaign.stage
                screen = Screen.PLAY
                recorded = false
                resetInput()
            }) else emptyList()) +
            listOf("Main menu" to {
                screen = Screen.HOME
                menuPage = 0
            })
        menu(p, title, options)
    }

    /**
     * Greedy word wrap: a word that would push the line past limit starts a new line. Example with
     * limit 10: "Tap to aim; tap again to place." gives "Tap to", "aim; tap", "again to",
     * "place.".
     */
    private fun wrap(s: String, limit: Int): List<String> {
        val lines = ArrayList<String>()
        var line = ""
        for (w in s.split(' ')) {
            if (line.length + w.length + 1 > limit) { lines.add(line); line = "" }
            line = if (line.isEmpty()) w else "$line $w"
        }
        if (line.isNotEmpty()) lines.add(line)
        return lines
    }

    /**
     * Touch state for one pointer: start point, pressed action, steering and menu roles, drag
     * flag, last step point for the watch OMOK cursor drag, mining hold timer, and juggling side
     * (-1 when the finger drives no paddle).
     */
    private data class Contact(
        val x: Float, val y: Float, var action: Action?, val steering: Boolean,
        val menu: Boolean, var moved: Boolean = false,
        var lastX: Float = x, var lastY: Float = y,
        val miningHold: Boolean = false,
        var heldFor: Float = 0f,
        val jugglingSide: Int? = null
    )
}
