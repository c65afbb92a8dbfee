/*
 * Runs a two-sided Gomoku match on a 15×15 board, keyed by phase: a room where both sides mark
 * ready, live play, an actions menu, draw and forfeit confirmations, and a result screen. Key
 * presses and taps are routed by phase. Outside PLAY they move and select menuFocus, and in PLAY
 * they move the cursor or place a stone. update counts down a 30-second turn timer and, when
 * settings.ai is on, lets the board pick side 2's move after a 0.6-second delay. Every stone
 * placed goes through refresh for status text and finish, which ends the game and sets score.
 */
package com.dalmefen.retrogames

import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

/** Gomoku rooms, pre-game readiness, menus, result actions, and board interaction. */
class OmokGame(settings: Settings, seed: Int) : BaseGame(GameId.OMOK, settings, seed) {
    enum class Phase { ROOM, PLAY, ACTIONS, DRAW_CONFIRM, FORFEIT_CONFIRM, RESULT }
    enum class Request { RESTART, SCORES }

    val board = OmokBoard(settings.strictOmok)
    var phase = Phase.ROOM; private set
    private var request: Request? = null
    /**
     * Flat index row * 15 + column, so 7 * 15 + 7 = 112 is the centre intersection.
     */
    var cursor = 7 * 15 + 7; private set
    var zoomed = false; private set
    /**
     * Indexed by side - 1. With the AI on, side 2 starts ready and its button is left out of
     * roomChoices.
     */
    val ready = booleanArrayOf(false, settings.ai)
    var menuFocus = 0; private set
    /**
     * Top-left column and row of the 7×7 zoomed window, kept in 0..8 so the window never passes
     * column or row 14.
     */
    private var zoomX = 4
    private var zoomY = 4
    private var aiDelay = 0.6f
    var remaining = 30f; private set
    private var pieceSeconds = 0.0
    private var animateWin = false

