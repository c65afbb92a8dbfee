/*
 * Runs a two-seat Cards match by driving a CardsGame the way a local player would. The constructor
 * writes settings to memory storage and presses A three times to reach the preview phase. advance
 * steps the game in slices of up to 50 ms and reports whether any visible state changed. command
 * checks the seat's turn and chosen card, then turns it into a tap at that card's centre, and view
 * serializes state with unrevealed faces hidden.
 */
package com.dalmefen.retrogames

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Online Cards match for seats 1 and 2 on top of CardsGame; views expose only faces that are visible.
internal class OnlineCardsSession(cardCount: Int, seed: Int, started: Long) : OnlineSession {
    private val input = Input()
    private var clock = started
    val game: CardsGame

    init {
        val cardCounts = listOf(12, 20, 30)
        require(cardCount in cardCounts)
        val storage = MemoryStorage()
        storage.write("settings.ai", "0")
        // The card size is stored as an index into cardCounts, so 20 cards becomes "1".
        storage.write("settings.cardSize", cardCounts.indexOf(cardCount).toString())
        game = CardsGame(Settings(storage), seed)
        game.press(Action.A)
        game.press(Action.A)
        game.press(Action.A)
        // Construction fails unless the three presses land in PREVIEW.
        check(game.phase == CardsGame.Phase.PREVIEW)
    }

    override fun advance(now: Long): Boolean {
        val before = signature()
        // Time going backwards is treated as no elapsed time.
        var remaining = (now - clock).coerceAtLeast(0L)
        while (remaining > 0 && !game.over) {
            // Example: 120 ms elapsed runs updates of 50, 50 and 20 ms, stopping early once the
            // game ends.
            val step = minOf(remaining, 50L)
            game.update(step / 1000f, input)
            remaining -= step
        }
        // The clock never moves backwards.
        clock = maxOf(clock, now)
        return signature() != before
    }

    override fun command(seat: Int, body: kotlinx.serialization.json.JsonObject, now: Long) {
        require(winner == 0 && game.phase == CardsGame.Phase.PLAY && seat == game.turn + 1 && !game.resolvingPair) {
            "Wait for your turn"
        }
        // A missing index yields -1, which fails the range check below.
        val index = body.num("index", -1)
        require(index in game.cards.indices && !game.matched[index] && index !in game.visible) {
            "Card is unavailable"
        }
        // The game resolves the tap from screen geometry, so the tap is placed at the centre of
        // the card's box.
        val box = OriginalCardsPresentation.geometry(game.columns, game.rows)[index]
        game.tap(box.x + box.width / 2f, box.y + box.height / 2f)
    }

    override val winner: Int
        get() = when {
            !game.over -> 0
            // 3 marks a finished game with no winner.
            game.winner == 0 -> 3
            else -> game.winner
        }

    override val deadline: Long
        get() = clock + ((if (game.phase == CardsGame.Phase.PREVIEW) game.previewDuration - game.previewElapsed else game.remaining).coerceAtLeast(0f) * 1000f).toLong()

    override fun view(seat: Int, now: Long): kotlinx.serialization.json.JsonObject = buildJsonObject {
        val preview = game.phase == CardsGame.Phase.PREVIEW
        // Hidden cards are sent as -1 so clients never learn unrevealed faces.
        put("cards", numbers(game.cards.indices.map { i ->
            if (game.matched[i] || i in game.visible ||
                (preview && OriginalCardsOpening.frame(game.previewElapsed, i).face)
            ) game.cards[i] else -1
        }))
        put("matched", flags(game.matched.asIterable()))
        put("visible", numbers(game.visible))
        put("points", numbers(game.points.asIterable()))
        put("turn", game.turn + 1)
        put("columns", game.columns)
        put("rows", game.rows)
        put("preview", preview)
        put("resolving", game.resolvingPair)
        put("previewElapsed", game.previewElapsed)
        put("previewDuration", game.previewDuration)
    }

    /**
     * Timers are left out, so advance reports a change only when game state moves, not when time
     * merely passes.
     */
    private fun signature() = "${game.phase}:${game.turn}:${game.visible}:${game.matched.toList()}:${game.points.toList()}:${game.over}"
}
