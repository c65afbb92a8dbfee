// A stand-in for the game's score-and-rooms server, for local play and tests only. It serves the
// HTTP API that the app's own online client (OnlineController over JvmOnlineTransport) speaks on
// 127.0.0.1 and does the real work through the app's own classes: OnlineOmokSession,
// OnlineCardsSession, OnlineTableturfSession, OnlineReplayVerifier and TableturfDeckLibrary. State
// lives in memory; a token it does not know (from before a restart) is taken as a new player.
// Arguments: [port (default 8787, 0 picks a free one)] [user:password (optional site login checked
// on every request)].
package com.dalmefen.retrogames.server

import com.dalmefen.retrogames.GameId
import com.dalmefen.retrogames.OnlineCardsSession
import com.dalmefen.retrogames.OnlineOmokSession
import com.dalmefen.retrogames.OnlineReplayVerifier
import com.dalmefen.retrogames.OnlineSession
import com.dalmefen.retrogames.OnlineTableturfSession
import com.dalmefen.retrogames.OnlineWire
import com.dalmefen.retrogames.OriginalTableturfBoards
import com.dalmefen.retrogames.TableturfDeckLibrary
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import kotlin.random.Random
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

class OnlineServer(private val now: () -> Long = System::currentTimeMillis, private val login: String? = null) {
    private class Player(val id: String, var nickname: String)
    private class Entry(val player: Player, val score: Int, val verification: String, val time: Long)
    private data class Options(val strict: Boolean, val cardCount: Int, val stage: Int) {
        fun key(game: GameId): Any = when (game) { GameId.OMOK -> strict; GameId.CARDS -> cardCount; else -> stage }
    }
    private class Seat(val player: Player) { var ready = false; var deck = emptyList<Int>(); var rematch = false }
    private class Room(val code: String, val game: GameId, val password: String, val options: Options) {
        val seats = arrayOfNulls<Seat>(2)
        var phase = "lobby"; var revision = 1L; var session: OnlineSession? = null
        var winner = 0; var drawOfferedBy = 0
        val commands = mutableSetOf<String>()
    }
    private class Waiter(val player: Player, val game: GameId, val options: Options, var polled: Long) { var room: Room? = null }
    private class Reply(val status: Int, val body: JsonObject) : Exception()

    private val boardGames = listOf(GameId.OMOK, GameId.CARDS, GameId.TABLETURF)
    private val players = mutableMapOf<String, Player>()
    private var playerCount = 0
    private val runIds = mutableSetOf<String>()
    private val scores = mutableMapOf<Pair<String, String>, MutableList<Entry>>()
    // Board mode -> player -> wins, draws, losses.
    private val results = mutableMapOf<String, MutableMap<Player, IntArray>>()
    private val rooms = mutableMapOf<String, Room>()
    private val waiters = mutableListOf<Waiter>()
    private var server: HttpServer? = null

    /** Binds 127.0.0.1:[port] and returns the port bound. One thread serves every request. */
    fun start(port: Int): Int {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/api/v1", ::handle)
        http.start()
        server = http
        return http.address.port
    }

    fun stop() { server?.stop(0) }

