/*
 * A two-player memory card game run as a phase state machine: size menu, ready room, timed
 * preview, play, then overlay menus for options, draw, forfeit and result. press and tap feed
 * either menu navigation through moveMenu and chooseMenu or cursor movement and flip; tapViewport
 * first maps screen taps into the 360-unit board space. update moves the preview clock, flip
 * animations, pair resolution, the ten-second turn countdown and the computer player, which picks
 * from a map of card values it has seen. render draws from the same shared state, and
 * consumeRequest hands a restart or scores request to the caller once.
 */
package com.dalmefen.retrogames

import kotlin.math.ceil

class CardsGame(settings: Settings, seed: Int): BaseGame(GameId.CARDS, settings, seed) {
    enum class Phase { SIZE, ROOM, PREVIEW, PLAY, ACTIONS, DRAW_CONFIRM, FORFEIT_CONFIRM, RESULT }
    enum class Request { RESTART, SCORES }

    /**
     * Index 0, 1 or 2 into the column and row lists below; columns, rows and the deal all read it.
     */
    var selectedSize = settings.cardSize
        private set
    /**
     * Dealt for the size current at construction; enterRoom deals again once a size is chosen.
     */
    var cards = OriginalMatchCardsDeck.deal(columns * rows, random)
        private set
    var matched = BooleanArray(cards.size)
        private set
    var turn = 0
        private set
    var cursor = 0
        private set
    /**
     * Indices face up in the current turn, at most two, since flip refuses cards while a pair is
     * resolving.
     */
    val visible = mutableListOf<Int>()
    /**
     * Pair counts per player, indexed by turn: 0 is the host, 1 the guest or computer.
     */
    val points = IntArray(2)
    var winner = 0
        private set
    var phase = Phase.SIZE
        private set
    var menuFocus = 0
        private set
    var guestReady = settings.ai
        private set
    var previewElapsed = 0f
        private set
    var remaining = 10f
        private set
    /**
     * Flip-up animation age per slot in seconds, -1 when idle; update caps it at 0.736.
     */
    private var revealAges = FloatArray(cards.size) { -1f }
    /**
     * Seconds since the second card of a pair turned, -1 while no pair is resolving, which is what
     * resolvingPair tests.
     */
    private var pairElapsed = -1f
    private var pairMatches = false
    private var lastMatch = emptyList<Int>()
    private var matchElapsed = -1f
    private var aiWait = 0.8f
    private var request: Request? = null
    /**
     * Slot to card value for the computer player, filled by every flip and by the preview and
     * cleared only in enterRoom; stale entries for matched slots are skipped because the AI only
     * searches free slots.
     */
    private val memory = mutableMapOf<Int, Int>()

    /**
     * For example size 1 gives 5 columns by 4 rows, 20 cards, matching the "20" label drawn in
     * renderSize.
     */
    val columns get() = listOf(4, 5, 6)[selectedSize]
    val rows get() = listOf(3, 4, 5)[selectedSize]
    val modeKey: String get() = "cards-original-v1-size$selectedSize-${if (settings.ai) "cpu" else "local"}-${settings.difficulty}"
    val previewDuration get() = OriginalCardsOpening.duration(cards.size)
    val resolvingPair get() = pairElapsed >= 0f
    val usesMenuTouch get() = phase != Phase.PLAY
    init {
        // Starting focus on the configured size makes the size menu open with that option
        // highlighted.
        menuFocus = selectedSize
        guestReady = settings.ai
        status = "Choose the number of cards"
    }

    /**
     * A missed pair shown for 1.104 s flips back down; a card younger than 0.736 s flips up;
     * otherwise the card lies flat, face up if visible or matched. Out-of-range slots get a flat
     * face-down frame.
     */
    fun cardFrame(i: Int) =
        if (i !in cards.indices) OriginalCardsPresentation.FlipFrame(false, 1f)
        else if (resolvingPair && !pairMatches && i in visible &&
            pairElapsed >= 1.1040001f) {
            OriginalCardsPresentation.flipFrame(pairElapsed - 1.1040001f, false)
        } else if (revealAges[i] in 0f..<0.736f)
            OriginalCardsPresentation.flipFrame(revealAges[i], true)
        else OriginalCardsPresentation.FlipFrame(i in visible || matched[i], 1f)

