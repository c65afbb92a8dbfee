package com.dalmefen.retrogames

import kotlin.math.abs

class ArcadeShell(
    private val id: GameId,
    private val wear: Boolean,
    private val settings: Settings,
    private val onlineView: OnlineView,
) {
    private val input = Input()
    private lateinit var screen: Screen
    private var game: Game? = null
    private var selected = 0
    private val targets = mutableListOf<HitTarget>()
    private var initialsEditor: ArcadeInitials? = null
    private var heldRepeat = 0f
    private var menuPointerActivation = false
    private var runRecorder: OnlineRunRecorder? = null
    private var roundDisplay = false
    private var width = 0f
    private var height = 0f
    private var gameLeft = 0f
    private var gameTop = 0f
    private var gameSize = 0f
    private val raidersPauseDecision = RecoveredRaidersPauseDecision()
    private val raidersMenuRepeat = RecoveredRaidersMenuRepeat()
    private val sources = mutableMapOf<Action, MutableSet<String>>()

    fun press(action: Action, source: String = "default") {
        // During the raiders pause, B, BACK and START always go back, and this is checked before
        // the pause lock below, so the pause can still be left while locked.
        if (initialsEditor == null && raidersPause && action in setOf(Action.B, Action.BACK, Action.START)) {
            back(); return
        }
        if (initialsEditor == null && raidersPause && action == Action.A) {
            // While the pause decision is busy, A acts on the controller focus row instead of the
            // current pause focus.
            val row = if (raidersPauseDecision.busy) raidersPauseDecision.controllerFocusRow
                else raidersPauseFocus
            // Only rows 0 to 2 are pause choices. A on any other row falls through to the normal
            // handling. A on a valid row is swallowed when the decision doesn't accept controller
            // input.
            if (row in 0..2) {
                if (raidersPauseDecision.acceptsController) {
                    originalRaidersPauseChoice(row, true)
                }
                return
            }
        }
        if (raidersPauseLocked || raidersResultLocked) return
        val editor = initialsEditor
        // While initials are being entered, every action goes to the editor and nothing reaches
        // the game or the menus.
        if (editor != null) {
            when (action) {
                Action.UP -> editor.cycle(1)
                Action.DOWN -> editor.cycle(-1)
                Action.LEFT -> editor.move(-1)
                Action.RIGHT -> editor.move(1)
                // A confirms on the last slot (slot 2) and otherwise advances one slot.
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
        // In the Tableturf edit phase START goes to the game. This must come before the generic
        // BACK/START check, which would otherwise leave play.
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
        // Drum presses are tried before the held set, so a handled drum hit is never recorded as
        // held.
        if (
            screen == Screen.PLAY && game is Beatz2Session &&
            pressDrum(action, source)
        ) {
            return
        }
        if (handlesRaidersMenuDirections && RecoveredRaidersMenuRepeat.bit(action) != 0) {
            prepareRaidersNavigation()
            // The same action can be held by several sources at once. Only the first holder
            // triggers the press below, and release waits for the last one.
            sources.getOrPut(action) { linkedSetOf() }.add(source)
            if (input.held.add(action)) {
                raidersMenuRepeat.acknowledge(action)
                raidersMenuDirection(action)
            }
            return
        }
        if (screen == Screen.PLAY) {
            sources.getOrPut(action) { linkedSetOf() }.add(source)
            if (input.held.add(action)) {
                runRecorder?.press(action)
                game?.press(action)
                // Reset on every fresh hold, not on repeated presses from another source.
                heldRepeat = -0.16f
            }
            return
        }
        if (
            (!OriginalMapleMenu.applies(id) && id != GameId.BEATZ2) ||
            screen !in setOf(Screen.HOME, Screen.PAUSE) ||
            action !in setOf(Action.UP, Action.DOWN, Action.LEFT, Action.RIGHT)
        ) {
            when (action) {
                // Adding the size keeps the index non-negative, and the coerced divisor avoids
                // division by zero. With no targets, (0 - 1 + 0) % 1 gives 0.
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
        // A target only counts as ahead when it is more than 1 unit further along the pressed
        // direction.
        val strict = choices.filter { sign * (axis(targets[it]) - axis(current)) > 1f }
        val candidates = if (strict.isEmpty()) choices else strict
        selected = candidates.minByOrNull {
            val target = targets[it]
            // With nothing ahead, absolute positions are compared, so focus wraps to the far end.
            // For example, DOWN from the bottom row picks the topmost target.
            val primary = if (strict.isEmpty()) axis(target) else axis(target) - axis(current)
            sign * primary + 3f * abs(cross(target) - cross(current))
        } ?: selected
    }

    fun release(action: Action, source: String = "default") {
        // Drum releases are routed first, mirroring pressDrum in press.
        if (game is Beatz2Session && releaseDrum(action, source)) return
        val owners = sources[action] ?: return
        // An unknown source is ignored. The action stays held while any other source still holds
        // it.
        if (!owners.remove(source) || owners.isNotEmpty()) return
        sources.remove(action)
        if (input.held.remove(action) && screen == Screen.PLAY) {
            runRecorder?.release(action)
            game?.release(action)
        }
    }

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
        // Both edges are inclusive. The square game area maps to 360 by 360 game units.
        if (screen == Screen.PLAY && x in gameLeft..(gameLeft + gameSize) && y in gameTop..(gameTop + gameSize)) {
            // For example, with gameSize 720, a tap 360 pixels right of gameLeft gives gx = 180.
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
                    menuPointerActivation = true
                    // The flag is cleared in finally, so an action that throws can't leave later
                    // activations marked as pointer-driven.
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

    private fun moveJugglingPaddle(side: Int, x: Float) {
        if (screen != Screen.PLAY || width <= 0f || side !in 0..1) return
        val layout = RaidersLayout(width, height, roundDisplay, wear)
        // Each side clamps to its own non-overlapping range in world x.
        val lower = if (side == 0) 19.6875f else 189.14062f
        val upper = if (side == 0) 154.6875f else 350.85938f
        val worldX = layout.worldX(x).coerceIn(lower, upper)
        (game as? JugglingGame)?.movePaddle(side, worldX)
    }

    fun dragGame(x: Float, y: Float) {
        if (screen != Screen.PLAY || arcadeMenuTouch || y !in 0f..height) return
        (game as? JugglingGame)?.tapViewport(x, y, width, height)
    }

    fun touchAction(x: Float, y: Float): Action? {
        if (screen != Screen.PLAY || x !in 0f..width || y !in 0f..height) return null
        if (arcadeMenuTouch) return null
        // Flappy treats the whole screen as A unless it is in menu touch.
        if (id == GameId.FLAPPY) return if ((game as? FlappyGame)?.usesMenuTouch == true) null else Action.A
        if (id == GameId.MINING && settings.touchMode == 2) return null
        if (id in setOf(GameId.OMOK, GameId.CARDS, GameId.TABLETURF, GameId.JUGGLING, GameId.PLINKO)) return null
        if (id == GameId.LANDING) return if (x < width / 2f) Action.L else Action.R
        if ((game as? BeatzSession)?.usesMenuTouch == true) return null
        // The order matters because earlier per-game rules override this table.
        return when (id) {
            GameId.BEATZ2 ->
                if ((game as? Beatz2Session)?.usesMenuTouch == true) null
                else RhythmPresentation.touchAction2(x, y, width, height)
            GameId.BEATZ -> if (x < width / 2f) Action.A else Action.B
            else ->
                if (gestureControls) if (x < width / 2f) Action.B else Action.A
                else when {
                    // In quarters. With width 400, x below 100 gives LEFT, below 200 gives RIGHT,
                    // below 300 gives B, and anything else gives A.
                    x < width * .25f -> Action.LEFT
                    x < width * .5f -> Action.RIGHT
                    x < width * .75f -> Action.B
                    else -> Action.A
                }
        }
    }
    private val maple: Boolean get() = id == GameId.OMOK || id == GameId.CARDS
    private val menuInk get() = if (id == GameId.PLINKO) 0xFF293C31.toInt() else if (maple) 0xFF204D66.toInt() else 0xFFF6F2E9.toInt()
    private val menuPanel get() = if (maple) 0xFFFFE6B0.toInt() else if (id == GameId.PLINKO) 0xFFF4E6B8.toInt() else if (id == GameId.FLAPPY) 0xFFDED895.toInt() else if (id == GameId.RACER) 0xFF001230.toInt() else 0xFF302C63.toInt()

}
