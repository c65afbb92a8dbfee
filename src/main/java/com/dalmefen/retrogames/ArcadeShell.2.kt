package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

class ArcadeShell(
    val id: GameId,
    val settings: Settings,
    private val storage: Storage,
    private val leaderboards: Leaderboards,
    private val wear: Boolean,
    private val miningSoundRandom: RecoveredRaidersSoundRandom? = null,
    private val now: () -> Long
) {
    private var accumulator = 0f
    private var calibrateRequested = false
    private var game: Game? = null
    private var gestureTime = 0.0
    private var initialsContact: Triple<Int, Float, Float>? = null
    private var initialsEditor: ArcadeInitials? = null
    private var initialsMoved = false
    private var menuPage = 0
    private var miningGameRandom: RecoveredMiningSpawn.RandomState? = null
    private var plinkoPointer: Int? = null
    private var recorded = false
    private var runRecorder: OnlineRunRecorder? = null
    var runSeed: Int = 0
        private set
    private var selected = 0
    private var toastTime = 0f
    private val onlineView = OnlineView(leaderboards, wear)
    private var runStartingStage = 1
    private val input = Input()
    private var screen = Screen.MENU
    private val targets = mutableListOf<HitTarget>()
    private var mode = "normal"
    private var width = 0f
    private var height = 0f
    private var toast: String? = null
    private var menuPageCount = 1
    private val raidersPauseDecision = RecoveredRaidersPauseDecision()
    private val raidersPauseActions = mutableMapOf<Int, () -> Unit>()
    private val contacts = mutableMapOf<Int, Contact>()
    private val gestures = TouchGestures()

    fun gestureDown(x: Float, y: Float): Boolean {
        val inside = screen == Screen.PLAY && x in 0f..width && y in 0f..height
        // Gestures take over only in touch mode 2 and never for mining; returning true tells the
        // caller the touch is consumed.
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
        // Clearing any earlier contact with this pointer id first releases an action it still
        // holds, so a reused id cannot leave a button stuck down.
        pointerCancel(pointer)
        if (raidersPause && !raidersPauseDecision.acceptsPointer) return
        if (screen == Screen.PLAY && RecoveredRaidersMenu.applies(id) && game?.over == true) {
            if (raidersResultMenuTouch) click(x, y)
            return
        }
        // Pause-menu buttons respond to the press even while the pause is locked, which blocks
        // every other touch below.
        if (raidersPause && targets.any {
                listOf("Resume", "Restart", "Main menu").contains(it.label) && it.contains(x, y)
            }
        ) {
            click(x, y)
            return
        }
        if (raidersPauseLocked) return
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
            val owner = if (contacts.values.any { it.jugglingSide == side }) -1 else side
            contacts[pointer] = Contact(x, y, null, false, false, jugglingSide = owner)
            moveJugglingPaddle(owner, x)
            return
        }
        val steering = screen == Screen.PLAY && simpleTouch && !arcadeMenuTouch && settings.touchMode == 2
        val mining = steering && id == GameId.MINING
        // Only the first primary touch that finds no steering contact owns steering; later touches
        // become buttons.
        val ownsSteering = steering && !secondary && contacts.values.none { it.steering }
        val action = when {
            mining && (secondary || !ownsSteering) -> Action.A
            mining -> null
            secondary && screen == Screen.PLAY -> Action.B
            // In the racer, a second steering-mode touch while one already holds A presses B.
            steering && id == GameId.RACER && contacts.values.any { it.action == Action.A } -> Action.B
            steering -> Action.A
            else -> touchAction(x, y)
        }
        contacts[pointer] = Contact(
            x, y, action, ownsSteering, screen != Screen.PLAY,
            miningHold = mining && ownsSteering
        )
        if (action != null) press(action, "pointer:$pointer")
    }

    fun pointerMove(pointer: Int, x: Float, y: Float) {
        if (initialsEditor != null) {
            val contact = initialsContact ?: return
            if (contact.first != pointer) return
            // Every 28 pixels of vertical drag cycles the current letter by one.
            val delta = ((contact.third - y) / 28f).toInt()
            if (delta != 0) {
                initialsEditor?.cycle(delta)
                // The anchor moves by whole steps only, so the remainder carries over: a 70 px
                // upward drag cycles by 2 and moves the anchor 56 px, leaving 14 px.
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
        // A mining hold counts as moved after 6 px; every other contact needs more than 12 px.
        if (hypot(x - contact.x, y - contact.y) > if (contact.miningHold) 6f else 12f) {
            contact.moved = true
        }
        if (contact.miningHold && contact.moved && contact.action != null) {
            release(Action.A, "pointer:$pointer")
            contact.action = null
        }
        if (contact.menu) return
        if (contact.steering) {
            // The offset from touch-down saturates at 64 px: 32 px right gives 0.5, and 100 px
            // left gives -1.
            input.touchX = ((x - contact.x) / 64f).coerceIn(-1f, 1f)
            return
        }
        val omok = game as? OmokGame
        if (wear && omok != null && omok.phase == OmokGame.Phase.PLAY && contact.action == null) {
            // On a watch, each 24 pixels of drag moves the cursor one cell.
            while (abs(x - contact.lastX) >= 24f) {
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
        if (contact.action == null) dragGame(x, y)
    }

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
        if (contact.jugglingSide != null) return
        contact.action?.let { release(it, "pointer:$pointer") }
        if (contact.steering) input.touchX = 0f
        if (contact.miningHold) return
        // A menu swipe of more than 35 px vertically turns the page; swiping up moves forward.
        if (contact.menu && abs(y - contact.y) > 35f) {
            scrollMenu(if (y < contact.y) 1 else -1)
            return
        }
        // Only a short, unmoved touch with no action counts as a tap: it must lift within 18 px of
        // where it started.
        if (contact.action == null && !contact.moved && hypot(x - contact.x, y - contact.y) < 18f) {
            click(x, y)
        }
    }

    fun pointerCancel(pointer: Int) {
        if (initialsEditor != null) {
            if (initialsContact?.first == pointer) initialsContact = null
            return
        }
        if (screen == Screen.ONLINE) {
            onlineView.pointerCancel(pointer)
            return
        }
        // Any pointer other than the one Plinko tracks, including every pointer when none is
        // tracked, is handled as an ordinary contact.
        if (plinkoPointer != pointer) {
            val contact = contacts.remove(pointer) ?: return
            contact.action?.let { release(it, "pointer:$pointer") }
            if (contact.steering) input.touchX = 0f
            return
        }
        plinkoPointer = null
        (game as? PlinkoGame)?.pointerCancel()
    }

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
        // The upper bound is at least 0, so a page count of 0 still gives a valid range;
        // coerceIn(0, -1) would throw.
        menuPage = (menuPage + direction).coerceIn(0, max(0, menuPageCount - 1))
        selected = 0
        if (raidersPause) raidersPauseDecision.focus(raidersPauseFocus)
    }

    fun isPlaying(): Boolean = screen == Screen.PLAY

    /**
     * Layouts assume a 400 px design width; menus off a watch also fit 700 px of height, and the
     * initials editor fits 360 px.
     */
    fun presentationScale(w: Float, h: Float): Float =
        if (initialsEditor != null) min(w / 400f, h / 360f)
        else if (!isPlaying() && !wear) min(w / 400f, h / 700f)
        else w / 400f

    val rhythmGame: BeatzGame?
        get() = (game as? BeatzSession)?.song ?: game as? BeatzGame

    val rhythmTime: Float?
        get() = rhythmGame?.songTime

    val rhythmBpm: Float?
        get() = rhythmGame?.bpm

    fun message(text: String) {
        toast = text
        toastTime = 3f
    }

    /**
     * The default seed keeps only the low 32 bits of the clock.
     */
    fun start(seed: Int = now().toInt()) {
        // Pause state, the old Plinko game, gestures and input are all cleared before the new game
        // replaces them, so nothing carries over between runs.
        raidersPauseActions.clear()
        raidersPauseDecision.reset()
        (game as? PlinkoGame)?.onBackground()
        runSeed = seed
        gestures.cancel()
        resetInput()
        game = when (id) {
            GameId.MINING -> {
                // The spawn random is created from the first run's seed and then reused, so later
                // restarts keep its sequence instead of reseeding it.
                val random = miningGameRandom
                    ?: RecoveredMiningSpawn.RandomState.fromSeed(seed).also { miningGameRandom = it }
                // A mining run requires a sound random; a null one throws IllegalStateException
                // here.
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
        // The top entry seeds the prior best; a negative score counts as 0, and so does an empty
        // board.
        val priorBest = leaderboards.entries(id.id, mode).firstOrNull()?.score?.coerceAtLeast(0) ?: 0
        when (val g = game) {
            is MiningGame -> g.priorBestScore = priorBest
            is HoppingGame -> g.priorBestScore = priorBest
            is JugglingGame -> g.priorBestScore = priorBest
            is LandingGame -> g.priorBestScore = priorBest
            else -> {}
        }
        (game as? FlappyGame)?.let { flappy ->
            flappy.bestScore = leaderboards.entries(id.id, mode).firstOrNull()?.score ?: 0
        }
        (game as? Beatz2Session)?.let { session ->
            session.bestRating = { song, difficulty ->
                leaderboards.entries(id.id, Beatz2Session.key(song, difficulty)).firstOrNull()?.score ?: 0
            }
        }
        (game as? TableturfGame)?.let { it.roundPresentation = wear }
        if (wear && game is OmokGame) {
            game?.press(Action.B)
        }
        calibrateRequested = true
    }
}