    /**
     * The match glow lasts 1.84 s after the pair is scored.
     */
    fun hasMatchEffect(i: Int) =
        i in lastMatch && matchElapsed in 0f..1.84f

    /**
     * Returns the pending request and clears it, so each request is delivered once.
     */
    fun consumeRequest(): Request? = request.also { request = null }

    private fun enterRoom() {
        // selectedSize must change before dealing because columns and rows read it for the card
        // count.
        selectedSize = menuFocus
        cards = OriginalMatchCardsDeck.deal(columns * rows, random)
        matched = BooleanArray(cards.size)
        visible.clear(); memory.clear(); points.fill(0); turn = 0; cursor = 0
        revealAges = FloatArray(cards.size) { -1f }; pairElapsed = -1f
        lastMatch = emptyList(); matchElapsed = -1f
        guestReady = settings.ai
        phase = Phase.ROOM
        // Against the computer the guest is already ready, so focus starts on the Start button.
        menuFocus = if (guestReady) 1 else 0
        feedback = 201
        status = "Visitor ready, then host starts"
    }
    private fun refresh() {
        val name = if (turn == 0) "Host" else if (settings.ai) "Computer" else "Guest"
        status = "$name's turn - ${points[0]} : ${points[1]}"
    }

    /**
     * The guards make flip a no-op outside play, after the game ends, on matched or already
     * visible cards, or during pair resolution. A match keeps the turn and scores; a miss passes
     * the turn at once, while update clears the two cards later.
     */
    private fun flip(i: Int) {
        if (phase != Phase.PLAY || over || i !in cards.indices || matched[i] || i in visible || resolvingPair) return
        visible += i; memory[i] = cards[i]; revealAges[i] = 0f
        feedback = 203
        if (visible.size == 2) {
            pairElapsed = 0f
            pairMatches = cards[visible[0]] == cards[visible[1]]
            remaining = 10f; aiWait = 0.6f
            if (pairMatches) {
                visible.forEach { matched[it] = true }
                points[turn]++; feedback = 204; lastMatch = visible.toList()
                matchElapsed = 0f; refresh()
                // The higher score wins: host 4 to 2 gives 1, 2 to 4 gives 2, 3 to 3 a draw.
                if (matched.all { it }) finish(if (points[0] > points[1]) 1 else if (points[1] > points[0]) 2 else 0)
            } else { turn = 1 - turn; feedback = 205; refresh() }
        }
    }

    /**
     * Used on timeout, so it hides any face-up cards at once instead of waiting for pair
     * resolution.
     */
    private fun nextTurn() {
        visible.clear(); revealAges = FloatArray(cards.size) { -1f }; pairElapsed = -1f
        turn = 1 - turn; remaining = 10f; aiWait = 0.6f; refresh()
    }

    private fun finish(result: Int) {
        winner = result; over = true; phase = Phase.RESULT; menuFocus = 0
        // A winning host with 7 pairs scores 7500; losing with 7 pairs gives 7000.
        score = points[0] * 1000 + if (result == 1) 500 else 0
        status = when (result) {
            1 -> "Host wins!"
            2 -> if (settings.ai) "Computer wins!" else "Guest wins!"
            else -> "Draw"
        }
        feedback = when (result) { 1 -> 207; 2 -> 208; else -> 209 }
    }

    fun openActions() {
        if (phase == Phase.PLAY) { phase = Phase.ACTIONS; menuFocus = 0 }
    }

