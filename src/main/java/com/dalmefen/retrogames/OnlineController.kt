/*
 * Keeps one game's online session: it saves settings, identity, the score queue and the current
 * room code in Storage, sends requests through an optional OnlineTransport, and matches each
 * asynchronous reply to its callback by request id. Callers must invoke update() repeatedly,
 * because it delivers replies, times out stale requests, polls the room or matchmaking queue, and
 * sends queued scores one at a time. busy stops a second user action from starting while one is
 * running. roomGeneration, compared against a copy taken when a request starts, makes callbacks
 * from an earlier room session do nothing. changeSerial rises whenever visible state changes, so a
 * caller can watch it to redraw.
 */
package com.dalmefen.retrogames

import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * now() timestamps requests, spaces polls and score sends, and seeds the unique ids.
 */
class OnlineController(
    val id: GameId,
    private val storage: Storage,
    private val now: () -> Long,
) {

    /**
     * With no transport, every request calls its callback at once with status 0, which errorText
     * shows as offline.
     */
    var transport: OnlineTransport? = null
    /**
     * Set only by connect() here, and required by update() before it polls a room or the queue.
     */
    var active = false
    var changeSerial = 0
        private set

    var endpoint = storage.read("online.endpoint") ?: "https://scores.example"
        private set
    /**
     * player.initials is read before online.nickname, but configure writes only online.nickname,
     * so a saved initials value still wins when the controller is next created.
     */
    var nickname = storage.read("player.initials") ?: storage.read("online.nickname") ?: "Player"
        private set
    var username = storage.read("online.username") ?: ""
        private set
    private var password = storage.read("online.password") ?: ""
    private var token = storage.read("online.token") ?: ""
    var playerId = storage.read("online.playerId") ?: ""
        private set
    var enabled = storage.read("online.enabled") == "1"
        private set
    var connected = false
        private set
    var busy = false
        private set
    var message = ""
        private set
    /**
     * Incremented before each send, so every pending entry gets a fresh key.
     */
    private var requestId = 0
    private var lastPoll = 0L
    private var lastSend = 0L
    private var sendingScore = false
    // Bumped whenever the room session changes so late responses can be ignored.
    private var roomGeneration = 0
    var queued = false
        private set
    var room: JsonObject? = null
        private set
    var entries = JsonArray(emptyList())
        private set
    var recordsMode = ""
        private set
    var verificationFilter = if (id == GameId.FLAPPY || id == GameId.JUMP) "replay_checked" else "submitted"
        private set
    /**
     * Keyed by request id in send order. A reply whose id is no longer here, because it timed out
     * or configure cleared the map, is dropped.
     */
    private val pending = linkedMapOf<Int, Pending>()
    /**
     * If the saved JSON is malformed or any element is not an object, the whole saved queue starts
     * out empty.
     */
    private val outbox = runCatching {
        Json.parseToJsonElement(storage.read("online.outbox") ?: "[]").jsonArray.map { it.jsonObject }.toMutableList()
    }.getOrDefault(mutableListOf())

    val pendingScores; get() = outbox.size
    val roomCode; get() = room?.let { OnlineWire.text(it, "code") }.orEmpty()
    val phase; get() = room?.let { OnlineWire.text(it, "phase") }.orEmpty()
    val seat; get() = room?.let { OnlineWire.int(it, "seat") } ?: 0
    val state; get() = room?.let { OnlineWire.objectAt(it, "state") } ?: JsonObject(emptyMap())
    val boardGame; get() = id == GameId.OMOK || id == GameId.CARDS || id == GameId.TABLETURF

    /**
     * Flips between the two filters and refetches with the last records mode. When offline, this
     * only sets the message.
     */
    fun cycleVerification() {
        verificationFilter = if (verificationFilter == "replay_checked") "submitted" else "replay_checked"
        leaderboard(recordsMode)
    }

    fun configure(address: String, name: String, user: String = username, secret: String? = null): Boolean {
        val clean = address.trim().trimEnd('/')
        if (!clean.startsWith("https://") && !clean.startsWith("http://127.0.0.1:") &&
            !clean.startsWith("http://localhost:") && !clean.startsWith("http://10.0.2.2:") || clean.contains('?') || clean.contains('#')) {
            message = "Use an HTTPS server address"
            return false
        }
        val cleanName = name.trim()
        if (cleanName.length !in 1..24) {
            message = "Name must have 1 to 24 characters"
            return false
        }
        // Clearing pending and bumping the generation drops every in-flight callback, and
        // resetting busy lets new requests start at once.
        pending.clear()
        busy = false
        sendingScore = false
        roomGeneration++
        if (clean != endpoint) {
            token = ""
            playerId = ""
            storage.write("online.token", "")
            storage.write("online.playerId", "")
            storage.write("online.room", "")
            room = null
            queued = false
        }
        endpoint = clean
        nickname = cleanName
        username = user.trim()
        if (secret != null) password = secret
        storage.write("online.endpoint", endpoint)
        storage.write("online.nickname", nickname)
        storage.write("online.username", username)
        storage.write("online.password", password)
        connected = false
        return true
    }

    /**
     * With a token, the identity is checked through GET /me, the nickname is pushed if the
     * server's copy differs, and then the saved room is recovered. Without a token, it registers
     * through POST /identities. enabled is saved even when a busy request makes it return early.
     */
    fun connect() {
        active = true
        enabled = true
        storage.write("online.enabled", "1")
        if (busy) return
        busy = true
        message = "Connecting..."
        if (token.isNotEmpty()) {
            request("GET", "/me") { code, response ->
                if (code !in 200..299) {
                    busy = false
                    fail(code, response)
                    return@request
                }
                if (OnlineWire.text(response, "nickname") != nickname) {
                    request("POST", "/me", OnlineWire.obj("nickname" to nickname)) { changed, next ->
                        busy = false
                        if (changed in 200..299) {
                            connected = true
                            message = "Connected"
                            recoverRoom()
                        } else fail(changed, next)
                    }
                } else {
                    busy = false
                    connected = true
                    message = "Connected"
                    recoverRoom()
                }
            }
            return
        }
        request("POST", "/identities", OnlineWire.obj("nickname" to nickname)) { code, response ->
            busy = false
            if (code in 200..299) {
                token = OnlineWire.text(response, "token")
                playerId = OnlineWire.text(response, "playerId")
                // The reply is stored even when a field is blank, but connected becomes true only
                // when both fields are present.
                connected = token.isNotBlank() && playerId.isNotBlank()
                storage.write("online.token", token)
                storage.write("online.playerId", playerId)
                message = if (connected) "Connected" else "Invalid identity response"
                changeSerial++
            } else fail(code, response)
        }
    }

    fun update() {
        // A body that fails to parse reaches the callback as an empty object, with the status
        // still attached.
        transport?.drain()?.forEach { response ->
            pending.remove(response.id)?.let { (_, callback) ->
                callback(response.status, runCatching { OnlineWire.parse(response.body) }.getOrDefault(OnlineWire.obj()))
            }
        }
        val time = now()
        // The keys are copied into a list before removal, so the map is not changed while it is
        // being filtered. For example, a request sent at 1000 times out on the first update after
        // 21000.
        pending.filterValues { time - it.at > 20_000 }.keys.toList().forEach { key ->
            pending.remove(key)?.callback?.invoke(0, OnlineWire.obj("error" to "Connection timed out"))
        }
        // A room refresh takes priority over queue polling. Neither sets busy, so a user action
        // can still start while a poll is in flight.
        if (connected && active && !busy && time - lastPoll > 750) {
            lastPoll = time
            if (roomCode.isNotEmpty()) refreshRoom()
            else if (queued) pollQueue()
        }
        // At most one score is in flight. Each attempt waits more than 5000 after the last one
        // started. Any other failure status keeps the item at the head, so it is retried.
        if (enabled && connected && !sendingScore && outbox.isNotEmpty() && time - lastSend > 5_000) {
            lastSend = time
            sendingScore = true
            val item = outbox.first()
            request("POST", "/scores", item) { code, response ->
                sendingScore = false
                // Rejected scores are dropped as well so they don't block the queue.
                if (code in 200..299 || code in intArrayOf(400, 409, 413, 422)) {
                    outbox.remove(item)
                    saveOutbox()
                    if (code !in 200..299) message = "Score not accepted: ${errorText(code, response)}"
                } else fail(code, response)
            }
        }
    }

    /**
     * Scores are only queued here, and update() delivers them later. A score of 0 is accepted.
     * Negative scores and board games are ignored.
     */
    fun submit(mode: String, score: Int, seed: Int, input: String = "mixed", replay: JsonObject? = null) {
        if (!enabled || boardGame || score < 0) return
        val item = OnlineWire.obj(
            "runId" to unique(),
            "game" to id.id,
            "mode" to mode,
            "score" to score,
            "seed" to seed,
            "input" to input,
            "build" to "phase2-v1",
        ).let { base -> if (replay == null) base else JsonObject(base + ("replay" to replay)) }
        // When the queue already holds 100 items, the newly built item is discarded.
        if (outbox.size >= 100) {
            message = "Online queue full; score saved locally"
            return
        }
        outbox += item
        saveOutbox()
    }

    /**
     * The mode is recorded even when offline, so cycleVerification can reuse it later.
     */
    fun leaderboard(mode: String) {
        recordsMode = mode
        if (!connected) {
            message = "Connect before viewing online records"
            return
        }
        // If another request already holds busy, this reply leaves busy alone and lets that
        // request's own callback clear it.
        val owned = !busy
        busy = true
        request("GET", "/leaderboard?game=${OnlineWire.encode(id.id)}&mode=${OnlineWire.encode(mode)}&verification=$verificationFilter") { code, response ->
            if (owned) busy = false
            if (code in 200..299) {
                entries = OnlineWire.array(response, "entries")
                message = if (entries.isEmpty()) "No online records yet" else "Online records"
                changeSerial++
            } else fail(code, response)
        }
    }

    /**
     * Sent with create and find. setOption replaces a single key.
     */
    var options = OnlineWire.obj("strict" to true, "cardCount" to 12, "stage" to 0)
    /**
     * Consulted only for TABLETURF ready and start commands, and an empty list adds no deck field.
     */
    var tableturfDeck: () -> List<Int> = { emptyList() }

    fun create(password: String = "") {
        roomRequest("/rooms", OnlineWire.obj("game" to id.id, "password" to password, "options" to options))
    }

    fun join(code: String, password: String = "") {
        // " ab3xyz " becomes "AB3XYZ" and passes. "AB1XYZ" fails because 0 and 1 are not in the
        // allowed set.
        val clean = code.trim().uppercase()
        if (!Regex("[A-Z2-9]{6}").matches(clean)) {
            message = "Enter a six-character room code"
            return
        }
        roomRequest("/rooms/$clean/join", OnlineWire.obj("password" to password))
    }

    /**
     * Bumping the generation makes any room or poll reply still in flight do nothing.
     */
    fun find() {
        if (!connected || busy) return
        busy = true
        roomGeneration++
        val generation = roomGeneration
        message = "Finding an opponent..."
        request("POST", "/queue", OnlineWire.obj("game" to id.id, "options" to options)) { code, response ->
            if (generation != roomGeneration) return@request
            busy = false
            if (code in 200..299) acceptQueue(response)
            else fail(code, response)
        }
    }

    fun cancelQueue() {
        if (busy) return
        busy = true
        roomGeneration++
        val generation = roomGeneration
        request("DELETE", "/queue") { code, response ->
            if (generation != roomGeneration) return@request
            busy = false
            if (code in 200..299) acceptQueue(response)
            else fail(code, response)
        }
    }

    fun command(action: String, vararg fields: Pair<String, Any?>) {
        val current = room ?: return
        if (busy) return
        busy = true
        val code = roomCode
        val generation = roomGeneration
        // expectedRevision comes from the snapshot held now. On a 409 the room is refetched, so
        // the next command carries the current revision.
        var body = OnlineWire.obj("commandId" to unique(), "expectedRevision" to OnlineWire.int(current, "revision"), "action" to action, *fields)
        val deck = if (id == GameId.TABLETURF && action in listOf("ready", "start")) tableturfDeck() else emptyList()
        if (deck.isNotEmpty()) body = JsonObject(body + ("deck" to JsonArray(deck.map { JsonPrimitive(it) })))
        request("POST", "/rooms/$code/command", body) { status, response ->
            if (generation != roomGeneration || roomCode != code) return@request
            busy = false
            if (status in 200..299) {
                if (action == "leave") {
                    clearRoom()
                    message = "Left room"
                } else acceptRoom(response)
                changeSerial++
            } else {
                fail(status, response)
                if (status == 409) refreshRoom()
            }
        }
    }

    fun setOption(key: String, value: Any?) { options = JsonObject(options + (key to OnlineWire.value(value))) }
    fun selectRecordsMode(mode: String) { recordsMode = mode }

    /**
     * Shared by create and join. A successful reply replaces the room and ends any queue wait.
     */
    private fun roomRequest(path: String, payload: JsonObject) {
        if (!connected || busy) return
        busy = true
        roomGeneration++
        val generation = roomGeneration
        request("POST", path, payload) { code, response ->
            if (generation != roomGeneration) return@request
            busy = false
            if (code in 200..299) {
                acceptRoom(response)
                queued = false
            } else fail(code, response)
        }
    }

    /**
     * Bumping the generation stops room replies still in flight from bringing the room back.
     */
    private fun clearRoom() {
        roomGeneration++
        room = null
        queued = false
        busy = false
        storage.write("online.room", "")
    }

    private fun refreshRoom() {
        val code = roomCode
        val generation = roomGeneration
        if (code.isEmpty()) return
        request("GET", "/rooms/$code") { status, response ->
            if (generation == roomGeneration && roomCode == code) {
                if (status in 200..299) acceptRoom(response)
                else {
                    fail(status, response)
                    // 404 and 403 mean the room is gone or no longer reachable, so it is forgotten
                    // locally.
                    if (status == 404 || status == 403) clearRoom()
                }
            }
        }
    }

    /**
     * Uses the stored code because room is still null after a connect. Failures other than 404 and
     * 403 are silent and keep the stored code.
     */
    private fun recoverRoom() {
        val code = storage.read("online.room").orEmpty()
        val generation = roomGeneration
        if (code.isEmpty()) return
        request("GET", "/rooms/$code") { status, response ->
            if (generation != roomGeneration) return@request
            if (status in 200..299) acceptRoom(response)
            else if (status == 404 || status == 403) clearRoom()
        }
    }

    private fun pollQueue() {
        val generation = roomGeneration
        request("GET", "/queue") { status, response ->
            if (generation != roomGeneration || !queued) return@request
            if (status in 200..299) acceptQueue(response) else fail(status, response)
        }
    }

    private fun acceptQueue(value: JsonObject) {
        queued = OnlineWire.bool(value, "queued")
        // A room in the reply means a match, and that overrides the queued flag.
        val queuedRoom = value["room"] as? JsonObject
        if (queuedRoom != null) {
            acceptRoom(queuedRoom)
            queued = false
        }
        message = if (queued) "Finding an opponent..." else if (room != null) "Opponent found" else "Queue cancelled"
        changeSerial++
    }

    private fun acceptRoom(response: JsonObject) {
        // Accepts a room wrapped under "room" or a bare room object. A reply with no code changes
        // nothing.
        val next = response["room"] as? JsonObject ?: response
        val code = OnlineWire.text(next, "code")
        if (code.isBlank()) return
        // Ignore snapshots older than the one already held for the same room.
        if (code != roomCode || room == null || OnlineWire.long(next, "revision") >= OnlineWire.long(room!!, "revision")) {
            room = next
            // roomCode is read after assignment, so the new room's code is saved.
            storage.write("online.room", roomCode)
            message = ""
            connected = true
            changeSerial++
        }
    }

    private fun request(method: String, path: String, payload: JsonObject? = null, callback: (Int, JsonObject) -> Unit) {
        // Without a transport the callback runs before request returns, which is why callers set
        // busy before calling.
        val client = transport ?: return callback(0, OnlineWire.obj("error" to "Network host unavailable"))
        val key = ++requestId
        pending[key] = Pending(now(), callback)
        // Every request carries the token and the stored username and password. The path is
        // appended after "/api/v1".
        client.send(OnlineRequest(key, method, endpoint + "/api/v1" + path, payload?.toString(), token, username, password))
    }

    private fun fail(status: Int, response: JsonObject) {
        message = errorText(status, response)
        // Losing the connection on a 401 stops room polling and score sending until connect()
        // succeeds again.
        if (status == 401) connected = false
        changeSerial++
    }

    private fun errorText(status: Int, response: JsonObject) = when (status) {
        0 -> "Offline. Your local progress is safe."
        401 -> "Sign in with the private site's username and password"
        403 -> "Access denied or room password incorrect"
        404 -> "Room or service not found"
        429 -> "Please wait before trying again"
        else -> OnlineWire.text(response, "message", OnlineWire.text(response, "error", "Server could not complete the request")).take(110)
    }

    private fun saveOutbox() = storage.write("online.outbox", JsonArray(outbox).toString())
    /**
     * The current time and a random unsigned 64-bit value, both in base 36, joined by a dash.
     */
    private fun unique() = now().toString(36) + "-" + Random.nextLong().toULong().toString(36)

    private data class Pending(val at: Long, val callback: (Int, JsonObject) -> Unit)
}