    private fun handle(exchange: HttpExchange) {
        val reply = try { route(exchange) } catch (reply: Reply) { reply } catch (e: Exception) { Reply(500, OnlineWire.obj("message" to (e.message ?: "Server error"))) }
        val bytes = reply.body.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun ok(body: JsonObject) = Reply(200, body)
    private fun fail(status: Int, message: String): Nothing = throw Reply(status, OnlineWire.obj("message" to message))
    private fun need(condition: Boolean) { if (!condition) fail(409, "Not possible at this point of the match") }

    private fun route(exchange: HttpExchange): Reply {
        val time = now()
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.removePrefix("/api/v1")
        val raw = exchange.requestBody.readNBytes(262_145)
        if (raw.size > 262_144) fail(413, "Request body too large")
        val body = if (raw.isEmpty()) OnlineWire.obj() else runCatching { OnlineWire.parse(raw.decodeToString()) }.getOrElse { fail(400, "Body must be a JSON object") }
        if (login != null && exchange.requestHeaders.getFirst("Authorization") != "Basic " + Base64.getEncoder().encodeToString(login.toByteArray())) {
            fail(401, "Sign in with the site's username and password")
        }
        if (method == "POST" && path == "/identities") {
            val player = Player("p${++playerCount}", nickname(body))
            val token = UUID.randomUUID().toString()
            players[token] = player
            return ok(OnlineWire.obj("playerId" to player.id, "token" to token, "nickname" to player.nickname))
        }
        val token = exchange.requestHeaders.getFirst("X-Retro-Token").orEmpty()
        if (token.isBlank()) fail(401, "Identity required")
        val me = players.getOrPut(token) { Player("p${++playerCount}", "Player") }
        val parts = path.trim('/').split('/')
        val roomPath = parts.size in 2..3 && parts[0] == "rooms"
        return when {
            path == "/me" && method == "GET" -> ok(OnlineWire.obj("playerId" to me.id, "nickname" to me.nickname))
            path == "/me" && method == "POST" -> {
                me.nickname = nickname(body)
                ok(OnlineWire.obj("playerId" to me.id, "nickname" to me.nickname))
            }
            path == "/scores" && method == "POST" -> score(me, body, time)
            path == "/leaderboard" && method == "GET" -> leaderboard(query(exchange))
            path == "/rooms" && method == "POST" -> {
                val room = newRoom(boardGame(body), OnlineWire.text(body, "password"), options(body), me)
                ok(view(room, 1, time))
            }
            roomPath && parts.size == 2 && method == "GET" -> room(parts[1]).let { ok(view(it, seatOf(it, me), time)) }
            roomPath && parts.getOrNull(2) == "join" && method == "POST" -> join(me, room(parts[1]), body, time)
            roomPath && parts.getOrNull(2) == "command" && method == "POST" -> command(me, room(parts[1]), body, time)
            path == "/queue" && method in listOf("POST", "GET", "DELETE") -> queue(me, method, body, time)
            else -> fail(404, "Not found")
        }
    }

    private fun nickname(body: JsonObject): String {
        val name = OnlineWire.text(body, "nickname").trim()
        if (name.length !in 1..24) fail(400, "Name must have 1 to 24 characters")
        return name
    }

    private fun query(exchange: HttpExchange): Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&')
        .filter { '=' in it }.associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }

    private fun score(me: Player, body: JsonObject, time: Long): Reply {
        val game = GameId.entries.firstOrNull { it.id == OnlineWire.text(body, "game") }
        val score = OnlineWire.int(body, "score", -1)
        if (game == null || game in boardGames || score < 0) fail(400, "Unknown game or invalid score")
        val runId = OnlineWire.text(body, "runId")
        // A client re-sends after a timeout, so a known run is answered as accepted again.
        if (runId in runIds) return ok(OnlineWire.obj("runId" to runId, "duplicate" to true))
        val mode = OnlineWire.text(body, "mode")
        val replay = body["replay"] as? JsonObject
        if (replay != null) try {
            OnlineReplayVerifier.verify(replay, game.id, OnlineWire.int(body, "seed"), score, mode)
        } catch (e: Exception) {
            fail(422, e.message ?: "Replay rejected")
        }
        val verification = if (replay == null) "submitted" else "replay_checked"
        runIds += runId
        scores.getOrPut(game.id to mode) { mutableListOf() } += Entry(me, score, verification, time)
        return ok(OnlineWire.obj("runId" to runId, "verification" to verification))
    }

    private fun leaderboard(query: Map<String, String>): Reply {
        val game = query["game"].orEmpty()
        val mode = query["mode"].orEmpty()
        val rows = if (boardGames.any { it.id == game }) {
            // Board modes rank by 3 points a win and 1 a draw; the verification filter does not apply.
            results[mode].orEmpty().entries.sortedByDescending { (_, r) -> 3 * r[0] + r[1] }.map { (player, r) ->
                OnlineWire.obj("nickname" to player.nickname, "score" to 3 * r[0] + r[1], "wins" to r[0], "draws" to r[1], "losses" to r[2])
            }
        } else {
            val checkedOnly = query["verification"] == "replay_checked"
            scores[game to mode].orEmpty().filter { !checkedOnly || it.verification == "replay_checked" }
                .sortedWith(compareByDescending<Entry> { it.score }.thenBy { it.time }).distinctBy { it.player }
                .map { OnlineWire.obj("nickname" to it.player.nickname, "score" to it.score, "verification" to it.verification) }
        }
        return ok(OnlineWire.obj("entries" to JsonArray(rows.mapIndexed { index, row -> JsonObject(row + ("rank" to JsonPrimitive(index + 1))) })))
    }