    private fun moveMenu(delta: Int) {
        val last = when (phase) { Phase.SIZE, Phase.ACTIONS -> 2; else -> 1 }
        // SIZE and ACTIONS have three items, the others two; adding last + 1 keeps the sum
        // nonnegative, so focus 0 moving back in a two-item menu gives (0 - 1 + 2) % 2 = 1.
        menuFocus = (menuFocus + delta + last + 1) % (last + 1)
    }

    private fun chooseMenu() {
        when (phase) {
            Phase.SIZE -> enterRoom()
            Phase.ACTIONS -> when (menuFocus) {
                0 -> { phase = Phase.PLAY; refresh() }
                1 -> { phase = Phase.DRAW_CONFIRM; menuFocus = 0 }
                2 -> { phase = Phase.FORFEIT_CONFIRM; menuFocus = 0 }
                else -> Unit
            }
            Phase.ROOM -> when {
                menuFocus == 0 && !settings.ai -> {
                    // Only a local guest can toggle readiness; becoming ready moves focus to
                    // Start.
                    guestReady = !guestReady; feedback = 202; if (guestReady) menuFocus = 1
                }
                menuFocus == 1 && guestReady -> { phase = Phase.PREVIEW; previewElapsed = 0f; remaining = 10f; feedback = 201; status = "Watch the cards" }
            }
            Phase.DRAW_CONFIRM -> if (menuFocus == 1) finish(0) else { phase = Phase.PLAY; refresh() }
            // Locally the player whose turn it is gives up, so turn 0 yields 2 and turn 1 yields
            // 1; against the computer the result is always 2.
            Phase.FORFEIT_CONFIRM -> if (menuFocus == 1) finish(if (!settings.ai) 2 - turn else 2) else { phase = Phase.PLAY; refresh() }
            Phase.RESULT -> request = if (menuFocus == 0) Request.RESTART else Request.SCORES
            else -> Unit
        }
    }

    override fun press(action: Action) {
        if (phase == Phase.PREVIEW) return
        // Outside play, the arrows move menu focus, A selects, and B backs out of overlays to play
        // or from the room to the size menu.
        if (phase != Phase.PLAY) return when (action) {
            Action.LEFT, Action.UP -> moveMenu(-1)
            Action.RIGHT, Action.DOWN -> moveMenu(1)
            Action.A -> chooseMenu()
            Action.B -> when (phase) {
                Phase.ACTIONS, Phase.DRAW_CONFIRM, Phase.FORFEIT_CONFIRM -> { phase = Phase.PLAY; refresh() }
                Phase.ROOM -> { phase = Phase.SIZE; menuFocus = selectedSize }
                else -> Unit
            }
            else -> Unit
        }
        when (action) {
            // Wraps within the row: with 4 columns, cursor 4 moving left becomes 4 + (0 + 3) % 4 =
            // 7.
            Action.LEFT -> cursor = cursor / columns * columns + (cursor % columns + columns - 1) % columns
            // Wraps through the same column because the card count is a multiple of columns: 12
            // cards, 4 columns, cursor 1 goes to (1 + 12 - 4) % 12 = 9.
            Action.UP -> cursor = (cursor + cards.size - columns) % cards.size
            Action.RIGHT -> cursor = cursor / columns * columns + (cursor % columns + 1) % columns
            Action.DOWN -> cursor = (cursor + columns) % cards.size
            // Human flips are ignored while the computer holds the turn.
            Action.A -> if (!(settings.ai && turn != 0)) flip(cursor)
            Action.B, Action.X -> openActions()
            else -> Unit
        }
    }

    /** Maps a tap on a viewport of the given size to the centered 360x360 board. */
    fun tapViewport(x: Float, y: Float, width: Float, height: Float) {
        val size = minOf(width, height)
        if (size <= 0f) return
        // Width 720 and height 360 give size 360 and a 180 offset, so x 500 maps to 320.
        tap((x - (width - size) / 2f) * 360f / size, (y - (height - size) / 2f) * 360f / size)
    }

