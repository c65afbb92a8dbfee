/*
 * Runs a card-placement ink game against a computer opponent, from picking an opponent, stage and
 * deck through twelve turns to a result screen. The phase value decides what every input and draw
 * call means: press, tapViewport and renderGameplay each check, in turn, edit mode, round
 * presentation, game over and then phase. The board, special cells, charged cells and special
 * points are shared state. initializeBoard resets them, and play replaces them each turn from the
 * resolution result after it has scored every legal placement for the opponent. There are two
 * screen arrangements: a square 360-unit round layout driven by hit targets, and a wide layout
 * with the board and the hand side by side. Outcomes meant for the host are placed in request and
 * read once through consumeRequest.
 */
package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor flags choose which picker screen comes first. With neither flag, play opens at
 * REDRAW using the opponent, level and stage stored in settings.
 */
class TableturfGame @JvmOverloads constructor(
    settings: Settings,
    seed: Int,
    initialStage: Int = 0,
    showStagePicker: Boolean = false,
    showOpponentPicker: Boolean = false,
) : BaseGame(GameId.TABLETURF, settings, seed) {
    /**
     * Kept so that Back on the stage screen, whether by key, tap or round target, only returns to
     * the opponent picker when that picker was actually offered.
     */
    private val hasOpponentPicker = showOpponentPicker

    val deckLibrary: TableturfDeckLibrary = settings.tableturfDecks
    /**
     * The player's chosen cards in library order. deck is a shuffled copy, and it is reshuffled
     * from this list on Redraw or when a different deck is chosen.
     */
    private var playerCards: List<TurfCard> = deckLibrary.selectedCards
    var deck: List<TurfCard> = playerCards.shuffled(random)
        private set
    val hand: MutableList<TurfCard> = deck.take(4).toMutableList()
    /**
     * Deck index of the next card to draw, matching the four already dealt. chooseDeck resets it
     * to 4. Redraw leaves it alone because it reshuffles and deals four again.
     */
    private var next = 4
    /**
     * OPPONENT and STAGE are pickers. DECK selects a slot, EDIT hands input to deckEditor, REDRAW
     * offers a fresh opening hand, PLAY is the board, and ACTIONS overlays the resume, pass and
     * special menu.
     */
    enum class Phase { OPPONENT, STAGE, DECK, EDIT, REDRAW, PLAY, ACTIONS }

    /**
     * Values handed to the host from the result screen or the round-layout Home target. They are
     * cleared by consumeRequest.
     */
    enum class Request { RESTART, SCORES, HOME }

    /**
     * Positions are in whatever units were passed to layout(). roundBoardLayout fills only the
     * board fields and leaves the hand fields at zero.
     */
    data class Layout(
        val boardX: Float,
        val boardY: Float,
        val cell: Float,
        val handX: Float,
        val handY: Float,
        val handWidth: Float,
        val cardHeight: Float,
        val gap: Float,
    )

    var opponentIndex = settings.tableturfOpponent
        private set

    /**
     * Level is kept in 0..2. Key changes wrap modulo 3, taps are coerced into that range, and text
     * adds one for display.
     */
    var opponentLevel = settings.tableturfLevel
        private set
    /**
     * Built from opponent and level with the player's cards passed in. play reads aiDeck[round -
     * 1], so each list position is the card for that turn.
     */
    private var aiDeck = opponent.cards(opponentLevel, playerCards).shuffled(random)

    /**
     * The opponent picker takes precedence over the stage picker. Without either, the game goes
     * straight to the redraw offer.
     */
    var phase = when {
        showOpponentPicker -> Phase.OPPONENT
        showStagePicker -> Phase.STAGE
        else -> Phase.REDRAW
    }
        private set

    /**
     * Out-of-range stage requests are clamped rather than rejected, so 9 becomes 7 and -2 becomes
     * 0.
     */
    var stageIndex = initialStage.coerceIn(0, 7)
        private set
    /**
     * stage, opponent, width and height are recomputed from the indices on every access. Changing
     * stageIndex changes the board size at once, which is why every stage change is followed by
     * initializeBoard.
     */
    val stage: TableturfStage get() = OriginalTableturfBoards.stages[stageIndex]
    val opponent: TableturfOpponent get() = OriginalTableturfOpponents.all[opponentIndex]
    val width: Int get() = stage.width
    val height: Int get() = stage.height
    /**
     * Row-major cells, where index = y * width + x. renderBoard draws 1 as player ink, 2 as rival
     * ink, 3 as grey and 0 as empty, and it skips negative cells entirely.
     */
    var board: IntArray = stage.initialBoard()
        private set
    private var deckMessage = "Choose a deck or edit its cards"
    /**
     * Slot 0..15 on the deck screen, laid out as two columns of eight: the column is focus / 8 and
     * the row is focus % 8.
     */
    var deckFocus = deckLibrary.selectedSlot
        private set
    var deckEditor: TableturfDeckEditor? = null
        private set

    var roundPresentation = false
        set(value) {
            field = value
            deckEditor?.roundPresentation = value
        }

    private fun changeStage(delta: Int) {
        // Adding the list size before taking the remainder keeps the index non-negative when
        // stepping back. With n stages, 0 - 1 + n gives n - 1. The board is then rebuilt for the
        // new stage shape.
        stageIndex = (
            stageIndex + delta +
                OriginalTableturfBoards.stages.size
            ) % OriginalTableturfBoards.stages.size
        initializeBoard()
    }

    private fun changeOpponent(delta: Int) {
        // Wraps the same way as changeStage. It does not rebuild the AI deck or the board; that
        // waits for chooseOpponent.
        opponentIndex = (
            opponentIndex + delta +
                OriginalTableturfOpponents.all.size
            ) % OriginalTableturfOpponents.all.size
    }

    private fun chooseOpponent() {
        // If the picks still match the saved settings, the saved stage is kept. Otherwise the
        // stage comes from the opponent's map for this level, and check throws
        // IllegalStateException if no stage has that id.
        stageIndex = if (opponentIndex == settings.tableturfOpponent && opponentLevel == settings.tableturfLevel) {
            settings.tableturfStage
        } else {
            OriginalTableturfBoards.stages.indexOfFirst { it.id == opponent.maps[opponentLevel] }.also {
                check(it >= 0)
            }
        }
        // The AI deck is rebuilt here because both opponent and level may have changed. The board
        // is reset before moving on to the stage picker.
        aiDeck = opponent.cards(opponentLevel, playerCards).shuffled(random)
        initializeBoard()
        phase = Phase.STAGE
        menuFocus = 0
    }

    /**
     * The cursor starts in the player's start column, one row above the start cell and clamped to
     * row 0. For example, start index 75 on a 9-wide stage gives x = 3 and y = 8 - 1 = 7.
     */
    var cursorX = stage.playerStart % width
        private set

    var cursorY = (stage.playerStart / width - 1).coerceAtLeast(0)
        private set

    var rotation = 0
        private set

    var selected = 0
        private set

    var special = false
        private set

    var round = 1
        private set

    val playerCardNumbers: List<Int> get() = playerCards.map(TurfCard::number)
    val opponentCardNumbers: List<Int> get() = aiDeck.map(TurfCard::number)
    val musicTrack: TableturfMusicTrack get() = when {
        // When the game is over, win music plays only if the player has strictly more cells than
        // the rival, so a draw falls to the lose track.
        over -> if (board.count { it == 1 } > board.count { it == 2 }) OriginalTableturfMusic.win else OriginalTableturfMusic.lose
        phase == Phase.OPPONENT || phase == Phase.STAGE -> OriginalTableturfMusic.levelSelect
        phase == Phase.EDIT -> OriginalTableturfMusic.edit
        phase == Phase.DECK -> OriginalTableturfMusic.deckSelect
        phase == Phase.REDRAW -> OriginalTableturfMusic.deckSelect
        // This branch is reached only in PLAY, so it covers turns 10, 11 and 12.
        round >= 10 -> OriginalTableturfMusic.lastThree
        else -> OriginalTableturfMusic.battle
    }
    /**
     * Combines stage, deck key, opponent and 1-based level, so each combination keeps its own
     * records.
     */
    val modeKey: String get() = "tableturf-1.1.0-npcs-v4-${stage.id}-${TableturfDeckLibrary.keyFor(playerCardNumbers)}-${opponent.id}-lv${opponentLevel + 1}"
    val usesMenuTouch: Boolean get() = true

    /**
     * Indexed by player number, 1 for the player and 2 for the rival. Index 0 is never touched in
     * this class. Each turn resolution copies new values into this same array.
     */
    val specialPoints = IntArray(3)
    /**
     * Maps a board index to the owner of the special cell there. It is cleared and refilled after
     * every resolution, never reassigned.
     */
    private val specialCells = linkedMapOf<Int, Int>()
    /**
     * Indices of special cells that have been charged. They are drawn with a white dot, and
     * activatedSpecials counts them per owner.
     */
    private val charged = linkedSetOf<Int>()
    /**
     * Counts passed turns per player number: [1] counts the player's own passes, and [2] counts
     * turns where the rival found no legal move.
     */
    val passes = IntArray(3)
    /**
     * Round layout only: while true, PLAY shows the card chooser instead of the board, and key
     * presses cycle cards instead of moving the cursor.
     */
    private var roundHandOpen = false
    /**
     * Which opening-hand card the round redraw screen shows. Only its previous and next targets
     * change it.
     */
    private var openingCard = 0
    var menuFocus = 0
        private set
    var lastOpponentPlacement: TurfPlacement? = null
        private set
    var resultFocus = 0
        private set

    private var request: Request? = null

    fun consumeRequest(): Request? {
        // Read-and-clear, so each request is handled by the host exactly once.
        val pending = request
        request = null
        return pending
    }

    /**
     * Kotlin runs initializers in order, so this block sits below specialCells, charged and the
     * cursor fields that initializeBoard writes to.
     */
    init {
        initializeBoard()
    }

    /**
     * Resets board and special state for the current stage and marks the two start cells as
     * specials owned by 1 and 2. Round, passes, hand and deck are left as they are.
     */
    private fun initializeBoard() {
        board = stage.initialBoard()
        specialCells.clear()
        charged.clear()
        specialPoints.fill(0)
        specialCells[stage.playerStart] = 1
        specialCells[stage.opponentStart] = 2
        cursorX = stage.playerStart % width
        cursorY = (stage.playerStart / width - 1).coerceAtLeast(0)
        status = "${stage.name} · ${deckLibrary.name(deckLibrary.selectedSlot)} · ${opponent.name} Lv. ${opponentLevel + 1}"
    }

    /**
     * Returns 0 for a cell that holds no special.
     */
    fun specialOwner(index: Int) = specialCells[index] ?: 0

    fun isCharged(index: Int) = index in charged

    private fun inside(x: Int, y: Int) = x in 0 until width && y in 0 until height

    /**
     * Returns absolute coordinates for the rotated card with no bounds check, so every caller
     * filters with inside() or uses only legal placements.
     */
    private fun indices(card: TurfCard, x: Int, y: Int, rot: Int) = card.rotated(rot).map { (dx, dy) ->
        (x + dx) to (y + dy)
    }

    /**
     * Normalises the rotation before delegating, so negative values work: -1 gives (-1 % 4 + 4) %
     * 4 = 3. Legality is judged against the live board, specials and points.
     */
    fun legal(
        card: TurfCard, x: Int, y: Int, rot: Int, player: Int, attack: Boolean = false,
    ): Boolean = TableturfLegality.legal(
        width, height, board, specialCells, specialPoints,
        card, x, y, (rot % 4 + 4) % 4, player, attack,
    )

    fun openActions() {
        // Only a running turn can open the menu. Focus starts on Resume.
        if (phase == Phase.PLAY && !over) {
            phase = Phase.ACTIONS
            menuFocus = 0
        }
    }

    private fun chooseDeck() {
        // If selection fails, the phase stays on DECK with a message and error feedback.
        if (!deckLibrary.select(deckFocus)) {
            deckMessage = "Empty deck · choose Edit to build it"
            feedback = 3
            return
        }
        val chosen = deckLibrary.selectedCards
        // Cards are compared as sets of numbers, so the same cards in another order keep the
        // current deck and hand. Only a real change reshuffles, redeals four and resets the draw
        // index and selection.
        if (
            chosen.map(TurfCard::number).toSet() !=
            playerCards.map(TurfCard::number).toSet()
        ) {
            playerCards = chosen
            deck = playerCards.shuffled(random)
            hand.clear()
            hand += deck.take(4)
            next = 4
            selected = 0
            // Opponents that use the player's deck need their cards rebuilt from the new list.
            if (opponent.usesPlayerDeck) aiDeck = opponent.cards(opponentLevel, playerCards).shuffled(random)
        }
        phase = Phase.REDRAW
        menuFocus = 0
    }

    fun editDeck() {
        // The editor works on the focused slot, which need not be the selected deck.
        if (phase != Phase.DECK) return
        deckEditor = TableturfDeckEditor(deckFocus, deckLibrary).also {
            it.roundPresentation = roundPresentation
        }
        phase = Phase.EDIT
    }

    private fun finishEditor() {
        // A null result means the editor is still open, so the game stays in EDIT. This runs after
        // every press or tap that the editor receives.
        val result = deckEditor?.consumeResult() ?: return
        deckMessage = if (result == TableturfDeckEditor.Result.SAVED) {
            "Deck saved"
        } else {
            "Changes discarded"
        }
        deckEditor = null
        phase = Phase.DECK
    }
    private fun chooseMenu() {
        when (phase) {
            Phase.OPPONENT -> chooseOpponent()
            Phase.STAGE -> { phase = Phase.DECK; deckFocus = deckLibrary.selectedSlot; menuFocus = 0 }
            Phase.DECK -> chooseDeck()
            Phase.REDRAW -> {
                // Focus 1 is Redraw: it reshuffles the whole list and deals four. Focus 0 keeps
                // the current hand.
                if (menuFocus == 1) {
                    deck = playerCards.shuffled(random)
                    hand.clear()
                    hand += deck.take(4)
                }
                phase = Phase.PLAY
                status = "Turn 1 / 12"
            }
            Phase.ACTIONS -> when (menuFocus) {
                0 -> phase = Phase.PLAY
                // The phase must be PLAY before calling play, which returns immediately otherwise.
                1 -> { phase = Phase.PLAY; play(true) }
                // Toggles whether the next placement is a special attack and returns to the board.
                2 -> { special = !special; phase = Phase.PLAY }
            }
            else -> Unit
        }
    }

    private fun play(pass: Boolean = false) {
        // Passing skips the legality check, but the selected card is still spent and replaced
        // below. An illegal placement returns early and uses no turn.
        if (over || phase != Phase.PLAY) return
        val card = hand[selected]
        if (!pass && !legal(card, cursorX, cursorY, rotation, 1, special)) {
            status = "Place beside your ink on empty squares"
            feedback = 3
            return
        }

        // The rival's card for this turn is fixed by position in its shuffled deck.
        val enemy = aiDeck[round - 1]
        val choices = buildList {
            // Tries every rotation and cell, first as a normal placement and then, only if the
            // rival has enough points for the card's cost, as a special attack.
            for (attack in listOf(false, true)) {
                if (attack && specialPoints[2] < enemy.cost) continue
                for (enemyRotation in 0..3) for (y in 0 until height) {
                    for (x in 0 until width) {
                        if (legal(enemy, x, y, enemyRotation, 2, attack)) {
                            add(TurfPlacement(enemy, x, y, enemyRotation, attack))
                        }
                    }
                }
            }
        }.filterNot {
            // Special placements that would ink nothing are dropped so points are not spent for
            // nothing.
            it.special && gain(it) <= 0
        }
        // Favors ink gained, then moves further down the board and nearer the centre, less any special cost.
        fun value(move: TurfPlacement) = gain(move) * 100 +
            move.y * 3 -
            abs(move.x - width / 2) -
            if (move.special) move.card.cost * 15 else 0
        // When this level's aiLevels entry is 0, any legal move is picked at random. Otherwise the
        // best value wins. For example, gain 5 at y 6 and x 2 on a 9-wide board (centre 4) scores
        // 500 + 18 - 2 = 516. maxByOrNull keeps the first of equal scores, so the generation order
        // breaks ties.
        val aiMove = if (opponent.aiLevels[opponentLevel] == 0) {
            choices.randomOrNull(random)
        } else {
            choices.maxByOrNull(::value)
        }
        lastOpponentPlacement = aiMove
        // An empty choice list gives a null move, which resolution receives as the rival sitting
        // out. It is counted as a rival pass.
        if (pass) passes[1]++
        if (aiMove == null) passes[2]++
        val resolved = TableturfResolution.resolve(
            width,
            height,
            board,
            specialCells,
            charged,
            specialPoints,
            if (pass) null else TurfPlacement(card, cursorX, cursorY, rotation, special),
            aiMove,
        )
        // Both placements resolve together. The result is copied into the existing collections and
        // array because those are vals that other code reads.
        board = resolved.board
        specialCells.clear()
        specialCells += resolved.specialOwners
        charged.clear()
        charged += resolved.charged
        resolved.points.copyInto(specialPoints)
        // The player's score is the player's cell count, recomputed from the resolved board.
        score = board.count { it == 1 }
        round++

        feedback = 1
        special = false
        // The spent card is replaced while cards remain; after that the hand shrinks. With 15
        // cards, draws run through turn 11 (next goes from 4 to 15), and turn 12 removes the card
        // instead.
        if (next < deck.size) {
            hand[selected] = deck[next]
            next++
        } else {
            hand.removeAt(selected)
        }
        // Selection and rotation reset because the slot may now hold a different card or no longer
        // exist.
        selected = 0
        rotation = 0

        // After the twelfth turn round is 13 and the game ends. The rival's score is its cell
        // count, compared with the player's to pick the message.
        if (round > 12) {
            over = true
            val theirScore = board.count { it == 2 }
            status = when {
                score > theirScore -> "You win $score : $theirScore"
                score == theirScore -> "Draw $score : $theirScore"
                else -> "Rival wins $theirScore : $score"
            }
            feedback = 2
        } else {
            status = "Turn $round / 12 · Special ${specialPoints[1]}"
        }
    }

    /**
     * Scores a placement from the rival's side: an empty cell gains 1, a player cell gains 2 and
     * any other cell 0. Every cell is assumed to be on the board, which holds for legal
     * placements.
     */
    private fun gain(move: TurfPlacement) = indices(move.card, move.x, move.y, move.rotation).sumOf { (x, y) ->
        when (board[y * width + x]) { 0 -> 1; 1 -> 2; else -> 0 }
    }

    fun activatedSpecials(player: Int): Int {
        // Counts charged special cells owned by the given player; this is shown on the result
        // panel.
        return charged.count { specialCells[it] == player }
    }

    /**
     * Nothing is time-driven; all state changes come from press and tap.
     */
    override fun update(dt: Float, input: Input) = Unit

    override fun press(action: Action) {
        // Order matters here. The editor takes all input first, then the round card chooser, the
        // deck screen, the result screen, the pickers, the remaining menus, and finally board
        // play.
        if (phase == Phase.EDIT) {
            deckEditor?.press(action)
            finishEditor()
            return
        }
        // In the round card chooser, arrows cycle through the hand, A or BACK returns to the board
        // with that card, and Y passes.
        if (roundPresentation && phase == Phase.PLAY && roundHandOpen && !over) {
            when (action) {
                Action.LEFT, Action.UP -> selected = (
                    selected + hand.size - 1
                    ) % hand.size
                Action.RIGHT, Action.DOWN, Action.X -> selected = (selected + 1) % hand.size
                Action.A, Action.BACK -> roundHandOpen = false
                Action.B -> rotation = (rotation + 1) % 4
                Action.L -> { roundHandOpen = false; openActions() }
                Action.R -> special = !special
                Action.Y -> { roundHandOpen = false; play(true) }
                else -> Unit
            }
            return
        }
        if (phase == Phase.DECK) {
            // The round layout walks all sixteen slots in a single line. Adding 15 modulo 16 steps
            // back one, so 0 goes to 15.
            if (roundPresentation && action in listOf(
                    Action.LEFT,
                    Action.RIGHT,
                    Action.UP,
                    Action.DOWN,
                )
            ) {
                deckFocus = (
                    deckFocus +
                        if (action == Action.LEFT || action == Action.UP) 15 else 1
                    ) % 16
                return
            }
            when (action) {
                // Adding 8 modulo 16 moves to the same row in the other column, for example 3 to
                // 11 and 11 to 3.
                Action.LEFT, Action.RIGHT -> deckFocus = (deckFocus + 8) % 16
                // Moves up within the column and wraps. Focus 8 becomes 8 + (0 + 7) % 8 = 15.
                Action.UP -> deckFocus = deckFocus / 8 * 8 + (
                    deckFocus % 8 + 7
                    ) % 8
                Action.DOWN -> deckFocus = deckFocus / 8 * 8 + (deckFocus % 8 + 1) % 8
                Action.X -> editDeck()
                Action.A -> chooseDeck()
                Action.B -> phase = Phase.STAGE
                else -> Unit
            }
            return
        }
        if (over) {
            when (action) {
                // There are two result buttons, so any arrow toggles focus between 0 and 1.
                Action.LEFT, Action.UP, Action.RIGHT, Action.DOWN -> resultFocus = 1 - resultFocus
                Action.A -> request = if (resultFocus == 0) Request.RESTART else Request.SCORES
                Action.B -> request = Request.HOME
                else -> Unit
            }
            return
        }
        if (phase == Phase.OPPONENT) {
            when (action) {
                Action.LEFT -> changeOpponent(-1)
                Action.RIGHT -> changeOpponent(1)
                // Adding 2 modulo 3 steps the level back one, so level 0 goes to 2.
                Action.UP, Action.L -> opponentLevel = (opponentLevel + 2) % 3
                Action.DOWN, Action.R -> opponentLevel = (opponentLevel + 1) % 3
                Action.A -> chooseOpponent()
                else -> Unit
            }
            return
        }
        if (phase == Phase.STAGE) {
            when (action) {
                Action.LEFT, Action.UP -> changeStage(-1)
                Action.RIGHT, Action.DOWN -> changeStage(1)
                Action.A -> chooseMenu()
                Action.B -> if (hasOpponentPicker) phase = Phase.OPPONENT
                else -> Unit
            }
            return
        }
        // Only REDRAW (two entries) and ACTIONS (three entries) reach this point.
        if (phase != Phase.PLAY) {
            when (action) {
                // Adding the count minus one steps back with wrap. In REDRAW that is +1 modulo 2,
                // and in ACTIONS it is +2 modulo 3.
                Action.LEFT, Action.UP -> menuFocus = (
                    menuFocus + if (phase == Phase.REDRAW) 1 else 2
                    ) % if (phase == Phase.REDRAW) 2 else 3
                Action.RIGHT, Action.DOWN -> menuFocus = (menuFocus + 1) % if (phase == Phase.REDRAW) 2 else 3
                Action.A -> chooseMenu()
                Action.B -> when (phase) {
                    Phase.ACTIONS -> phase = Phase.PLAY
                    Phase.REDRAW -> phase = Phase.DECK
                    else -> Unit
                }
                else -> Unit
            }
            return
        }
        when (action) {
            // Cursor moves wrap around the board edges in both directions.
            Action.LEFT -> cursorX = (cursorX + width - 1) % width
            Action.RIGHT -> cursorX = (cursorX + 1) % width
            Action.UP -> cursorY = (cursorY + height - 1) % height
            Action.DOWN -> cursorY = (cursorY + 1) % height
            Action.X -> selected = (selected + 1) % hand.size
            Action.B -> rotation = (rotation + 1) % 4
            Action.A -> play()
            Action.L -> openActions()
            Action.R -> special = !special
            Action.Y -> play(true)
            else -> Unit
        }
    }

    fun layout(w: Float, h: Float): Layout {
        // The cell fits the full height and two-thirds of the width. Four cards with five gaps
        // fill the height. For example, a 640×360 view with a 10×20 stage gives cell 18, card
        // width 79.2, gap 9, a group 268.2 wide starting at x 185.9, and cards 78.75 tall.
        val cell = min(h / height, w * 0.66f / width)
        val cardWidth = min(w * 0.28f, h * 0.22f)
        val gap = min(w, h) * 0.025f
        val groupWidth = width * cell + gap + cardWidth
        val x = (w - groupWidth) / 2f
        val cardHeight = (h - gap * 5f) / 4f
        return Layout(x, (h - height * cell) / 2f, cell, x + width * cell + gap, gap, cardWidth, cardHeight, gap)
    }

    override fun tap(x: Float, y: Float) {
        // A plain tap is treated as landing on a 360×360 viewport.
        tapViewport(x, y, 360f, 360f)
    }

    fun tapViewport(x: Float, y: Float, w: Float, h: Float) {
        // Taps outside the viewport, or on a zero-sized one, are ignored.
        if (
            w <= 0f ||
            h <= 0f ||
            x < 0f ||
            y < 0f ||
            x >= w ||
            y >= h
        ) return
        if (roundPresentation) {
            val side = min(w, h)
            // Maps into the centred square scaled to 360 units. On an 800×400 view the square is
            // 400 wide starting at x 200, so x 500 maps to (500 - 200) × 0.9 = 270.
            val localX = (
                x -
                    (w - side) / 2f
                ) * 360f / side
            val localY = (
                y -
                    (h - side) / 2f
                ) * 360f / side
            if (phase == Phase.EDIT) {
                deckEditor?.tap(localX, localY)
                finishEditor()
                return
            }
            // Buttons win over the board. The first matching target runs and ends the tap.
            roundTargets().firstOrNull { it.contains(localX, localY) }?.let {
                it.action()
                return
            }
            if (!over && phase == Phase.PLAY && !roundHandOpen) {
                val geometry = roundBoardLayout()
                // floor makes taps left of or above the board negative, so inside() rejects them.
                val cellX = floor(
                    (localX - geometry.boardX) / geometry.cell,
                ).toInt()
                val cellY = floor(
                    (localY - geometry.boardY) / geometry.cell,
                ).toInt()
                if (inside(cellX, cellY)) {
                    // Placing takes two taps: the first moves the cursor, and a second on the same
                    // cell plays the card.
                    if (cursorX == cellX && cursorY == cellY) {
                        play()
                    } else {
                        cursorX = cellX
                        cursorY = cellY
                    }
                }
            }
            return
        }
        if (over) {
            val side = min(w, h)
            val localX = (
                x -
                    (w - side) / 2f
                ) * 360f / side
            val localY = (
                y -
                    (h - side) / 2f
                ) * 360f / side
            // Only the result buttons' row reacts. Focus is set by the side tapped, then confirmed
            // through the same path as the A key.
            if (localY !in 276f..319f) return
            when (localX) {
                in 64f..174f -> resultFocus = 0
                in 186f..296f -> resultFocus = 1
                else -> return
            }
            press(Action.A)
            return
        }
        if (phase != Phase.PLAY) {
            val side = min(w, h)
            val localX = (
                x -
                    (w - side) / 2f
                ) * 360f / side
            val localY = (
                y -
                    (h - side) / 2f
                ) * 360f / side
            if (phase == Phase.EDIT) {
                deckEditor?.tap(localX, localY)
                finishEditor()
                return
            }
            if (phase == Phase.DECK) {
                when {
                    // Columns are 96 units wide and rows 30 tall. A tap at (130, 100) gives column
                    // 1 and row 1, which is focus 9.
                    localY >= 55f && localY < 295f && localX >= 20f && localX < 212f ->
                        deckFocus = (((localX - 20f) / 96f))
                            .toInt() * 8 +
                            ((localY - 55f) / 30f).toInt()
                    localY in 319f..353f && localX in 22f..110f ->
                        phase = Phase.STAGE
                    localY in 319f..353f && localX in 126f..226f ->
                        editDeck()
                    localY in 319f..353f && localX in 242f..338f ->
                        chooseDeck()
                }
                return
            }
            if (phase == Phase.OPPONENT) {
                when {
                    localY in 118f..218f && localX in 20f..94f -> changeOpponent(-1)
                    localY in 118f..218f && localX in 266f..340f -> changeOpponent(1)
                    // Level buttons are 80 units wide from x 60. A tap at x 200 gives 1.75,
                    // truncated to level index 1.
                    localY in 224f..262f && localX in 60f..300f ->
                        opponentLevel = (
                            (localX - 60f) / 80f
                            ).toInt().coerceIn(0, 2)
                    localY in 272f..321f && localX in 70f..290f -> chooseOpponent()
                }
                return
            }
            if (phase == Phase.STAGE) {
                when {
                    localY in 118f..258f && localX in 20f..94f -> changeStage(-1)
                    localY in 118f..258f && localX in 266f..340f -> changeStage(1)
                    hasOpponentPicker && localY in 272f..321f &&
                        localX in 40f..124f -> phase = Phase.OPPONENT
                    // The Continue span depends on whether a Back button is drawn, matching the
                    // two layouts in renderMenu.
                    localY in 272f..321f &&
                        localX in (if (hasOpponentPicker) 136f else 70f)..(
                                if (hasOpponentPicker) {
                                    320f
                                } else {
                                    290f
                                }
                                ) -> chooseMenu()
                }
                return
            }
            if (phase == Phase.REDRAW) {
                // The two big buttons set focus and confirm at once. The lower Back button returns
                // to the deck screen.
                if (localY in 222f..276f) {
                    when (localX) {
                        in 36f..174f -> menuFocus = 0
                        in 186f..324f -> menuFocus = 1
                        else -> return
                    }
                    chooseMenu()
                    return
                }
                if (localY in 292f..330f && localX in 126f..234f) {
                    phase = Phase.DECK
                    return
                }
            }
            if (phase == Phase.ACTIONS && localX in 64f..296f && localY in 116f..275f) {
                // Rows are 54 units tall from y 116. A tap at y 200 gives row 1, Pass turn.
                menuFocus = ((localY - 116f) / 54f).toInt().coerceIn(0, 2)
                chooseMenu()
            }
            return
        }
        // The wide layout works in raw view coordinates, not the 360-unit square.
        val layout = layout(w, h)
        if (x >= layout.handX && x < layout.handX + layout.handWidth) {
            // Truncation rounds toward zero, so a tap just above the first card still gives index
            // 0. The range checks that follow reject such taps and taps in the gaps.
            val touchedIndex = (
                (y - layout.handY) /
                    (layout.cardHeight + layout.gap)
                ).toInt()
            if (
                touchedIndex in hand.indices &&
                y >= layout.handY + touchedIndex * (layout.cardHeight + layout.gap) &&
                y < layout.handY + touchedIndex * (layout.cardHeight + layout.gap) + layout.cardHeight
            ) {
                // Tapping the selected card rotates it. Picking another card resets rotation to 0.
                if (touchedIndex == selected) {
                    rotation = (rotation + 1) % 4
                } else {
                    selected = touchedIndex
                    rotation = 0
                }
            }
            return
        }
        val targetX = floor((x - layout.boardX) / layout.cell).toInt()
        val targetY = floor((y - layout.boardY) / layout.cell).toInt()
        if (!inside(targetX, targetY) || x < layout.boardX || y < layout.boardY) return
        if (cursorX == targetX && cursorY == targetY) play() else {
            cursorX = targetX
            cursorY = targetY
        }
    }

    override fun render(p: Painter) = renderGameplay(p, 360f, 360f)

    override fun renderGameplay(p: Painter, width: Float, height: Float) {
        // The background fills the whole view. The round and deck screens then draw in a centred
        // 360-unit square scaled by side / 360.
        p.rect(0f, 0f, width, height, 0xFF373064.toInt())
        if (roundPresentation) {
            val side = min(width, height)
            p.push((width - side) / 2f, (height - side) / 2f, side / 360f)
            renderRound(p)
            p.pop()
            return
        }
        if (phase == Phase.DECK || phase == Phase.EDIT) {
            val side = min(width, height)
            p.push((width - side) / 2f, (height - side) / 2f, side / 360f)
            if (phase == Phase.DECK) {
                OriginalTableturfDeckPresentation.selector(
                    p,
                    deckLibrary,
                    deckFocus,
                    deckMessage
                )
            } else {
                deckEditor?.let {
                    OriginalTableturfDeckPresentation.editor(p, it, deckLibrary)
                }
            }
            p.pop()
            return
        }
        if (over) {
            renderResult(p, width, height)
            return
        }
        val l = layout(width, height)
        renderBoard(p, l.boardX, l.boardY, l.cell)
        // Previews the selected card at the cursor, yellow when legal and pink when not. Cells
        // that fall off the board are skipped.
        if (!over && phase == Phase.PLAY) {
            val card = hand[selected]
            val ok = legal(card, cursorX, cursorY, rotation, 1, special)
            indices(card, cursorX, cursorY, rotation).forEach { (x, y) ->
                if (inside(x, y)) p.rect(
                    l.boardX + x * l.cell + 2f, l.boardY + y * l.cell + 2f,
                    l.cell - 3f, l.cell - 3f, if (ok) 0xBBFFFF18.toInt() else 0xBBFF709D.toInt(),
                )
            }
        }
        hand.forEachIndexed { i, card ->
            renderCard(
                p,
                card,
                l.handX,
                l.handY + i * (l.cardHeight + l.gap),
                l.handWidth,
                l.cardHeight,
                i == selected,
            )
        }
        if (phase == Phase.PLAY && !over) {
            val unit = min(width, height) / 360f
            // If at least 24 scaled units fit above the board, a single line goes there. Otherwise
            // the counters stack in the left margin. 13 - round counts the current turn, so turn 1
            // shows 12.
            if (l.boardY >= 24f * unit) {
                p.text(
                    "${13 - round} turns · ${specialPoints[1]} SP",
                    l.boardX + this.width * l.cell / 2f,
                    l.boardY / 2f + 5f * unit,
                    14f * unit,
                    Palette.white,
                    true,
                )
            } else {
                val x = l.boardX / 2f
                p.text(
                    "Turns",
                    x,
                    height * 0.40f,
                    10f * unit,
                    Palette.white,
                    true,
                )
                p.text(
                    "${13 - round}",
                    x,
                    height * 0.46f,
                    20f * unit,
                    Palette.white,
                    true,
                )
                p.text(
                    "SP",
                    x,
                    height * 0.55f,
                    10f * unit,
                    Palette.white,
                    true,
                )
                p.text(
                    "${specialPoints[1]}",
                    x,
                    height * 0.61f,
                    20f * unit,
                    if (special) {
                        0xFFFFFF18.toInt()
                    } else {
                        Palette.white
                    },
                    true,
                )
            }
        }
        // The remaining menus are drawn over the board in the centred 360-unit square.
        if (phase != Phase.PLAY) {
            val side = min(width, height)
            p.push((width - side) / 2f, (height - side) / 2f, side / 360f)
            renderMenu(p)
            p.pop()
        }
    }

    private fun roundBoardLayout(): Layout {
        // Fits the stage into a 224-unit square centred on (180, 160) of the 360-unit layout.
        val cell = min(224f / width, 224f / height)
        return Layout(
            180f - width * cell / 2f,
            160f - height * cell / 2f,
            cell,
            0f,
            0f,
            0f,
            0f,
            0f,
        )
    }

    /**
     * Rebuilt on each call and used both for tap hit-testing and for drawing buttons, so labels
     * and actions always reflect the current state.
     */
    internal fun roundTargets(): List<HitTarget> = with(TableturfRoundPresentation) {
        if (over) {
            targetPair(
                "Play again",
                "Records",
                { request = Request.RESTART },
                { request = Request.SCORES },
            ) + back("Home") { request = Request.HOME }
        } else when (phase) {
            // Each tap on the level button cycles the level, wrapping back to Level 1 after Level
            // 3.
            Phase.OPPONENT -> targetPair(
                "Level ${opponentLevel + 1}",
                "Continue",
                { opponentLevel = (opponentLevel + 1) % 3 },
                { chooseOpponent() },
            ) + listOf(
                previous { changeOpponent(-1) },
                next { changeOpponent(1) },
                back("Home") { request = Request.HOME },
            )
            Phase.STAGE -> targetPair(
                "Back",
                "Continue",
                { if (hasOpponentPicker) phase = Phase.OPPONENT else request = Request.HOME },
                { chooseMenu() },
            ) + listOf(
                previous { changeStage(-1) },
                next { changeStage(1) },
            )
            Phase.DECK -> targetPair("Use deck", "Edit", { chooseDeck() }, { editDeck() }) + listOf(
                previous { deckFocus = (deckFocus + 15) % 16 },
                next { deckFocus = (deckFocus + 1) % 16 },
                back { phase = Phase.STAGE },
            )
            // Both buttons set menuFocus before chooseMenu, which decides from that focus whether
            // to reshuffle.
            Phase.REDRAW -> targetPair(
                "Hold steady",
                "Redraw",
                { menuFocus = 0; chooseMenu() },
                { menuFocus = 1; chooseMenu() },
            ) + listOf(
                previous { openingCard = (openingCard + hand.size - 1) % hand.size },
                next { openingCard = (openingCard + 1) % hand.size },
                back { phase = Phase.DECK },
            )
            Phase.ACTIONS -> listOf(
                targetRow("Resume", 112f) { phase = Phase.PLAY },
                targetRow("Pass turn", 166f) { menuFocus = 1; chooseMenu() },
                targetRow(if (special) "Special: on" else "Special: off", 220f) { menuFocus = 2; chooseMenu() },
                back("Choose card") { phase = Phase.PLAY; roundHandOpen = true },
            )
            Phase.EDIT -> deckEditor?.roundTargets() ?: emptyList()
            // With the chooser open, previous and next change card and reset rotation. Without it,
            // only Hand and Actions buttons appear, so board taps reach the cell logic in
            // tapViewport.
            Phase.PLAY -> if (roundHandOpen) targetPair(
                "Use card",
                "Rotate ${rotation * 90}°",
                { roundHandOpen = false },
                { rotation = (rotation + 1) % 4 },
            ) + listOf(
                previous { selected = (selected + hand.size - 1) % hand.size; rotation = 0 },
                next { selected = (selected + 1) % hand.size; rotation = 0 },
                back("Actions") { roundHandOpen = false; openActions() },
            ) else listOf(
                target("Hand", 82f, 276f, 92f) { roundHandOpen = true },
                target("Actions", 186f, 276f, 92f) { openActions() },
            )
        }
    }

    /**
     * Two side-by-side buttons on the row at y 220, at x 74 and x 186.
     */
    private fun targetPair(
        first: String,
        second: String,
        firstAction: () -> Unit,
        secondAction: () -> Unit,
    ): List<HitTarget> = with(TableturfRoundPresentation) {
        listOf(
            target(first, 74f, 220f, action = firstAction),
            target(second, 186f, 220f, action = secondAction),
        )
    }

    /**
     * A full-width menu row at x 78, 204 units wide, at the given y.
     */
    private fun targetRow(
        label: String,
        y: Float,
        action: () -> Unit,
    ): HitTarget = TableturfRoundPresentation.target(
        label,
        78f,
        y,
        204f,
        action = action,
    )

    private fun renderRound(p: Painter) {
        with(TableturfRoundPresentation) {
            if (phase == Phase.EDIT) {
                deckEditor?.renderRound(p)
                return
            }
            if (over) {
                // The result screen compares the player's score with the rival's cell count, as
                // play does.
                val rival = board.count { it == 2 }
                background(
                    p,
                    when {
                        score > rival -> "VICTORY"
                        score == rival -> "DRAW"
                        else -> "DEFEAT"
                    },
                    "You $score · Rival $rival",
                )
                val cell = min(140f / width, 126f / height)
                renderBoard(
                    p,
                    180f - width * cell / 2f,
                    88f,
                    cell,
                )
            } else when (phase) {
                Phase.OPPONENT -> {
                    background(
                        p,
                        "Choose opponent",
                        opponent.name,
                    )
                    p.image(
                        OriginalTableturfBoards.stages.first {
                            it.id == opponent.maps[opponentLevel]
                        }.texture,
                        124f,
                        98f,
                        112f,
                        112f,
                    )
                }
                Phase.STAGE -> {
                    background(
                        p,
                        "Choose stage",
                        stage.name,
                    )
                    p.image(stage.texture, 124f, 98f, 112f, 112f)
                }
                Phase.DECK -> {
                    background(
                        p,
                        "Choose a deck",
                        deckLibrary.name(deckFocus),
                    )
                    val cards = deckLibrary.cards(deckFocus)
                    // Always draws fifteen pattern slots in a 5×3 grid. getOrNull passes null for
                    // positions past the end of the deck.
                    repeat(15) { i ->
                        OriginalTableturfDeckPresentation.pattern(
                            p,
                            OriginalTableturfData.byNumber[cards.getOrNull(i)],
                            111f + i % 5 * 28,
                            98f + i / 5 * 32,
                            25f,
                            29f,
                        )
                    }
                    p.text(
                        if (TableturfDeckLibrary.valid(cards)) {
                            "15 / 15 cards"
                        } else {
                            "Empty deck · Edit to build"
                        },
                        180f,
                        212f,
                        12f,
                        Palette.white,
                        true,
                    )
                }
                Phase.REDRAW -> {
                    background(
                        p,
                        "Opening hand",
                        "Card ${openingCard + 1} / ${hand.size}",
                    )
                    card(p, hand[openingCard])
                }
                Phase.ACTIONS -> background(
                    p,
                    "Turn actions",
                    "${13 - round} turns · ${specialPoints[1]} SP",
                )
                Phase.EDIT -> {}
                Phase.PLAY -> {
                    if (roundHandOpen) {
                        background(
                            p,
                            "Choose a card",
                            "Card ${selected + 1} / ${hand.size} · " +
                                "${specialPoints[1]} SP",
                        )
                        card(p, hand[selected])
                    } else {
                        p.rect(
                            0f,
                            0f,
                            360f,
                            360f,
                            0xFF373064.toInt(),
                        )
                        val l = roundBoardLayout()
                        renderBoard(
                            p,
                            l.boardX,
                            l.boardY,
                            l.cell,
                        )
                        val ok = legal(
                            hand[selected],
                            cursorX,
                            cursorY,
                            rotation,
                            1,
                            special,
                        )
                        indices(
                            hand[selected],
                            cursorX,
                            cursorY,
                            rotation,
                        ).forEach { (x, y) ->
                            if (inside(x, y)) p.rect(
                                l.boardX + x * l.cell + 1f,
                                l.boardY + y * l.cell + 1f,
                                max(l.cell - 2f, 1f),
                                max(l.cell - 2f, 1f),
                                if (ok) 0xBBFFFF18.toInt() else 0xBBFF709D.toInt(),
                            )
                        }
                        p.text(
                            "${13 - round} turns · ${specialPoints[1]} SP",
                            180f,
                            38f,
                            13f,
                            Palette.white,
                            true,
                        )
                    }
                }
            }
            // Highlights the result or menu focus where one exists. The pickers highlight their
            // second button, Continue, and every other screen highlights the first.
            buttons(
                p,
                roundTargets(),
                if (over) resultFocus else if (
                    phase == Phase.ACTIONS ||
                    phase == Phase.REDRAW
                ) menuFocus else if (
                    phase == Phase.OPPONENT ||
                    phase == Phase.STAGE
                ) 1 else 0,
            )
        }
    }

    private fun renderBoard(p: Painter, left: Float, top: Float, cell: Float) {
        // Each cell is a border rectangle with an inset fill. A special cell's fill is replaced by
        // its owner's colour, and charged specials get a white dot.
        board.indices.forEach { index ->
            if (board[index] < 0) return@forEach
            val x = left + index % width * cell
            val y = top + index / width * cell
            val ink = when (board[index]) {
                1 -> 0xFFFFFF18.toInt()
                2 -> 0xFF6756ED.toInt()
                3 -> 0xFF9B96A3.toInt()
                else -> 0xFF252430.toInt()
            }
            p.rect(x, y, cell, cell, 0xFF686471.toInt())
            p.rect(x + 1f, y + 1f, cell - 1f, cell - 1f, ink)
            if (index in specialCells) {
                val owner = specialOwner(index)
                p.rect(
                    x + 1f,
                    y + 1f,
                    cell - 1f,
                    cell - 1f,
                    if (owner == 1) {
                        0xFFFFB900.toInt()
                    } else {
                        0xFF00D9F4.toInt()
                    },
                )
                if (isCharged(index)) p.circle(
                    x + cell / 2f,
                    y + cell / 2f,
                    cell * 0.20f,
                    Palette.white,
                )
            }
        }
    }

    /**
     * Draws inside the centred 360-unit square: the heading, a scaled board on the right, one
     * stats panel per player on the left, and two focusable buttons.
     */
    private fun renderResult(p: Painter, w: Float, h: Float) {
        val side = min(w, h)
        p.push((w - side) / 2f, (h - side) / 2f, side / 360f)
        val theirScore = board.count { it == 2 }
        val won = score > theirScore
        p.text(
            when {
                won -> "VICTORY"
                score == theirScore -> "DRAW"
                else -> "DEFEAT"
            },
            180f,
            34f,
            24f,
            if (won) 0xFFFFFF18.toInt() else Palette.white,
            true,
        )
        // Fits the board into a 160×210 area (140 units wide once cell is taken) starting at x
        // 180, y 48, then centres it in that area.
        val cell = min(140f / width, 210f / height)
        renderBoard(
            p,
            180f + (160f - width * cell) / 2f,
            48f + (210f - height * cell) / 2f,
            cell,
        )
        for (player in 1..2) {
            val y = 50f + (player - 1) * 108f
            val ink = if (player == 1) 0xFFFFFF18.toInt() else 0xFF9284FF.toInt()
            p.rect(24f, y, 150f, 100f, 0xF0201C2C.toInt(), 6f)
            p.text(
                if (player == 1) "You" else opponent.name,
                48f,
                y + 21f,
                13f,
                Palette.white,
            )
            p.text(
                "${if (player == 1) score else theirScore}",
                150f,
                y + 52f,
                30f,
                ink,
                true,
            )
            p.text(
                "Special Points  ${activatedSpecials(player)}",
                48f,
                y + 74f,
                10f,
                Palette.white,
            )
            p.text(
                "Turns Passed   ${passes[player]}",
                48f,
                y + 91f,
                10f,
                Palette.white,
            )
        }
        menuButton(p, "Play again", 68f, 280f, 102f, resultFocus == 0)
        menuButton(p, "Records", 190f, 280f, 102f, resultFocus == 1)
        p.pop()
    }

    /**
     * Stacks the card parts top to bottom: title lines, art in a 512:720 ratio, an 8×8 pattern
     * grid at the bottom right, and a footer line showing cell count and cost.
     */
    private fun renderCard(
        p: Painter,
        c: TurfCard,
        x: Float,
        y: Float,
        w: Float,
        h: Float,
        selected: Boolean,
    ) {
        p.rect(
            x - 1f,
            y - 1f,
            w + 2f,
            h + 2f,
            if (selected) 0xFFFFFF18.toInt() else 0xFF8275AD.toInt(),
            3f,
        )
        p.rect(x, y, w, h, 0xFFAAA4BC.toInt(), 2f)
        val lines = c.name.split('\n')
        val titleSize = w / 9f
        val specialSize = w / 8f
        val titleHeight = lines.size * (titleSize + 1f) + 3f
        val specialHeight = 3f + specialSize
        val artareaH = max(h - titleHeight - specialHeight, 1f)
        // Art height is capped so the width derived from it (artH × 512 / 720) fits inside the
        // card with 4 units spare.
        val artH = min(artareaH, (w - 4f) * 720f / 512f)
        val artW = artH * 512f / 720f
        p.image(c.texture, x + (w - artW) / 2f, y + titleHeight + (artareaH - artH) / 2f, artW, artH)
        lines.forEachIndexed { i, line ->
            p.text(
                line,
                x + w / 2f,
                y + (i + 1) * (titleSize + 1f),
                titleSize,
                0xFF292438.toInt(),
                true,
            )
        }
        val drawnCell = min(w / 11f, artareaH / 8f)
        val gridX = x + w - 8f * drawnCell - 2f
        val gridY = y + h - 8f * drawnCell - specialHeight
        for (drawnY in 0 until 8) for (drawnX in 0 until 8) {
            // Grid positions past the end of sourceGrid are drawn as empty squares.
            val source = c.sourceGrid.getOrElse(drawnY * 8 + drawnX) { '.' }
            p.rect(
                gridX + drawnX * drawnCell,
                gridY + drawnY * drawnCell,
                drawnCell - 1f,
                drawnCell - 1f,
                when (source) {
                    '#' -> 0xFFFFFF18.toInt()
                    'S' -> 0xFFFFB900.toInt()
                    else -> 0x99252430.toInt()
                },
            )
        }
        p.text(
            "${c.cells.size} / ${c.cost} SP",
            x + w / 2f,
            y + h - 2f,
            specialSize,
            0xFF292438.toInt(),
            true,
        )
    }

    /**
     * Opponent and stage pickers get their own panels. Every other phase here shares a panel whose
     * height and entries depend on whether it is REDRAW.
     */
    private fun renderMenu(p: Painter) {
        if (phase == Phase.OPPONENT) {
            p.rect(16f, 38f, 328f, 290f, 0xF0272534.toInt(), 10f)
            p.text("Choose opponent", 180f, 68f, 21f, Palette.white, true)
            p.text(opponent.name, 180f, 99f, 21f, Palette.white, true)
            p.image(
                OriginalTableturfBoards.stages.first {
                    it.id == opponent.maps[opponentLevel]
                }.texture,
                127f,
                110f,
                106f,
                106f,
            )
            menuButton(p, "<", 30f, 148f, 48f, false)
            menuButton(p, ">", 282f, 148f, 48f, false)
            repeat(3) { level ->
                menuButton(
                    p,
                    "Lv. ${level + 1}",
                    64f + level * 80,
                    226f,
                    72f,
                    opponentLevel == level,
                )
            }
            menuButton(p, "Continue", 80f, 280f, 200f, true)
            return
        }
        if (phase == Phase.STAGE) {
            p.rect(16f, 38f, 328f, 290f, 0xF0272534.toInt(), 10f)
            p.text("Choose stage", 180f, 68f, 21f, Palette.white, true)
            p.text(stage.name, 180f, 98f, 18f, Palette.white, true)
            p.image(stage.texture, 100f, 108f, 160f, 160f)
            menuButton(p, "<", 30f, 172f, 48f, false)
            menuButton(p, ">", 282f, 172f, 48f, false)
            if (hasOpponentPicker) {
                menuButton(p, "Back", 40f, 280f, 80f, false)
                menuButton(p, "Continue", 136f, 280f, 184f, true)
            } else {
                menuButton(p, "Continue", 80f, 280f, 200f, true)
            }
            return
        }
        p.rect(24f, 76f, 312f, if (phase == Phase.REDRAW) 254f else 218f, 0xF0272534.toInt(), 10f)
        p.text(if (phase == Phase.REDRAW) "Redraw hand?" else "Game options", 180f, 113f, 21f, Palette.white, true)
        if (phase == Phase.REDRAW) {
            p.text("${stage.name} · ${deckLibrary.name(deckLibrary.selectedSlot)}", 180f, 153f, 11f, Palette.white, true)
            p.text("vs. ${opponent.name} · Lv. ${opponentLevel + 1}", 180f, 177f, 13f, Palette.white, true)
            menuButton(p, "Hold Steady", 40f, 232f, 130f, menuFocus == 0)
            menuButton(p, "Redraw!", 190f, 232f, 130f, menuFocus == 1)
            menuButton(p, "Back", 130f, 292f, 100f, false)
        } else {
            val options = listOf("Return to board", "Pass turn", if (special) "Special OFF" else "Special ON")
            options.forEachIndexed { i, text -> menuButton(p, text, 70f, 121f + i * 54, 220f, menuFocus == i) }
        }
    }

    private fun menuButton(p: Painter, text: String, x: Float, y: Float, w: Float, selected: Boolean) {
        // Buttons are 36 units tall. The label sits 24 units down, in dark text on the yellow
        // focus fill or white text otherwise.
        p.rect(x, y, w, 36f, if (selected) 0xFFFFFF18.toInt() else 0xFF7250C3.toInt(), 6f)
        p.text(text, x + w / 2f, y + 24f, 15f, if (selected) 0xFF292438.toInt() else Palette.white, true)
    }
}