    private fun boardGame(body: JsonObject) =
        boardGames.firstOrNull { it.id == OnlineWire.text(body, "game") } ?: fail(400, "Rooms are only for board games")

    private fun options(body: JsonObject): Options {
        val o = OnlineWire.objectAt(body, "options")
        val options = Options(OnlineWire.bool(o, "strict", true), OnlineWire.int(o, "cardCount", 12), OnlineWire.int(o, "stage"))
        if (options.cardCount !in listOf(12, 20, 30) || options.stage !in OriginalTableturfBoards.stages.indices) fail(400, "Invalid room options")
        return options
    }

    private fun newRoom(game: GameId, password: String, options: Options, host: Player): Room {
        var code: String
        do code = (1..6).map { "ABCDEFGHIJKLMNOPQRSTUVWXYZ23456789".random() }.joinToString("") while (code in rooms)
        return Room(code, game, password, options).also { it.seats[0] = Seat(host); rooms[code] = it }
    }

    private fun room(code: String) = rooms[code] ?: fail(404, "Room not found")

    private fun seatOf(room: Room, me: Player): Int =
        room.seats.indexOfFirst { it?.player == me }.takeIf { it >= 0 }?.plus(1) ?: fail(403, "Not a member of this room")

    private fun join(me: Player, room: Room, body: JsonObject, time: Long): Reply {
        room.seats.indexOfFirst { it?.player == me }.takeIf { it >= 0 }?.let { return ok(view(room, it + 1, time)) }
        if (OnlineWire.text(body, "password") != room.password) fail(403, "Wrong room password")
        if (room.phase != "lobby" || room.seats[1] != null) fail(409, "Room is full")
        room.seats[1] = Seat(me)
        room.revision++
        return ok(view(room, 2, time))
    }

    /** Lets the session's timers run and closes the match once it has a winner. */
    private fun settle(room: Room, time: Long) {
        val session = room.session ?: return
        if (room.phase != "playing") return
        if (session.advance(time)) room.revision++
        if (session.winner != 0) finish(room, session.winner)
    }

    private fun finish(room: Room, winner: Int) {
        room.winner = winner
        room.phase = "finished"
        room.drawOfferedBy = 0
        room.revision++
        val mode = when (room.game) {
            GameId.OMOK -> "online-omok-${if (room.options.strict) "strict" else "freestyle"}"
            GameId.CARDS -> "online-matchCards-${room.options.cardCount}"
            else -> "online-tableturf-stage${room.options.stage}"
        }
        val table = results.getOrPut(mode) { linkedMapOf() }
        room.seats.forEachIndexed { index, seat ->
            if (seat != null) table.getOrPut(seat.player) { IntArray(3) }[if (winner == 3) 1 else if (winner == index + 1) 0 else 2]++
        }
    }

    private fun view(room: Room, seat: Int, time: Long): JsonObject {
        settle(room, time)
        val session = room.session
        return OnlineWire.obj(
            "code" to room.code,
            "phase" to room.phase,
            "seat" to seat,
            "host" to (seat == 1),
            "revision" to room.revision,
            "players" to JsonArray(room.seats.map { it?.let { s -> OnlineWire.obj("nickname" to s.player.nickname, "ready" to s.ready) } ?: JsonNull }),
            "state" to (session?.view(seat, time) ?: OnlineWire.obj()),
            "winner" to room.winner,
            "drawOfferedBy" to room.drawOfferedBy,
            "deadline" to (session?.deadline ?: 0L),
            "serverTime" to time,
        )
    }

    private fun begin(room: Room, time: Long) {
        val seed = Random.nextInt()
        room.session = when (room.game) {
            GameId.OMOK -> OnlineOmokSession(room.options.strict, time)
            GameId.CARDS -> OnlineCardsSession(room.options.cardCount, seed, time)
            else -> {
                val decks = room.seats.map { it?.deck.orEmpty() }
                if (!decks.all { TableturfDeckLibrary.valid(it) }) fail(400, "Both players need a valid 15-card deck")
                OnlineTableturfSession(room.options.stage, seed, time, decks)
            }
        }
        room.phase = "playing"
        room.winner = 0
        room.drawOfferedBy = 0
        room.seats.forEach { it?.rematch = false }
    }