    override fun tap(x: Float, y: Float) {
        if (x < 0f || y < 0f || x >= 360f || y >= 360f) return
        when (phase) {
            Phase.SIZE -> when {
                y in 106f..211f && x in 46f..314f -> {
                    // Three 90-wide columns from x 46: x 150 gives (104 / 90) = 1, the 20-card
                    // option.
                    menuFocus = ((x - 46f) / 90f).toInt().coerceIn(0, 2)
                }
                x in 110f..250f && y in 263f..313f -> chooseMenu()
            }
            Phase.ACTIONS -> if (x in 90f..270f && y in 105f..278f) {
                // Rows 58 high from y 105: y 200 gives 1, the draw button, and it is chosen
                // immediately.
                menuFocus = ((y - 105f) / 58f).toInt().coerceIn(0, 2)
                chooseMenu()
            }
            Phase.ROOM -> if (y in 174f..223f) when {
                x in 58f..170f && !settings.ai -> { menuFocus = 0; chooseMenu() }
                x in 190f..302f -> { menuFocus = 1; chooseMenu() }
            }
            Phase.DRAW_CONFIRM, Phase.FORFEIT_CONFIRM, Phase.RESULT -> if (y in 231f..290f) when {
                x in 55f..173f -> { menuFocus = 0; chooseMenu() }
                x in 187f..305f -> { menuFocus = 1; chooseMenu() }
            }
            Phase.PLAY -> {
                // Slot rectangles come from the same geometry that renderBoard draws, so hits
                // match drawn cards.
                val i = OriginalCardsPresentation.geometry(columns, rows).indexOfFirst { it.contains(x, y) }
                if (i >= 0) {
                    cursor = i
                    if (!(settings.ai && turn != 0)) flip(i)
                }
            }
            Phase.PREVIEW -> Unit
        }
    }

    override fun update(dt: Float, input: Input) {
        val step = dt.coerceAtLeast(0f)
        if (phase == Phase.PREVIEW) {
            previewElapsed = (previewElapsed + step).coerceAtMost(previewDuration)
            // Card i counts as shown once the preview passes 0.736 + 0.2024 * i seconds, and the
            // computer remembers it.
            cards.indices.filter {
                previewElapsed >= it * 0.2024f + 0.736f
            }.forEach { memory[it] = cards[it] }  // cards already shown in the preview are remembered
            if (previewElapsed >= previewDuration) {
                phase = Phase.PLAY; remaining = 10f; refresh()
            }
            return
        }
        // Menus and overlays stop every clock; RESULT keeps animations running.
        if (phase != Phase.PLAY && phase != Phase.RESULT) return
        for (i in revealAges.indices) {
            if (revealAges[i] >= 0f) revealAges[i] = (revealAges[i] + step)
                .coerceAtMost(0.736f)
        }
        if (matchElapsed >= 0f) matchElapsed += step
        // A matched pair lets the turn clock run; a miss freezes it until 1.84 s, then counts only
        // the excess, so 1.80 to 1.85 with step 0.05 spends 0.01.
        val playStep = if (resolvingPair) {
            pairElapsed += step
            if (pairMatches) step else (pairElapsed -
                1.84f).coerceIn(0f, step)
        } else step
        // Matched cards leave visible after 0.736 s, missed ones after 1.84 s, when their
        // flip-back has ended.
        if (resolvingPair && pairElapsed >= if (pairMatches) {
                0.736f
            } else 1.84f) {
            visible.clear(); pairElapsed = -1f
        }
        if (over) return
        elapsed += step; remaining -= playStep
        // Running out of time passes the turn without scoring.
        if (remaining <= 0f) {
            feedback = 206; nextTurn(); return
        }
        if (resolvingPair) return
        if (settings.ai && turn == 1) {
            aiWait -= playStep
            if (aiWait <= 0f) {
                val free = cards.indices.filter { !matched[it] && it !in visible }
                // With one card up it looks for a remembered card of the same value; otherwise for
                // any remembered value seen on two free slots.
                val known = if (visible.isNotEmpty()) free.firstOrNull { memory[it] == cards[visible[0]] }
                else free.firstOrNull { i -> memory[i] != null && free.any { it != i && memory[it] == memory[i] } }
                // On difficulty 0 the computer ignores what it knows half the time and picks a
                // random free card.
                val choice = if (settings.difficulty == 0 && random.nextBoolean()) null else known
                if (free.isNotEmpty()) flip(choice ?: free.random(random))
                // After each flip the computer waits 0.65 s before the next one.
                aiWait = 0.65f
            }
        }
    }

