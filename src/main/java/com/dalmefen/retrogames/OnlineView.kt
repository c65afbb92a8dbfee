/*
 * Draws and drives the online screen for the retro games: a menu, account and records pages, room
 * lobby, a live board for the three board games, and a card hand for the turf game. Pointer, axis
 * and button input all go through the page string and the list of hit targets that each render
 * rebuilds. They then either change local view state (page, focus, cursor, slot, rotation) or call
 * commands on the OnlineController. Server data is read on every frame from the controller's JSON
 * room and state, so nothing is cached between renders except layout numbers. update() must be
 * polled so that room changes and queued leaderboard requests are picked up.
 */
package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Holds one screen's view state over an OnlineController; wear selects compact sizes and starts in
 * magnified board mode, and now supplies milliseconds for the stone animation clock.
 */
class OnlineView(
    val client: OnlineController,
    val wear: Boolean,
    val now: () -> Long,
) {
    /**
     * Rebuilt from scratch by every render(); button() appends in draw order, so focus and click()
     * always refer to the targets of the last frame drawn.
     */
    val targets = mutableListOf<HitTarget>()
    /**
     * Per-pointer record: x/y is where the touch began, lastX/lastY advance in 24px steps for
     * board dragging, and board snapshots whether a board was visible at touch-down so a gesture
     * keeps one meaning even if the page changes mid-drag.
     */
    private data class Contact(val x: Float, val y: Float, var lastX: Float = x, var lastY: Float = y, var moved: Boolean = false, val board: Boolean)
    private val contacts = mutableMapOf<Int, Contact>()
    /**
     * Overwritten by each render(); title, text and layout helpers read these instead of taking
     * the size as parameters.
     */
    private var width = 400f; private var height = 400f
    /**
     * One of "menu", "account", "records", "room", "roomMenu", "review" or "hand"; any other value
     * renders as the menu and backs out to it.
     */
    var page = "menu"
        private set
    /**
     * Index into targets; a button is drawn highlighted when its index equals focus.
     */
    var focus = 0
        private set
    /**
     * cursor is a flat board index, row * columns + column; 112 is 7 * 15 + 7, the middle of a
     * 15x15 board. menuPages is recomputed by choices() on every draw.
     */
    private var menuPage = 0; private var menuPages = 1; private var cursor = 112
    /**
     * Set by board() each frame and read by click() and the drawing helpers to map between screen
     * points and board cells; originX/originY are the top-left board cell of the shown window.
     */
    private var cell = 1f; private var gridX = 0f; private var gridY = 0f; private var shownCols = 15; private var shownRows = 15
    private var columns = 15; private var rows = 15; private var originX = 0; private var originY = 0
    /**
     * visibleBoard is cleared at the start of every render and set again only by board(), so input
     * treats the board as live only while it was drawn last frame.
     */
    private var zoom = wear; private var visibleBoard = false; private var axisRepeat = 0f
    /**
     * roomSeen is the last room code update() reacted to; pendingRecords is a leaderboard mode
     * waiting to be requested once the client is connected and idle.
     */
    private var roomSeen = ""; private var pendingRecords: String? = null
    /**
     * Turf selection: slot is the hand index, rotation counts quarter turns 0..3, special toggles
     * a special attack in the submitted move.
     */
    private var slot = 0; private var rotation = 0; private var special = false
    var editName: (() -> Unit)? = null
    var prompt: ((String, String, Boolean, (String?) -> Unit) -> Unit)? = null
    var exit: (() -> Unit)? = null
    /**
     * Omok and Cards share the warm palette, the nine-slice background and the button colours.
     */
    private val maple get() = client.id == GameId.OMOK || client.id == GameId.CARDS
    private val background get() = if (maple) 0xFFEEDFC7.toInt() else if (client.id == GameId.TABLETURF) 0xFF373064.toInt() else 0xFF151B36.toInt()
    private val ink get() = if (maple) 0xFF543A25.toInt() else Palette.white

    /**
     * With a records mode the screen opens on the records page and defers the leaderboard request
     * to update(), since the connection may not exist yet.
     */
    fun open(recordsMode: String? = null) {
        client.active = true; page = if (recordsMode == null) "menu" else "records"
        focus = 0; menuPage = 0
        // Board games ignore the passed mode and build their own from the current options.
        pendingRecords = if (recordsMode != null && client.boardGame) boardRecordsMode() else recordsMode
        // update() runs right away so a pending request is sent at once when already connected.
        if (!client.connected) client.connect(); update()
    }

    /**
     * Drops every tracked touch and resets the stick repeat timer so the next axis() call can move
     * immediately.
     */
    fun cancelInput() { contacts.clear(); axisRepeat = 0f }
    fun pointerDown(id: Int, x: Float, y: Float) { contacts[id] = Contact(x, y, board = visibleBoard) }
    /**
     * Over 12px of travel from the start marks the touch as a drag, which stops pointerUp()
     * treating it as a tap. On a magnified board each full 24px moves the cursor one cell and the
     * remainder carries over: a 60px drag right gives two steps, lastX moves 48px and 12px waits
     * for the next move.
     */
    fun pointerMove(id: Int, x: Float, y: Float) {
        val contact = contacts[id] ?: return
        if (hypot(x - contact.x, y - contact.y) > 12f) contact.moved = true
        if (!contact.board || !visibleBoard || !zoom) return
        while (abs(x - contact.lastX) >= 24f) {
            val direction = if (x > contact.lastX) 1 else -1
            moveCursor(direction, 0)
            contact.lastX += direction * 24f
        }
        while (abs(y - contact.lastY) >= 24f) {
            val direction = if (y > contact.lastY) 1 else -1
            moveCursor(0, direction)
            contact.lastY += direction * 24f
        }
    }
    /**
     * Order decides the gesture: on the hand page a mostly horizontal swipe over 35px changes card
     * (leftward gives the next one); otherwise a vertical swipe over 35px that began off the board
     * pages the menu (upward gives the next page); only a short, never-dragged touch under 18px
     * counts as a click.
     */
    fun pointerUp(id: Int, x: Float, y: Float) {
        val contact = contacts.remove(id) ?: return
        if (page == "hand" && abs(x - contact.x) > 35f && abs(x - contact.x) > abs(y - contact.y)) {
            cycleCard(if (x < contact.x) 1 else -1)
            return
        }
        if (!contact.board && abs(y - contact.y) > 35f) { scroll(if (y < contact.y) 1 else -1); return }
        if (!contact.moved && hypot(x - contact.x, y - contact.y) < 18f) click(x, y)
    }
    fun pointerCancel(id: Int) { contacts.remove(id) }
    /**
     * On the board nothing pages; off it menuPage is clamped, not wrapped, and focus resets
     * because the target list will change.
     */
    fun scroll(direction: Int) {
        if (page == "hand") { cycleCard(direction); return }
        if (!visibleBoard) { menuPage = (menuPage + direction).coerceIn(0, max(0, menuPages - 1)); focus = 0 }
    }

    /**
     * Works as a repeat timer: once the stick leaves the 0.55 dead zone the cursor steps and
     * further steps wait 0.16 s of accumulated dt. The larger component wins, so x 0.7, y 0.6
     * steps right only.
     */
    fun axis(x: Float, y: Float, dt: Float) {
        axisRepeat -= dt
        if (axisRepeat > 0f || !visibleBoard || abs(x) < .55f && abs(y) < .55f) return
        axisRepeat = .16f
        if (abs(x) > abs(y)) moveCursor(if (x > 0f) 1 else -1, 0) else moveCursor(0, if (y > 0f) 1 else -1)
    }

    /**
     * Clamps without wrapping: on a 15-wide board cursor 14 (column 14) moved right stays 14.
     */
    private fun moveCursor(dx: Int, dy: Int) {
        val newX = (cursor % columns + dx).coerceIn(0, columns - 1)
        val newY = (cursor / columns + dy).coerceIn(0, rows - 1)
        cursor = newY * columns + newX
    }

    /**
     * Meant to be called every frame: it sends a queued leaderboard request once the client is
     * connected and idle, switches to the room page when a new room code appears, and returns to
     * the menu from any room page when the code goes blank.
     */
    fun update() {
        if (client.connected && !client.busy) pendingRecords?.let {
            pendingRecords = null; client.leaderboard(it)
        }
        val code = client.roomCode
        if (code.isNotBlank() && code != roomSeen) {
            roomSeen = code; page = "room"; focus = 0; menuPage = 0
            // Omok starts at the board centre and the other games at the first cell.
            cursor = if (client.id == GameId.OMOK) 112 else 0
        }
        if (code.isBlank()) {
            roomSeen = ""
            if (page in listOf("room", "roomMenu", "review", "hand")) {
                page = "menu"; menuPage = 0; focus = 0; visibleBoard = false
            }
        }
    }

    /**
     * Maps each page to its parent; on the menu it leaves page unchanged, marks the client
     * inactive and calls exit. From roomMenu it goes back to the board while a match is playing,
     * otherwise to the menu.
     */
    fun back() { cancelInput(); page = when (page) {
        "menu" -> { client.active = false; exit?.invoke(); page }
        "account" -> "menu"
        "records" -> "menu"
        "room" -> "roomMenu"
        "hand" -> "roomMenu"
        "roomMenu" -> if (client.phase == "playing") "room" else "menu"
        "review" -> "room"
        else -> "menu"
    }; menuPage = 0; focus = 0 }

    /**
     * Checks run in priority order: Back/Start always go back, the hand page takes left/right and
     * shoulder keys for cards, a visible board takes arrows for the cursor and A/B/L/R/X for game
     * actions, and whatever is left moves focus through the targets or activates one.
     */
    fun press(action: Action) {
        if (action == Action.BACK || action == Action.START) { back(); return }
        if (page == "hand" && action in listOf(Action.LEFT, Action.RIGHT, Action.L, Action.R)) {
            cycleCard(if (action == Action.LEFT || action == Action.L) -1 else 1)
            return
        }
        if (visibleBoard && action in listOf(Action.LEFT, Action.RIGHT, Action.UP, Action.DOWN)) {
            val x = (cursor % columns + when (action) { Action.LEFT -> -1; Action.RIGHT -> 1; else -> 0 })
                .coerceIn(0, columns - 1)
            val y = (cursor / columns + when (action) { Action.UP -> -1; Action.DOWN -> 1; else -> 0 })
                .coerceIn(0, rows - 1)
            cursor = y * columns + x
            return
        }
        if (visibleBoard) when (action) {
            Action.A -> { commit(); return }
            Action.B -> {
                if (client.id == GameId.TABLETURF) rotation = (rotation + 1) % 4 else zoom = !zoom
                return
            }
            // Adding 3 modulo 4 steps back one slot, so L and R walk slots 0..3 in opposite
            // directions.
            Action.L -> { slot = (slot + 3) % 4; return }
            Action.R -> { slot = (slot + 1) % 4; return }
            Action.X -> { page = "roomMenu"; return }
            else -> {}
        }
        when (action) {
            // Wraps in both directions, with max(1, ...) avoiding a modulo by zero when nothing
            // was drawn; with 3 targets, UP from 0 gives (0 - 1 + 3) % 3 = 2.
            Action.UP, Action.LEFT -> focus = (focus - 1 + targets.size) % max(1, targets.size)
            Action.DOWN, Action.RIGHT -> focus = (focus + 1) % max(1, targets.size)
            Action.A -> targets.getOrNull(focus)?.action?.invoke()
            Action.B -> back()
            else -> {}
        }
    }

    /**
     * A tap inside the drawn grid becomes a board cell offset by the magnified window origin;
     * Cards acts on the tap at once, the other games only move the cursor and wait for a commit
     * button. Elsewhere the first target under the point runs.
     */
    fun click(x: Float, y: Float) {
        if (visibleBoard && x in gridX..(gridX + cell * shownCols) && y in gridY..(gridY + cell * shownRows)) {
            val nextX = ((x - gridX) / cell).toInt().coerceIn(0, shownCols - 1) + originX
            val nextY = ((y - gridY) / cell).toInt().coerceIn(0, shownRows - 1) + originY
            cursor = nextY * columns + nextX
            if (client.id == GameId.CARDS) commit()
            return
        }
        targets.firstOrNull { it.contains(x, y) }?.action?.invoke()
    }

    /**
     * Every frame clears targets and visibleBoard first, then paints the background, the page, and
     * last the client message, so buttons and the board flag always match what is on screen.
     */
    fun render(p: Painter, w: Float, h: Float) {
        width = w; height = h; targets.clear(); visibleBoard = false; p.rect(0f, 0f, w, h, background)
        if (maple) {
            val texture = if (client.id == GameId.CARDS) "cards-backgrnd" else "omok-backgrnd"
            // Nine-slice draw from one texture region: the 16px corners keep their size, the edges
            // stretch along one axis, and the centre piece is skipped because the solid background
            // already fills it.
            val edge = 16f; val cutX = 394f; val cutW = 340f; val cutH = 278f
            for (row in 0..2) for (column in 0..2) {
                if (row == 1 && column == 1) continue
                val x = when (column) { 0 -> 0f; 1 -> edge; else -> w - edge }
                val y = when (row) { 0 -> 0f; 1 -> edge; else -> h - edge }
                val desiredW = if (column == 1) w - 2 * edge else edge
                val desiredH = if (row == 1) h - 2 * edge else edge
                val sourceX = cutX + when (column) { 0 -> 0f; 1 -> edge; else -> cutW - edge }
                val sourceY = when (row) { 0 -> 0f; 1 -> edge; else -> cutH - edge }
                val sourceW = if (column == 1) cutW - 2 * edge else edge
                val sourceH = if (row == 1) cutH - 2 * edge else edge
                p.imageRegion(texture, x, y, desiredW, desiredH, sourceX, sourceY, sourceW, sourceH)
            }
        } else if (client.id != GameId.TABLETURF) {
            val tile = 360f
            // Tiles of 360px run from the top, with one extra tile so a height that is not a
            // multiple of 360 is still covered.
            for (y in 0..(h / tile).toInt()) p.image("classic-stars", 0f, y * tile, w, tile)
        }
        when (page) {
            "menu" -> menu(p)
            "account" -> account(p)
            "records" -> records(p)
            "room" -> room(p)
            "roomMenu" -> room(p)
            "review" -> board(p)
            "hand" -> hand(p)
            else -> menu(p)
        }
        // Greedy word wrap at 44 characters, showing at most two lines; when a third exists the
        // second line ends with "...". A single word longer than 44 still gets a line of its own.
        if (client.message.isNotBlank()) {
            val lines = mutableListOf<String>()
            var line = ""
            client.message.split(" ").forEach { word ->
                if (line.length + word.length + 1 > 44 && line.isNotEmpty()) { lines.add(line); line = "" }
                line = if (line.isEmpty()) word else "$line $word"
            }
            if (line.isNotEmpty()) lines.add(line)
            lines.take(2).forEachIndexed { index, value ->
                text(p, value + if (index == 1 && lines.size > 2) "..." else "", w / 2f, h * .215f + index * 12f, 10f, w * .7f)
            }
        }
    }

    private fun title(p: Painter, value: String, detail: String = "") {
        // Fixed vertical bands: the title at 11.5% of the height and the detail line at 18%.
        text(p, value, width / 2f, height * .115f, if (wear) 19f else 24f, width * .66f)
        if (detail.isNotEmpty()) text(p, detail, width / 2f, height * .18f, 12f, width * .7f)
    }

    private fun text(p: Painter, value: String, centerX: Float, baseline: Float, size: Float, maxWidth: Float = width * .84f) {
        // Shrinks the font so the text fits, estimating each character as 0.56 of the size; 30
        // characters in 200px gives 200 / (30 * 0.56) ≈ 11.9, so size 24 becomes 11.9.
        val adjusted = min(size, maxWidth / (value.length.coerceAtLeast(1) * .56f))
        if (client.id in listOf(GameId.JUMP, GameId.RACER, GameId.BALL, GameId.BEATZ)) {
            OriginalBeatzFont.draw(p, value, centerX, baseline, adjusted, maxWidth)
        } else {
            p.text(value, centerX, baseline, adjusted, ink, true)
        }
    }

    /**
     * side 0 takes the whole row width, -1 the left half and 1 the right half, with an 8px gap
     * between the halves. Disabled buttons still add a target so focus indexes stay stable; their
     * action just does nothing.
     */
    private fun button(p: Painter, label: String, y: Float, enabled: Boolean = true, side: Int = 0, action: () -> Unit) {
        val buttonHeight = if (height < 300f) 36f else 44f
        val available = min(560f, PresentationLayout(width, height, wear).rowWidth(y, buttonHeight))
        val buttonWidth = if (side == 0) available else (available - 8f) / 2f
        val buttonX = if (side == 0) (width - buttonWidth) / 2f else if (side > 0) width / 2f + 4f else (width - available) / 2f
        // Read before this button is added, so targets.size is the index the new target will get.
        val selected = focus == targets.size
        p.rect(buttonX, y, buttonWidth, buttonHeight, if (maple) 0xFFAC8251.toInt() else client.id.accent)
        p.rect(buttonX + 2f, y + 2f, buttonWidth - 4f, buttonHeight - 4f, when { !enabled -> if (maple) 0xFFC9BEA9.toInt() else 0xFF36364B.toInt(); maple -> if (selected) 0xFFFFF7DE.toInt() else 0xFFE9D1A4.toInt(); else -> if (selected) 0xFF48405F.toInt() else this.background })
        val rows = label.split("\n")
        // A label with a newline is drawn as a larger top line and a smaller second line.
        if (rows.size == 1) text(p, label, buttonX + buttonWidth / 2f, y + buttonHeight * .65f, if (wear) 17f else 16f, buttonWidth - 18f)
        else {
            text(p, rows[0], buttonX + buttonWidth / 2f, y + buttonHeight * .44f, 15f, buttonWidth - 18f)
            text(p, rows[1], buttonX + buttonWidth / 2f, y + buttonHeight * .82f, 10f, buttonWidth - 18f)
        }
        targets.add(HitTarget(buttonX, y, buttonWidth, buttonHeight, label) { if (enabled) action() })
    }

    /**
     * Fits as many rows as the space between 29% of the height and the footer allows and pages the
     * rest. At height 400: rows of 44px, start 116, footer 312, (312 - 116 - 8) / 52 = 3 rows, so
     * 7 items give 3 pages and a "More" button that wraps back to the first.
     */
    private fun choices(p: Painter, all: List<Pair<String, () -> Unit>>) {
        val rowHeight = if (height < 300f) 36f else 44f
        val start = max(height * .29f, 68f)
        val footer = height * .78f
        val rows = max(1, ((footer - start - 8f) / (rowHeight + 8f)).toInt())
        menuPages = max(1, (all.size + rows - 1) / rows); menuPage = menuPage.coerceIn(0, menuPages - 1)
        all.drop(menuPage * rows).take(rows).forEachIndexed { index, item ->
            button(p, item.first, start + index * (rowHeight + 8f), action = item.second)
        }
        if (menuPages > 1) button(p, "More ${menuPage + 1}/$menuPages", footer) {
            menuPage = (menuPage + 1) % menuPages; focus = 0
        }
    }

    private val recordsPageMode get() = if (client.boardGame) boardRecordsMode() else client.recordsMode
    /**
     * Builds the leaderboard mode key from the current game options, using the same defaults as
     * the menu: strict rules, 12 cards, stage 0.
     */
    private fun boardRecordsMode() = when (client.id) {
        GameId.OMOK -> "online-omok-${if (OnlineWire.bool(client.options, "strict", true)) "strict" else "freestyle"}"
        GameId.CARDS -> "online-matchCards-${OnlineWire.int(client.options, "cardCount", 12)}"
        else -> "online-tableturf-stage${OnlineWire.int(client.options, "stage")}"
    }

    /**
     * When disconnected only connect, account and exit choices are offered; connected board games
     * add matchmaking, rooms and the rule option.
     */
    private fun menu(p: Painter) {
        title(p, "Online", if (client.connected) client.nickname else "Private collection")
        val items = mutableListOf<Pair<String, () -> Unit>>()
        if (!client.connected) {
            choices(p, listOf((if (client.busy) "Connecting..." else "Connect / retry") to { client.connect() },
                "Connection & name" to { page = "account"; menuPage = 0 },
                "Back to game" to { client.active = false; exit?.invoke() })); return
        }
        if (client.boardGame) {
            if (client.room != null) items += "Return to room ${client.roomCode}" to { page = "room"; menuPage = 0 }
            items += (if (client.queued) "Cancel search" else "Find opponent") to { if (client.queued) client.cancelQueue() else client.find() }
            items += "Create room" to { ask("Room password (blank for none)", "", true) { client.create(it) } }
            items += "Join room" to { ask("Room code", "", false) { code -> ask("Room password (blank for none)", "", true) { client.join(code, it) } } }
            when (client.id) {
                GameId.OMOK -> items += "Rules: ${if (OnlineWire.bool(client.options, "strict", true)) "Classic" else "Freestyle"}" to {
                    client.setOption("strict", !OnlineWire.bool(client.options, "strict", true))
                }
                GameId.CARDS -> items += "Cards: ${OnlineWire.int(client.options, "cardCount", 12)}" to {
                    // Cycles 12, 20, 30 and back to 12; any other stored value also goes to 12.
                    val count = OnlineWire.int(client.options, "cardCount", 12); val next = if (count == 12) 20 else if (count == 20) 30 else 12
                    client.setOption("cardCount", next)
                }
                GameId.TABLETURF -> items += "Stage: ${OnlineWire.int(client.options, "stage") + 1}" to {
                    // Stored 0..7 and shown 1-based, wrapping after the eighth stage.
                    client.setOption("stage", (OnlineWire.int(client.options, "stage") + 1) % 8)
                }
                else -> {}
            }
        }
        items += "Online records" to { page = "records"; client.leaderboard(recordsPageMode); menuPage = 0 }
        items += "Connection & name" to { page = "account"; menuPage = 0 }
        items += "Back to game" to { client.active = false; exit?.invoke() }
        choices(p, items)
    }

    /**
     * The name entry uses the external editName callback when set, falling back to a text prompt
     * otherwise.
     */
    private fun account(p: Painter) {
        title(p, "Connection", "Player and server")
        choices(p, listOf(
            "Name: ${client.nickname}" to { editName?.invoke() ?: ask("Player name", client.nickname, false) { client.configure(client.endpoint, it) } },
            "Site username" to { ask("Private site username", client.username, false) { client.configure(client.endpoint, client.nickname, it) } },
            "Site password" to { ask("Private site password", "", true) { client.configure(client.endpoint, client.nickname, secret = it) } },
            "Server address" to { ask("Server HTTPS address", client.endpoint, false) { client.configure(it, client.nickname) } },
            "Connect" to { client.connect() },
            "Back" to { page = "menu"; menuPage = 0 }))
    }

    /**
     * Does nothing when no prompt callback is set; a null answer from the prompt skips done.
     */
    private fun ask(title: String, value: String, secret: Boolean = false, done: (String) -> Unit) =
        prompt?.invoke(title, value, secret) { it?.let(done) }

    /**
     * The replay filter choice appears only for Flappy and Jump. Record rows are display-only
     * buttons with empty actions, so they can be focused but do nothing.
     */
    private fun records(p: Painter) {
        title(p, "Online records", if (client.pendingScores > 0) "${client.pendingScores} waiting to sync" else "Current rules and mode")
        val items = mutableListOf<Pair<String, () -> Unit>>()
        if (client.id in listOf(GameId.FLAPPY, GameId.JUMP)) {
            items += (if (client.verificationFilter == "replay_checked") "Records: Replay checked" else "Records: Submitted") to {
                client.cycleVerification(); menuPage = 0
            }
        }
        // Queues the request so update() sends it once the new connection is ready.
        if (!client.connected) items += "Connect / retry" to { pendingRecords = recordsPageMode; client.connect() }
        if (!client.busy && client.entries.isNotEmpty()) for (element in client.entries) {
            val row = element.jsonObject
            val score = OnlineWire.int(row, "score")
            val proof = if (client.boardGame) "W ${OnlineWire.int(row, "wins")} / " +
                "D ${OnlineWire.int(row, "draws")} / L ${OnlineWire.int(row, "losses")}"
            else OnlineWire.text(row, "verification", "submitted")
            items += "${OnlineWire.int(row, "rank")}. ${OnlineWire.text(row, "nickname").take(12)}  $score\n$proof" to {}
        } else items += (if (client.busy) "Loading records..." else "No records yet") to {}
        items += "Refresh" to { client.leaderboard(recordsPageMode) }
        items += "Back" to { page = "menu"; menuPage = 0 }
        choices(p, items)
    }

    /**
     * Without a room it falls back to the menu. On the "room" page a playing match shows the
     * board; on "roomMenu" the same data is shown as an action list.
     */
    private fun room(p: Painter) {
        val record = client.room ?: run { page = "menu"; return menu(p) }
        val players = OnlineWire.array(record, "players")
        val roster = players.mapNotNull { (it as? JsonObject)?.let { OnlineWire.text(it, "nickname") } }.joinToString(" / ")
        if (client.phase == "playing" && page == "room") { board(p); return }
        title(p, "Room ${client.roomCode}", roster)
        val items = mutableListOf<Pair<String, () -> Unit>>()
        if (client.phase == "lobby") {
            if (OnlineWire.bool(record, "host")) items += "Start match" to { client.command("start") }
            else {
                // Seats are 1-based, so seat 1 reads players[0]; a missing entry counts as not
                // ready.
                val me = players.getOrNull(client.seat - 1) as? JsonObject
                val ready = me?.let { OnlineWire.bool(it, "ready") } ?: false
                items += (if (ready) "Not ready" else "Ready") to { client.command("ready", "ready" to !ready) }
            }
        }
        if (client.phase == "playing") {
            items += "Return to board" to { page = "room"; menuPage = 0 }
            if (client.id != GameId.CARDS) items += (if (zoom) "Show full board" else "Magnify board") to {
                zoom = !zoom; page = "room"
            }
            if (client.id == GameId.TABLETURF) {
                items += "Choose card (${slot + 1}/4)" to { page = "hand"; focus = 0 }
                items += "Rotate: ${rotation * 90} degrees" to { rotation = (rotation + 1) % 4; page = "room" }
                val card = selectedCard()
                items += "Special ${if (special) "" else "OFF"}: ${card?.cost ?: 0} / ${specialPoints()}" to {
                    special = !special; page = "room"
                }
                items += "Discard card ${slot + 1} and pass" to {
                    client.command("submit", "turn" to OnlineWire.int(client.state, "turn"),
                        "slot" to slot, "pass" to true); page = "room"
                }
                // locked is per seat at seat - 1; a missing or non-boolean entry counts as
                // unlocked.
                val locked = (OnlineWire.array(client.state, "locked").getOrNull(client.seat - 1) as? JsonPrimitive)
                    ?.booleanOrNull == true
                if (OnlineWire.int(client.state, "turn") == 1 && !OnlineWire.bool(client.state, "redrawn") && !locked)
                    items += "Redraw opening hand" to {
                        client.command("redraw", "turn" to 1); page = "hand"; focus = 0
                    }
            }
            val drawOffer = OnlineWire.int(record, "drawOfferedBy")
            // 0 means no offer; an offer from the other seat gives accept/decline, while your own
            // pending offer still shows "Offer draw".
            if (drawOffer != 0 && drawOffer != client.seat) {
                items += "Accept draw" to { client.command("accept_draw") }
                items += "Decline draw" to { client.command("decline_draw") }
            } else items += "Offer draw" to { client.command("offer_draw") }
            items += "Resign..." to { ask("Type RESIGN to end this match", "", false) {
                if (it.equals("RESIGN", true)) client.command("resign")
            } }
        }
        if (client.phase == "finished") {
            val winner = OnlineWire.int(record, "winner")
            // winner 3 marks a draw; otherwise it is compared with this player's seat.
            text(p, if (winner == 3) "DRAW" else if (winner == client.seat) "VICTORY" else "DEFEAT", width / 2f, height * .26f, 20f)
            items += "Rematch" to { client.command("rematch") }
            items += "Review board" to { page = "review"; visibleBoard = true; menuPage = 0 }
        }
        items += "Room code: ${client.roomCode}" to { ask("Share this room code", client.roomCode, false) {} }
        items += "Leave room" to {
            if (client.phase == "playing") ask("Type LEAVE to resign and leave", "", false) {
                if (it.equals("LEAVE", true)) client.command("leave")
            } else client.command("leave")
        }
        choices(p, items)
    }

    /**
     * Reads the board size from the game state, clamps the cursor into it, picks a window of at
     * most 9x9 when magnified (never for Cards), sizes the cells, then draws the status, the game
     * grid and the action buttons.
     */
    private fun board(p: Painter) {
        visibleBoard = true
        val state = client.state
        val record = client.room ?: return
        columns = (when (client.id) { GameId.OMOK -> 15; GameId.CARDS -> OnlineWire.int(state, "columns", 4); else -> OnlineWire.int(state, "width", 9) }).coerceAtLeast(1)
        rows = (when (client.id) { GameId.OMOK -> 15; GameId.CARDS -> OnlineWire.int(state, "rows", 3); else -> OnlineWire.int(state, "height", 26) }).coerceAtLeast(1)
        cursor = cursor.coerceIn(0, columns * rows - 1)
        shownCols = if (zoom && client.id != GameId.CARDS) min(9, columns) else columns
        shownRows = if (zoom && client.id != GameId.CARDS) min(9, rows) else rows
        // Centres the window on the cursor but keeps it inside the board: with 15 columns shown 9
        // at a time, cursor column 2 gives origin 0 and column 13 gives 9, clamped to 6.
        originX = (cursor % columns - shownCols / 2).coerceIn(0, columns - shownCols)
        originY = (cursor / columns - shownRows / 2).coerceIn(0, rows - shownRows)
        // The cell size must fit both the width (70% on a watch, 88% otherwise, capped at 560px)
        // and 39% of the height.
        cell = min(min(width * if (wear) .7f else .88f, 560f) / shownCols, height * .39f / shownRows)
        gridX = (width - cell * shownCols) / 2f; gridY = height * .27f
        val turn = OnlineWire.int(state, "turn")
        val mine = turn == client.seat
        // Seconds left, from millisecond deadline and server time, never below zero.
        val remaining = ((OnlineWire.long(record, "deadline") - OnlineWire.long(record, "serverTime")) / 1000).coerceAtLeast(0)
        val status = when {
            page == "review" -> "Match review"
            client.id == GameId.CARDS && OnlineWire.bool(state, "preview") -> "Memorize the cards"
            client.id == GameId.CARDS && OnlineWire.bool(state, "resolving") -> "Checking pair"
            client.id == GameId.TABLETURF -> "Turn $turn / 12"
            mine -> "Your turn"
            else -> "Opponent's turn"
        }
        val points = OnlineWire.array(state, "points")
        val score = if (client.id == GameId.CARDS) {
            val mine = points.getOrNull(client.seat - 1)?.jsonPrimitive?.intOrNull ?: 0
            // 2 - seat picks the other player's index: seat 1 reads points[1], seat 2 reads
            // points[0].
            val opponent = points.getOrNull(2 - client.seat)?.jsonPrimitive?.intOrNull ?: 0
            "  |  " + mine + ":" + opponent
        } else ""
        title(p, status, "Room ${client.roomCode} / $remaining${score}")
        when (client.id) {
            GameId.OMOK -> omok(p, state)
            GameId.CARDS -> cards(p, state)
            GameId.TABLETURF -> turf(p, state)
            else -> {}
        }
        // Cards has no commit button because a tap on a card acts right away. Turf is not held to
        // its turn number, only to the lock and a legal placement.
        if (page != "review" && client.id != GameId.CARDS) {
            val locked = (OnlineWire.array(state, "locked").getOrNull(client.seat - 1) as? JsonPrimitive)?.booleanOrNull == true
            val legal = client.id != GameId.TABLETURF || legalPlacement()
            val enabled = client.connected && !client.busy && !locked && legal && (client.id == GameId.TABLETURF || mine)
            val label = when { locked -> "Waiting for opponent"; client.busy -> "Sending..."; !legal -> "Choose a valid position"; enabled -> if (client.id == GameId.OMOK) "Place piece" else "Lock placement"; else -> "Opponent's turn" }
            button(p, label, height * .69f, enabled) { commit() }
        }
        button(p, if (page == "review") "Back to result" else "Room actions", height * .82f) {
            page = if (page == "review") "room" else "roomMenu"; menuPage = 0; focus = 0
        }
    }

    /**
     * Grid lines run through cell centres, stones are scaled from cell / 25 and animated from the
     * now() clock, and the cursor is a red bar at the top of its cell.
     */
    private fun omok(p: Painter, state: JsonObject) {
        p.rect(gridX, gridY, cell * shownCols, cell * shownRows, 0xFFD5A45D.toInt())
        val cells = OnlineWire.array(state, "cells")
        for (y in 0 until shownRows) for (x in 0 until shownCols) {
            val canvasX = gridX + (x + .5f) * cell; val canvasY = gridY + (y + .5f) * cell
            p.line(gridX + cell / 2f, canvasY, gridX + (shownCols - 0.5f) * cell, canvasY, 0xFF755124.toInt())
            p.line(canvasX, gridY + cell / 2f, canvasX, gridY + (shownRows - 0.5f) * cell, 0xFF755124.toInt())
            val actualX = originX + x; val actualY = originY + y
            val index = actualY * columns + actualX
            val stone = (cells.getOrNull(index) as? JsonPrimitive)?.intOrNull ?: 0
            if (stone > 0) {
                val seconds = now() / 1000.0
                val frame = OmokPresentation.pieceFrame(seconds, index, OnlineWire.int(state, "last"), stone, OnlineWire.int(client.room ?: OnlineWire.obj(), "winner"))
                OmokPresentation.piece(p, stone, canvasX, canvasY, cell / 25f, frame)
            }
            if (index == cursor) p.rect(canvasX - cell * .42f, canvasY - cell * .42f, cell * .84f, 2f, 0xFFEA4C49.toInt())
        }
    }

    /**
     * Draws every cell with no window offset; matched cards become a small dot, and the card set
     * is chosen from the card count (12, 20, anything else).
     */
    private fun cards(p: Painter, state: JsonObject) {
        val values = OnlineWire.array(state, "cards"); val matched = OnlineWire.array(state, "matched")
        // Cards thinks in fixed board position IDs; its view is not translated.
        for (y in 0 until rows) for (x in 0 until columns) {
            val index = y * columns + x
            val value = (values.getOrNull(index) as? JsonPrimitive)?.intOrNull ?: -1
            val vanished = (matched.getOrNull(index) as? JsonPrimitive)?.booleanOrNull == true
            val left = gridX + x * cell; val top = gridY + y * cell
            if (vanished) p.circle(left + cell / 2f, top + cell / 2f, cell * .15f, 0xFFAD8252.toInt())
            else {
                // Cards keep a 49:62 aspect and use 74% of the cell width.
                val cardWidth = cell * .74f; val cardHeight = cardWidth * 62f / 49f
                val setId = when (values.size) { 12 -> 0; 20 -> 1; else -> 2 }
                OriginalCardsPresentation.drawCard(p, value >= 0, value.coerceAtLeast(0), setId,
                    left + (cell - cardWidth) / 2f, top + (cell - cardHeight) / 2f, cardWidth, cardHeight)
            }
            if (index == cursor) p.rect(left + 2f, top + cell - 4f, cell - 4f, 2f, 0xFFEE5D43.toInt())
        }
    }

    /**
     * Negative or missing tiles are left empty; a special owner in the map, keyed by index string,
     * overrides the tile colour. The chosen card is then previewed over the grid in green when
     * legal and red when not.
     */
    private fun turf(p: Painter, state: JsonObject) {
        val board = OnlineWire.array(state, "board")
        val owners = OnlineWire.objectAt(state, "specialOwners")
        for (y in 0 until shownRows) for (x in 0 until shownCols) {
            val index = (originY + y) * columns + originX + x
            val tile = (board.getOrNull(index) as? JsonPrimitive)?.intOrNull ?: -1
            if (tile < 0) continue
            val owner = ((owners[index.toString()] as? JsonPrimitive)?.intOrNull ?: 0)
            val color = if (owner > 0) { if (owner == 1) 0xFFFFB900.toInt() else 0xFF00D9F4.toInt() }
                else when (tile) { 1 -> 0xFFFFFF18.toInt(); 2 -> 0xFF6756ED.toInt(); 3 -> 0xFF9B96A3.toInt(); else -> 0xFF252430.toInt() }
            p.rect(gridX + x * cell, gridY + y * cell, cell - 1f, cell - 1f, color)
        }
        val hand = OnlineWire.array(state, "hand")
        // Clamping here keeps slot valid when the hand shrinks between frames.
        slot = slot.coerceIn(0, max(0, hand.size - 1))
        val card = hand.getOrNull(slot) as? JsonObject ?: return
        var shape = OnlineWire.array(card, "cells").map { item ->
            val pair = item.jsonArray; pair[0].jsonPrimitive.int to pair[1].jsonPrimitive.int
        }
        // Each quarter turn maps (x, y) to (-y, x): (1, 0) becomes (0, 1).
        repeat(rotation) { shape = shape.map { (x, y) -> -y to x } }
        // Subtracting these minimums puts the shape's top-left at the cursor whatever the
        // rotation.
        val minX = shape.minOfOrNull { it.first } ?: 0
        val minY = shape.minOfOrNull { it.second } ?: 0
        val cursorX = cursor % columns; val cursorY = cursor / columns
        val legal = legalPlacement()
        for ((x, y) in shape) {
            val dx = cursorX + x - minX - originX
            val dy = cursorY + y - minY - originY
            if (dx in 0 until shownCols && dy in 0 until shownRows)
                p.rect(gridX + dx * cell + 2f, gridY + dy * cell + 2f, max(1f, cell - 5f), max(1f, cell - 5f),
                    if (legal) 0x9966FF88.toInt() else 0xBBEE5360.toInt())
        }
        text(p, "${slot + 1}. ${OnlineWire.text(card, "name")} | ${rotation * 90}${if (special) "SPECIAL" else "NORMAL"} ${specialPoints()}", width / 2f, height * .665f, 12f, width * .68f)
    }

    /**
     * Wraps both ways: 4 cards, slot 0, delta -1 gives 3. An empty hand leaves slot unchanged.
     */
    private fun cycleCard(delta: Int) {
        val count = OnlineWire.array(client.state, "hand").size
        if (count > 0) slot = (slot + delta + count) % count
    }

    /**
     * Also clamps slot into the hand as a side effect. Malformed cell pairs are skipped, and a
     * card with no valid cells gives null.
     */
    private fun selectedCard(): TurfCard? {
        val hand = OnlineWire.array(client.state, "hand")
        slot = slot.coerceIn(0, max(0, hand.size - 1))
        val card = hand.getOrNull(slot) as? JsonObject ?: return null
        val cells = OnlineWire.array(card, "cells").mapNotNull { item ->
            val pair = item as? JsonArray ?: return@mapNotNull null
            val x = (pair.getOrNull(0) as? JsonPrimitive)?.intOrNull ?: return@mapNotNull null
            val y = (pair.getOrNull(1) as? JsonPrimitive)?.intOrNull ?: return@mapNotNull null
            x to y
        }
        return if (cells.isEmpty()) null else TurfCard(
            OnlineWire.text(card, "name"), cells,
            OnlineWire.int(card, "special", -1), OnlineWire.int(card, "cost"),
            OnlineWire.int(card, "number"), OnlineWire.text(card, "texture").removePrefix("tableturf-card-")
        )
    }

    /**
     * Reads points at index seat directly, unlike the seat - 1 used for locked and players.
     */
    private fun specialPoints() =
        (OnlineWire.array(client.state, "points").getOrNull(client.seat) as? JsonPrimitive)?.intOrNull ?: 0

    /**
     * Gives false whenever the data is incomplete: no card, a board array that does not match
     * width * height, or fewer than 3 point entries. The cursor is split by the state's width
     * before calling TableturfLegality.
     */
    private fun legalPlacement(): Boolean {
        val card = selectedCard() ?: return false
        val state = client.state
        val boardWidth = OnlineWire.int(state, "width"); val boardHeight = OnlineWire.int(state, "height")
        val board = OnlineWire.array(state, "board").map { (it as? JsonPrimitive)?.intOrNull ?: -1 }.toIntArray()
        if (boardWidth <= 0 || boardHeight <= 0 || board.size != boardWidth * boardHeight) return false
        val points = OnlineWire.array(state, "points").map { (it as? JsonPrimitive)?.intOrNull ?: 0 }.toIntArray()
        if (points.size < 3) return false
        val owners = OnlineWire.objectAt(state, "specialOwners").mapNotNull { (key, value) ->
            val index = key.toIntOrNull() ?: return@mapNotNull null
            val owner = (value as? JsonPrimitive)?.intOrNull ?: return@mapNotNull null
            index to owner
        }.toMap()
        return TableturfLegality.legal(boardWidth, boardHeight, board, owners, points, card,
            cursor % boardWidth, cursor / boardWidth, rotation, client.seat, special)
    }

    /**
     * Shows the selected card's art and its rotated shape on a pixel grid, with buttons to browse
     * the hand and to return to the board; an empty hand only offers a way back.
     */
    private fun hand(p: Painter) {
        val card = selectedCard() ?: run {
            title(p, "Your hand", "No cards available")
            button(p, "Back to room", height * .72f) { page = "roomMenu" }; return
        }
        val handCount = OnlineWire.array(client.state, "hand").size
        title(p, "Card ${slot + 1} / $handCount", card.name.replace('\n', ' '))
        // The art keeps a 512:720 aspect and is at most 220px tall.
        val artworkHeight = min(220f, height * .35f); val artworkWidth = 512f * artworkHeight / 720f
        val panelWidth = min(width * .72f, 500f)
        val artX = width / 2f - panelWidth * .19f; val artY = height * .26f
        p.rect(artX - artworkWidth / 2f - 3f, artY - 3f, artworkWidth + 6f, artworkHeight + 6f, 0xFFFFEC48.toInt())
        p.image(card.texture, artX - artworkWidth / 2f, artY, artworkWidth, artworkHeight)
        val shape = card.rotated(rotation)
        val shapeWidth = (shape.maxOfOrNull { it.first } ?: 0) + 1
        val shapeHeight = (shape.maxOfOrNull { it.second } ?: 0) + 1
        // Each shape cell is at most 18px and small enough for the shape to fit in 32% of the
        // panel width and 65% of the art height.
        val pixel = min(18f, min(panelWidth * .32f / max(1, shapeWidth), artworkHeight * .65f / max(1, shapeHeight)))
        // Centres the shape right of middle but never lets it overlap the art.
        val originX = max(width / 2f + panelWidth * .20f - shapeWidth * pixel / 2f, artX + artworkWidth / 2f + 12f)
        val originY = artY + (artworkHeight - shapeHeight * pixel) / 2f
        for (y in 0 until shapeHeight) for (x in 0 until shapeWidth)
            p.rect(originX + x * pixel, originY + y * pixel, pixel - 1f, pixel - 1f, 0xFF252430.toInt())
        shape.forEachIndexed { index, (x, y) ->
            p.rect(originX + x * pixel, originY + y * pixel, pixel - 1f, pixel - 1f,
                if (index == card.special) 0xFFFFB900.toInt() else 0xFFFFFF18.toInt())
        }
        text(p, "#${card.number} | ${card.cells.size} cells | ${card.cost} SP (you: ${specialPoints()})", width / 2f, height * .64f, 12f, width * .7f)
        button(p, "Previous", height * .68f, side = -1) { cycleCard(-1) }
        button(p, "Next", height * .68f, side = 1) { cycleCard(1) }
        button(p, "Use this card", height * .82f) { page = "room"; focus = 0 }
    }

    /**
     * Sends a move only when it is playable: not reviewing, match playing, client idle, this seat
     * not locked, its turn except in Turf, no Cards preview or pair check, and a legal Turf
     * placement. Turf sends the full placement with its turn number; the other games send the
     * cursor index.
     */
    private fun commit() {
        if (page == "review" || client.phase != "playing" || client.busy) return
        val locked = (OnlineWire.array(client.state, "locked").getOrNull(client.seat - 1) as? JsonPrimitive)?.booleanOrNull == true
        if (locked || client.id != GameId.TABLETURF && OnlineWire.int(client.state, "turn") != client.seat) return
        if (client.id == GameId.CARDS && (OnlineWire.bool(client.state, "preview") || OnlineWire.bool(client.state, "resolving"))) return
        if (client.id == GameId.TABLETURF && !legalPlacement()) return
        if (client.id == GameId.TABLETURF) client.command("submit", "turn" to OnlineWire.int(client.state, "turn"),
            "slot" to slot, "x" to cursor % columns, "y" to cursor / columns,
            "rotation" to rotation, "special" to special, "pass" to false)
        else client.command("move", "index" to cursor)
    }
}