    private fun command(me: Player, room: Room, body: JsonObject, time: Long): Reply {
        val seat = seatOf(room, me)
        settle(room, time)
        val commandId = OnlineWire.text(body, "commandId")
        if (commandId in room.commands) return ok(view(room, seat, time))
        val action = OnlineWire.text(body, "action")
        // Both Tableturf seats act in the same turn, so game actions rely on the session's own turn
        // checks; lobby and match actions need the revision the player saw.
        if (action !in listOf("move", "submit", "redraw") && OnlineWire.long(body, "expectedRevision") != room.revision) {
            fail(409, "The room changed; try again")
        }
        val mine = room.seats[seat - 1]!!
        val other = room.seats[2 - seat]
        val deck = (body["deck"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.intOrNull }
        val playing = room.phase == "playing"
        when (action) {
            "ready" -> {
                need(room.phase == "lobby")
                mine.ready = OnlineWire.bool(body, "ready")
                if (deck != null) mine.deck = deck
            }
            "start" -> {
                if (seat != 1) fail(403, "Only the host can start")
                if (room.phase != "lobby" || other?.ready != true) fail(409, "Wait for a ready opponent")
                if (deck != null) mine.deck = deck
                begin(room, time)
            }
            "move", "submit", "redraw" -> {
                need(playing)
                try {
                    room.session!!.command(seat, body, time)
                } catch (e: IllegalArgumentException) {
                    fail(400, e.message ?: "Illegal move")
                }
            }
            "offer_draw" -> { need(playing); room.drawOfferedBy = seat }
            "decline_draw" -> { need(playing); room.drawOfferedBy = 0 }
            "accept_draw" -> { need(playing && room.drawOfferedBy == 3 - seat); finish(room, 3) }
            "resign" -> { need(playing); finish(room, 3 - seat) }
            "rematch" -> {
                need(room.phase == "finished")
                mine.rematch = true
                if (other?.rematch == true) begin(room, time)
            }
            "leave" -> {
                if (playing) finish(room, 3 - seat)
                room.seats[seat - 1] = null
                // A host leaving the lobby closes the room; the other player's next look finds 404.
                if (seat == 1 && room.phase == "lobby" || room.seats.all { it == null }) rooms.remove(room.code)
            }
            else -> fail(400, "Unknown action")
        }
        room.revision++
        room.commands += commandId
        return ok(if (action == "leave") OnlineWire.obj("left" to true) else view(room, seat, time))
    }

    private fun queue(me: Player, method: String, body: JsonObject, time: Long): Reply {
        waiters.removeAll { time - it.polled > 10_000 }
        if (method == "POST") {
            val game = boardGame(body)
            val options = options(body)
            waiters.removeAll { it.player == me }
            val partner = waiters.firstOrNull { it.room == null && it.game == game && it.options.key(game) == options.key(game) }
            if (partner == null) {
                waiters += Waiter(me, game, options, time)
                return ok(OnlineWire.obj("queued" to true))
            }
            // The earlier waiter hosts; it learns of the room on its next GET /queue.
            val room = newRoom(game, "", partner.options, partner.player)
            room.seats[1] = Seat(me)
            partner.room = room
            return ok(OnlineWire.obj("queued" to false, "room" to view(room, 2, time)))
        }
        val mine = waiters.firstOrNull { it.player == me } ?: return ok(OnlineWire.obj("queued" to false))
        mine.polled = time
        val room = mine.room
        if (room != null || method == "DELETE") waiters.remove(mine)
        return ok(if (room != null) OnlineWire.obj("queued" to false, "room" to view(room, 1, time)) else OnlineWire.obj("queued" to (method == "GET")))
    }
}

fun main(args: Array<String>) {
    val port = OnlineServer(login = args.getOrNull(1)).start(args.getOrNull(0)?.toInt() ?: 8787)
    println("Online stand-in listening on http://127.0.0.1:$port")
}