    init { status = "Ready in the game room"; feedback = 101 }
    /**
     * Pieces animate only while there is no winner, or after a win reached in play. getOrElse
     * treats an out-of-range index as empty, and every other case gets frame 0.
     */
    fun pieceFrame(index: Int) = if (board.winner == 0 || animateWin) OmokPresentation.pieceFrame(pieceSeconds, index, board.last, board.cells.getOrElse(index) { 0 }, board.winner) else 0
    val usesMenuTouch get() = phase != Phase.PLAY
    /**
     * Returns any pending request and clears it, so each result-screen choice is handed out once.
     */
    fun consumeRequest(): Request? = request.also { request = null }
    /**
     * Slides the window the least distance that keeps the cursor inside it. For example, cursor
     * column 12 with zoomX 4 moves zoomX to 6.
     */
    private fun keepCursorVisible() {
        if (cursor % 15 < zoomX) zoomX = cursor % 15
        if (cursor % 15 > zoomX + 6) zoomX = cursor % 15 - 6
        if (cursor / 15 < zoomY) zoomY = cursor / 15
        if (cursor / 15 > zoomY + 6) zoomY = cursor / 15 - 6
    }
    private fun refresh() {
        status = when (board.winner) { 1 -> "Mushroom wins!"; 2 -> "Slime wins!"; 3 -> "Draw"; else -> if (board.turn == 1) "Mushroom's turn" else "Slime's turn" }
    }
    private fun place() {
        // Blocks human placement during the AI's turn.
        if (phase != Phase.PLAY || over || settings.ai && board.turn == 2) return
        val side = board.turn
        // side is read before board.place so the feedback code matches the side that moved.
        if (board.place(cursor)) { feedback = if (side == 1) 103 else 104; remaining = 30f; aiDelay = 0.6f; refresh(); finish() }
        else { status = if (board.cells[cursor] != 0) "That intersection is occupied" else "Double-three is forbidden"; feedback = 3 }
    }
    private fun finish() {
        if (board.winner == 0) return
        // animateWin stays false for draws and for endings reached from the confirm menus. A
        // Mushroom win after 40 moves scores 10000 - 400 = 9600, a draw scores 1000, and any other
        // result scores 0.
        animateWin = phase == Phase.PLAY && board.winner in 1..2; over = true; phase = Phase.RESULT; menuFocus = 0; score = if (board.winner == 1) 10000 - board.moves * 10 else if (board.winner == 3) 1000 else 0
        feedback = when (board.winner) { 1 -> 105; 2 -> 106; else -> 107 }
        refresh()
    }
    fun openActions() { if (phase == Phase.PLAY) { phase = Phase.ACTIONS; menuFocus = 0 } }
    override fun update(dt: Float, input: Input) {
        // A negative dt is clamped so the timers never run backwards.
        val step = dt.coerceAtLeast(0f)
        // pieceSeconds also advances on the result screen, so the win animation keeps playing
        // there.
        if (phase == Phase.PLAY || phase == Phase.RESULT) pieceSeconds += step
        if (phase != Phase.PLAY || over) return
        elapsed += step; remaining -= step
        // On timeout the turn passes and both timers reset. The early return stops the AI from
        // also moving in the same frame.
        if (remaining <= 0f) { board.passTurn(); remaining = 30f; aiDelay = 0.6f; refresh(); return }
        if (settings.ai && board.turn == 2) {
            aiDelay -= step
            if (aiDelay <= 0f) {
                val move = board.bestMove()
                // If no move is found or placement fails, the turn timer is not reset, but aiDelay
                // is, so the AI tries again after 0.6 seconds.
                if (move >= 0 && board.place(move)) { feedback = 104; remaining = 30f }
                aiDelay = 0.6f
                refresh(); finish()
            }
        }
    }
    override fun press(action: Action) {
        if (phase != Phase.PLAY) {
            when (action) {
                Action.LEFT, Action.UP -> moveMenu(-1); Action.RIGHT, Action.DOWN -> moveMenu(1)
                Action.A -> selectMenu()
                // B toggles zoom in the room, returns to the board from the actions and confirm
                // menus, and does nothing on the result screen.
                Action.B -> if (phase == Phase.ROOM) toggleZoom() else if (phase != Phase.RESULT) { phase = Phase.PLAY; refresh() }
                else -> {}
            }
            return
        }
        when (action) {
            // (column + 14) % 15 steps left within the row, so column 0 wraps to 14. Adding 210
            // (225 - 15) modulo 225 steps up, so row 0 wraps to row 14 in the same column.
            Action.LEFT -> cursor = (cursor / 15) * 15 + ((cursor % 15) + 14) % 15; Action.UP -> cursor = (cursor + 210) % 225
            Action.RIGHT -> cursor = (cursor / 15) * 15 + ((cursor % 15) + 1) % 15; Action.DOWN -> cursor = (cursor + 15) % 225
            Action.A -> place(); Action.B -> toggleZoom(); Action.X -> openActions(); else -> {}
        }
        keepCursorVisible()
    }
    /**
     * With the AI on, focus 1 (side 2's ready button) is skipped.
     */
    private fun roomChoices() = if (settings.ai) listOf(0, 2) else listOf(0, 1, 2)
    private fun moveMenu(delta: Int) {
        val list = when (phase) {
            Phase.ROOM -> roomChoices()
            Phase.ACTIONS -> listOf(0, 1, 2)
            else -> listOf(0, 1)
        }
        // indexOf gives -1 for a focus not in the list, which is coerced to 0. The double modulo
        // keeps negative steps in range: i 0, delta -1, size 2 gives ((-1 % 2) + 2) % 2 = 1.
        val i = list.indexOf(menuFocus).coerceAtLeast(0); menuFocus = list[((i + delta) % list.size + list.size) % list.size]
    }
    private fun selectMenu() {
        when (phase) {
            // Marking a side ready moves focus to the other side's button, or to Start (2) once
            // both are ready. Start begins play only when every entry in ready is true.
            Phase.ROOM -> if (menuFocus < 2) { ready[menuFocus] = !ready[menuFocus]; feedback = 102; if (ready[menuFocus]) menuFocus = if (ready.all { it }) 2 else 1 - menuFocus } else if (ready.all { it }) { phase = Phase.PLAY; remaining = 30f; feedback = 101; refresh() } else { status = "Both players must be ready"; feedback = 3 }
            Phase.ACTIONS -> when (menuFocus) { 0 -> { phase = Phase.PLAY; refresh() }; 1 -> { phase = Phase.DRAW_CONFIRM; menuFocus = 0 }; 2 -> { phase = Phase.FORFEIT_CONFIRM; menuFocus = 0 } }
            Phase.DRAW_CONFIRM -> if (menuFocus == 1) { board.end(3); finish() } else { phase = Phase.PLAY; refresh() }
            // With the AI on, side 2 is declared the winner. Otherwise 3 - turn gives the win to
            // the side not on turn, so turn 1 yields 2.
            Phase.FORFEIT_CONFIRM -> if (menuFocus == 1) { board.end(if (settings.ai) 2 else 3 - board.turn); finish() } else { phase = Phase.PLAY; refresh() }
            // The request is only stored here. The caller collects it through consumeRequest.
            Phase.RESULT -> request = if (menuFocus == 0) Request.RESTART else Request.SCORES
            Phase.PLAY -> {}
        }
    }
    /**
     * Centres the window on the cursor, clamped to 0..8. For example, cursor column 10 gives zoomX
     * 7.
     */
    private fun toggleZoom() { zoomed = !zoomed; zoomX = (cursor % 15 - 3).coerceIn(0, 8); zoomY = (cursor / 15 - 3).coerceIn(0, 8) }
    fun tapViewport(x: Float, y: Float, width: Float, height: Float) {
        // Maps the largest centred square of the viewport onto 360 logical units. A 720×1080
        // viewport gives size 720, a vertical offset of 180 and a scale of 0.5.
        val size = min(width, height); if (size <= 0f) return
        tap((x - (width - size) / 2f) * 360f / size, (y - (height - size) / 2f) * 360f / size)
    }
    override fun tap(x: Float, y: Float) {
        if (x < 0f || y < 0f || x > 360f || y > 360f) return
        if (phase != Phase.PLAY) {
            when (phase) {
                Phase.ROOM -> if (y in 159f..211f && x in 60f..176f) { menuFocus = 0; selectMenu() }
                    else if (y in 159f..211f && x in 184f..300f && !settings.ai) { menuFocus = 1; selectMenu() }
                    else if (y in 259f..310f && x in 113f..247f) { menuFocus = 2; selectMenu() }
                // Menu rows are 58 units tall starting at y 105. So y 200 gives (95 / 58) = 1,
                // which selects the draw button.
                Phase.ACTIONS -> if (x in 90f..270f && y in 105f..278f) { menuFocus = ((y - 105f) / 58f).toInt().coerceIn(0, 2); selectMenu() }
                Phase.DRAW_CONFIRM, Phase.FORFEIT_CONFIRM -> if (y in 228f..284f) { if (x in 60f..172f) { menuFocus = 0; selectMenu() } else if (x in 188f..300f) { menuFocus = 1; selectMenu() } }
                Phase.RESULT -> if (y in 229f..289f) { if (x in 55f..173f) { menuFocus = 0; selectMenu() } else if (x in 187f..305f) { menuFocus = 1; selectMenu() } }
                Phase.PLAY -> {}
            }
            return
        }
        // Unzoomed intersections are 22.5 apart starting at 22.5, and zoomed ones are 50 apart
        // starting at 30. Rounding picks the nearest one: x 40 unzoomed gives 17.5 / 22.5 ≈ 0.78,
        // so column 1.
        val origin = if (zoomed) 30f else 22.5f; val cell = if (zoomed) 50f else 22.5f
        val tx = ((x - origin) / cell).roundToInt(); val ty = ((y - origin) / cell).roundToInt()
        val range = if (zoomed) 0..6 else 0..14
        if (tx in range && ty in range) {
            val actual = (if (zoomed) zoomY + ty else ty) * 15 + (if (zoomed) zoomX + tx else tx)
            // A tap on the cursor's intersection places a stone, and a tap elsewhere only moves
            // the cursor. keepCursorVisible runs in both cases.
            if (actual == cursor) place() else cursor = actual; keepCursorVisible()
        }
    }
    override fun render(p: Painter) {
        if (phase == Phase.ROOM) { renderRoom(p); return }
        renderBoard(p)
        if (!over) {
            p.rect(164f, 346f, 32f, 14f, 0xFFF7FBFD.toInt())
            // Rounding up means 0.2 seconds left shows as 1s.
            p.text("${ceil(remaining).toInt()}s", 180f, 358f, 12f, OriginalMapleMenu.INK, true)
        }
        if (phase != Phase.PLAY) renderMenu(p)
    }
    private fun renderRoom(p: Painter) {
        OmokPresentation.panel(p, "SLIME & MUSHROOM", if (settings.ai) "Local computer opponent" else "Two players on this device")
        for (side in 1..2) { val x = if (side == 1) 118f else 242f
            OmokPresentation.piece(p, side, x, 125f, 2f)
            p.text(if (side == 1) "Mushroom" else "Slime", x, 156f, 13f, 0xFF365C70.toInt(), true)
            p.image(if (ready[side - 1]) "omok-readyOn" else "omok-readyOff", x - 5.5f, 166f, 11f, 11f)
            OmokPresentation.button(p, "btReady", x - 44f, 184f, 88f, menuFocus == side - 1, side == 1 || !settings.ai)
        }
        OmokPresentation.button(p, "btStart", 122f, 270f, 116f, menuFocus == 2, ready.all { it })
    }
    private fun textButton(p: Painter, label: String, x: Float, y: Float, width: Float, selected: Boolean) {
        p.rect(x - 2f, y - 2f, width + 4f, 39f, if (selected) 0xFFE3A52A.toInt() else 0xFF7199B0.toInt(), 3f)
        p.rect(x, y, width, 35f, 0xFFD7ECF7.toInt(), 2f)
        p.text(label, x + width / 2f, y + 23f, 14f, OriginalMapleMenu.INK, true)
    }
    private fun renderMenu(p: Painter) { p.rect(29f, 64f, 302f, 246f, 0xEEF7FBFD.toInt(), 8f)
        when (phase) {
            Phase.ACTIONS -> { p.text("Game options", 180f, 93f, 18f, OriginalMapleMenu.INK, true); textButton(p, "Return to board", 100f, 115f, 160f, menuFocus == 0)
                OmokPresentation.button(p, "btDraw", 138f, 169f, 84f, menuFocus == 1); OmokPresentation.button(p, "btAbsten", 138f, 227f, 84f, menuFocus == 2) }
            Phase.DRAW_CONFIRM, Phase.FORFEIT_CONFIRM -> { val draw = phase == Phase.DRAW_CONFIRM
                p.text(if (draw) "Request a draw?" else "Give up this game?", 180f, 127f, 18f, OriginalMapleMenu.INK, true)
                p.text(if (draw) "Both players must agree." else "The other player will win.", 180f, 166f, 13f, 0xFF365C70.toInt(), true)
                textButton(p, "Cancel", 66f, 242f, 100f, menuFocus == 0); textButton(p, if (draw) "Agree" else "Give up", 194f, 242f, 100f, menuFocus == 1) }
            Phase.RESULT -> { p.image(when (board.winner) { 1 -> "omok-win"; 2 -> "omok-lose"; else -> "omok-draw" }, 57f, 89f, 246f, 115f)
                p.text(status, 180f, 221f, 15f, 0xFF365C70.toInt(), true); textButton(p, "New game", 63f, 249f, 102f, menuFocus == 0); textButton(p, "Records", 195f, 249f, 102f, menuFocus == 1) }
            else -> {} } }
    private fun renderBoard(p: Painter) { p.image("omok-board", 0f, 0f, 360f, 360f)
        // The source region uses 24 units per intersection: 7.2 intersections make 172.8 units,
        // which are stretched to fill 360.
        if (zoomed) { p.imageRegion("omok-board", 0f, 0f, 360f, 360f, zoomX * 24 + 9.6f, zoomY * 24 + 9.6f, 172.8f, 172.8f)
            // Pieces are scaled by 50 / 24 to match the zoomed 50-unit spacing. The frame index is
            // mapped back to the full board.
            for (y in 0..6) for (x in 0..6) { val value = board.at(zoomX + x, zoomY + y); if (value > 0) OmokPresentation.piece(p, value, 30f + x * 50f, 30f + y * 50f, 50f / 24f, pieceFrame((zoomY + y) * 15 + x + zoomX)) }
            val x = 30f + (cursor % 15 - zoomX) * 50f; val y = 30f + (cursor / 15 - zoomY) * 50f
            p.line(x - 22f, y - 23f, x + 22f, y - 23f, 0xFF3D6752.toInt(), 3f); p.line(x - 22f, y + 23f, x + 22f, y + 23f, 0xFF3D6752.toInt(), 3f); return }
        board.cells.forEachIndexed { i, value -> if (value != 0) OmokPresentation.piece(p, value, 22.5f + i % 15 * 22.5f, 22.5f + i / 15 * 22.5f, 22.5f / 24f, pieceFrame(i)) }
        // The last-move dot sits 10 units below its intersection.
        if (board.last >= 0) p.circle(22.5f + board.last % 15 * 22.5f, 32.5f + board.last / 15 * 22.5f, 2.3f, Palette.pink)
        val x = 22.5f + cursor % 15 * 22.5f; val y = 22.5f + cursor / 15 * 22.5f; val color = 0xFF3D6752.toInt()
        p.line(x - 10f, y - 12f, x + 10f, y - 12f, color, 2f); p.line(x - 12f, y - 10f, x - 12f, y + 10f, color, 2f)
        p.line(x - 10f, y + 12f, x + 10f, y + 12f, color, 2f); p.line(x + 12f, y - 10f, x + 12f, y + 10f, color, 2f)
    }
}