    override fun render(p: Painter) {
        when (phase) {
            Phase.SIZE -> renderSize(p)
            Phase.ROOM -> renderRoom(p)
            else -> { renderBoard(p); if (phase != Phase.PLAY && phase != Phase.PREVIEW) renderOverlay(p) }
        }
    }

    /**
     * The board is scaled to the shorter side and centered the same way tapViewport maps taps, so
     * touches line up with what is drawn.
     */
    override fun renderGameplay(p: Painter, width: Float, height: Float) {
        p.rect(0f, 0f, width, height, 0xFFFFFFFF.toInt())
        val size = minOf(width, height)
        p.push((width - size) / 2f,
            (height - size) / 2f, size / 360f)
        p.clipRect(0f, 0f, 360f, 360f)
        render(p)
        p.pop()
    }

    private fun renderSize(p: Painter) {
        OriginalCardsPresentation.panel(p, "MATCH CARDS")
        p.text("Choose the number of cards", 180f, 102f, 14f, 0xFF365C70.toInt(), true)
        for (i in 0..2) {
            // Cards sit at x 64, 154 and 244, inside the 90-wide tap columns that tap uses.
            val r = OriginalCardsPresentation.CardRect(i * 90f + 64f, 116f, 49f, 62f)
            p.image("cards-card-back$i", r.x, r.y, r.width, r.height)
            if (menuFocus == i) OriginalCardsPresentation.focus(p, r)
            p.text(listOf("12", "20", "30")[i], r.x + r.width / 2f, 201f, 17f, 0xFF365C70.toInt(), true)
        }
        p.text("Size stays fixed for this room", 180f, 242f, 12f, 0xFF365C70.toInt(), true)
        OriginalCardsPresentation.textButton(p, "Create room", 120f, 272f, 120f, true)
    }

    private fun renderRoom(p: Painter) {
        OriginalCardsPresentation.panel(p, "MATCH CARDS - ${cards.size}")
        p.imageMirrored("cards-card-0", 91f, 94f, 49f, 62f)
        p.imageMirrored("cards-card-1", 220f, 94f, 49f, 62f)
        p.text(if (settings.ai) "Computer ready" else if (guestReady) "Guest ready" else "Guest",
            115f, 174f, 13f, 0xFF365C70.toInt(), true)
        p.text("Host", 245f, 174f, 13f, 0xFF365C70.toInt(), true)
        OriginalCardsPresentation.button(p, "btReady", 71f, 189f, 88f, menuFocus == 0, !settings.ai)
        // Start is drawn enabled only once the guest is ready, the same condition chooseMenu
        // checks.
        OriginalCardsPresentation.button(p, "btStart", 201f, 189f, 88f, menuFocus == 1, guestReady)
        p.image(if (guestReady) "cards-readyOn" else "cards-readyOff", 110f, 231f, 11f, 11f)
        p.text("$rows rows - $columns columns", 180f, 254f, 13f, 0xFF365C70.toInt(), true)
    }

