/*
 * Runs one two-player Tableturf match. Decks are shuffled once from a seed. Each seat then submits
 * a card play, a pass or an opening redraw through command. A turn resolves as soon as both seats
 * are locked, or when advance finds that the 45-second deadline has passed. Resolution passes
 * board state and both intents to TableturfResolution and refills the hand slot that was used.
 * After turn 12 it picks the winner by counting board cells.
 */
package com.dalmefen.retrogames

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlin.random.Random

class OnlineTableturfSession(
    stageIndex: Int,
    seed: Int,
    started: Long,
    decks: List<List<Int>>,
) : OnlineSession {
    /**
     * Each turn allows 45000 ms, counted from the moment the previous turn resolved; the deadline
     * stops moving once winner is set.
     */
    override var deadline: Long = started + 45000L
        private set

    /**
     * This is 0 while the match is running, then 1 or 2 for the seat with more cells, or 3 on a
     * tie.
     */
    override var winner: Int = 0
        private set

    val stage: TableturfStage = OriginalTableturfBoards.stages[stageIndex]
    private val random = Random(seed)
    /**
     * This shadows the constructor's decks parameter. Each id list must pass the deck check, is
     * mapped to card data, and is shuffled with the seeded generator, deck 0 before deck 1, so the
     * same seed and decks give the same order.
     */
    private val decks = decks.map { ids ->
        require(TableturfDeckLibrary.valid(ids))
        ids.map { OriginalTableturfData.byNumber.getValue(it) }.shuffled(random).toMutableList()
    }
    /**
     * this.decks refers to the shuffled card lists, not the id parameter. Each hand starts as the
     * top four cards, which is why next starts at 4.
     */
    private val hands = this.decks.map { it.take(4).toMutableList() }
    private val next = intArrayOf(4, 4)
    private val redrawn = booleanArrayOf(false, false)
    private var board = stage.initialBoard()
    private var owners = mapOf(stage.playerStart to 1, stage.opponentStart to 2)
    private var charged = emptySet<Int>()
    private var points = IntArray(3)
    private val locked = booleanArrayOf(false, false)
    /**
     * A seat's intent stays null when it passes or never submits, and its slot stays -1 until it
     * locks.
     */
    private val intents = arrayOfNulls<TurfPlacement>(2)
    private val slots = intArrayOf(-1, -1)

    var turn = 1
        private set

    override fun advance(now: Long): Boolean {
        var changed = false
        // Loops so that a long gap resolves every missed turn in order. Each resolve is stamped
        // with the old deadline, which puts the next deadline 45000 ms later, until a deadline is
        // still in the future or the match ends.
        while (winner == 0 && now >= deadline) {
            resolve(deadline)
            changed = true
        }
        return changed
    }

    override fun command(seat: Int, body: JsonObject, now: Long) {
        val p = seat - 1
        // Rejects seats other than 1 and 2, a finished match, a stale turn number and a second
        // submission in the same turn.
        require(p in 0..1 && winner == 0 && body.num("turn") == turn && !locked[p]) {
            "Turn is no longer available"
        }
        // A redraw is allowed once, on turn 1 only. It reshuffles the whole deck and deals a new
        // top four. It does not lock the seat, and next stays at 4, so later draws come from the
        // reshuffled order.
        if (body["action"]?.jsonPrimitive?.content == "redraw") {
            require(turn == 1 && !redrawn[p]) { "Opening hand already accepted" }
            decks[p].shuffle(random)
            hands[p].clear()
            hands[p].addAll(decks[p].take(4))
            redrawn[p] = true
            return
        }
        val slot = body.num("slot", -1)
        require(slot in hands[p].indices) { "Choose a card to play or discard" }
        // A pass still needs a valid slot because that card is discarded, and it leaves the intent
        // null.
        if (!body.flag("pass")) {
            val card = hands[p][slot]
            // Missing coordinates default to -100; the legality check must still accept the
            // placement.
            val x = body.num("x", -100)
            val y = body.num("y", -100)
            val rotation = body.num("rotation")
            val special = body.flag("special")
            require(
                TableturfLegality.legal(
                    stage.width,
                    stage.height,
                    board,
                    owners,
                    points,
                    card,
                    x,
                    y,
                    rotation,
                    seat,
                    special
                )
            ) { "Illegal card placement" }
            intents[p] = TurfPlacement(card, x, y, rotation, special)
        }
        slots[p] = slot
        locked[p] = true
        // When the second seat locks, the turn resolves at once, so the next deadline is counted
        // from this command's time.
        if (locked.all { it }) resolve(now)
    }

    private fun resolve(now: Long) {
        val result = TableturfResolution.resolve(
            stage.width,
            stage.height,
            board,
            owners,
            charged,
            points,
            intents[0],
            intents[1]
        )
        board = result.board
        owners = result.specialOwners
        charged = result.charged
        points = result.points
        for (p in 0..1) {
            // A seat that never locked still has slot -1, so it loses its first hand card. The
            // replacement card goes into the same slot while the deck lasts.
            val slot = slots[p].coerceAtLeast(0)
            hands[p].removeAt(slot)
            if (next[p] < decks[p].size) hands[p].add(slot, decks[p][next[p]++])
            intents[p] = null
            slots[p] = -1
            locked[p] = false
        }
        // Turn 12 is the last turn. For example, 30 cells of 1 against 28 cells of 2 gives winner
        // 1, and equal counts give 3; the deadline is then left unchanged.
        if (turn == 12) {
            val ink = board.count { it == 1 }
            val opponent = board.count { it == 2 }
            winner = when {
                ink > opponent -> 1
                opponent > ink -> 2
                else -> 3
            }
        } else {
            turn++
            deadline = now + 45000L
        }
    }

    override fun view(seat: Int, now: Long): JsonObject = buildJsonObject {
        put("board", numbers(board.asIterable()))
        put("width", stage.width)
        put("height", stage.height)
        put("stage", stage.id)
        put("turn", turn)
        put("points", numbers(points.asIterable()))
        // JSON object keys must be strings, so cell indices become text, for example 37 becomes
        // "37".
        put("specialOwners", JsonObject(owners.mapKeys { it.key.toString() }.mapValues { JsonPrimitive(it.value) }))
        put("charged", numbers(charged))
        put("locked", flags(locked.asIterable()))
        // Counts cards left as 15 minus the draw index, so a next of 4 shows 11.
        put("remaining", numbers(next.map { 15 - it }))
        // Only the asking seat's redraw flag and hand are sent. The other seat's locked flag is
        // visible, but its cards are not.
        put("redrawn", redrawn[seat - 1])
        put(
            "hand",
            JsonArray(
                hands[seat - 1].map { card ->
                    buildJsonObject {
                        put("number", card.number)
                        put("name", card.name)
                        put("special", card.special)
                        put("cost", card.cost)
                        put("texture", card.texture)
                        put("cells", JsonArray(card.cells.map { numbers(listOf(it.first, it.second)) }))
                    }
                }
            )
        )
    }
}