    private fun renderBoard(p: Painter) {
        p.rect(0f, 0f, 360f, 360f, 0xFFFFFFFF.toInt())
        // The 394-unit source region of the background is scaled onto the 360-unit board.
        p.imageRegion("cards-backgrnd", 0f, 0f, 360f, 360f,
            0f, 0f, 394f, 394f)
        p.rect(85f, 10f, 190f, 28f, 0xFFFFFFFF.toInt())
        if (!over) {
            p.text(if (turn == 0) "Host" else if (settings.ai) "CPU" else "Guest",
                118f, 29f, 12f, 0xFF365C70.toInt(), true)
            // The countdown is rounded up, so 9.2 seconds left shows 10.
            OriginalCardsPresentation.number(p, ceil(remaining.coerceIn(0f, 10f)).toInt(), 180f, 12f)
            p.text("${points[0]} : ${points[1]}", 242f, 29f, 12f, 0xFF365C70.toInt(), true)
        }
        val slots = OriginalCardsPresentation.geometry(columns, rows)
        cards.forEachIndexed { i, value ->
            val r = slots[i]
            if (phase == Phase.PREVIEW) {
                val frame = OriginalCardsOpening.frame(previewElapsed, i)
                // Narrowing a card around its center fakes the flip; widths below 0.001 are
                // skipped.
                val visibleWidth = r.width * frame.width.coerceIn(0f, 1f)
                if (visibleWidth > 0.001f) {
                    OriginalCardsPresentation.drawCard(p, frame.face, value, selectedSize,
                        r.x + (r.width - visibleWidth) / 2f, r.y, visibleWidth, r.height)
                }
            } else {
                val frame = cardFrame(i)
                val visibleWidth = r.width * frame.width
                if (visibleWidth > 0.001f) {
                    OriginalCardsPresentation.drawCard(p, frame.face, value, selectedSize,
                        r.x + (r.width - visibleWidth) / 2f, r.y, visibleWidth, r.height)
                }
                if (hasMatchEffect(i)) {
                    OriginalCardsPresentation.matchEffect(p, r, selectedSize)
                } else if (i == cursor && !over) {
                    OriginalCardsPresentation.focus(p, r)
                }
            }
        }
    }

    private fun renderOverlay(p: Painter) {
        // One translucent panel serves every overlay phase; the when below picks the contents.
        p.rect(29f, 64f, 302f, 246f, 0xF7F7FBFD.toInt(), 8f)
        when (phase) {
            Phase.ACTIONS -> {
                p.text("Game options", 180f, 93f, 18f, 0xFF204D66.toInt(), true)
                OriginalCardsPresentation.textButton(p, "Return to cards", 100f, 115f, 160f, menuFocus == 0)
                OriginalCardsPresentation.button(p, "btDraw", 138f, 169f, 84f, menuFocus == 1)
                OriginalCardsPresentation.button(p, "btAbsten", 138f, 227f, 84f, menuFocus == 2)
            }
            Phase.DRAW_CONFIRM, Phase.FORFEIT_CONFIRM -> {
                val draw = phase == Phase.DRAW_CONFIRM
                p.text(if (draw) "Request a draw?" else "Give up this game?", 180f, 127f, 18f, 0xFF204D66.toInt(), true)
                p.text(if (draw) "Both players must agree." else "The other player will win.", 180f, 166f, 13f, 0xFF365C70.toInt(), true)
                OriginalCardsPresentation.textButton(p, "Cancel", 66f, 242f, 100f, menuFocus == 0)
                OriginalCardsPresentation.textButton(p, if (draw) "Agree" else "Give up", 194f, 242f, 100f, menuFocus == 1)
            }
            Phase.RESULT -> {
                // Winner 1 is the host's result image, 2 the loss, anything else the draw.
                val asset = when (winner) { 1 -> "cards-win"; 2 -> "cards-lose"; else -> "cards-draw" }
                p.image(asset, 57f, 83f, 246f, 115f)
                OriginalCardsPresentation.number(p, points[0], 134f, 206f)
                OriginalCardsPresentation.number(p, points[1], 226f, 206f)
                p.text(":", 180f, 223f, 17f, 0xFF365C70.toInt(), true)
                OriginalCardsPresentation.textButton(p, "New game", 63f, 249f, 102f, menuFocus == 0)
                OriginalCardsPresentation.textButton(p, "Records", 195f, 249f, 102f, menuFocus == 1)
            }
            else -> Unit
        }
    }
}
