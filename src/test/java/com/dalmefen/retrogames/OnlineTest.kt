package com.dalmefen.retrogames

import com.dalmefen.retrogames.server.OnlineServer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

// Clients as ArcadeShell builds them (OnlineController over JvmOnlineTransport) against the
// in-process stand-in server.
class OnlineTest {
    private val server = OnlineServer(now = { 1_000L })
    private val port = server.start(0)
    private var clock = 0L
    private val clients = mutableListOf<OnlineController>()

    @After fun stop() {
        clients.forEach { it.transport?.close() }
        server.stop()
    }

    private fun client(id: GameId, name: String): OnlineController {
        val storage = MemoryStorage()
        storage.write("online.endpoint", "http://127.0.0.1:$port")
        storage.write("online.nickname", name)
        return OnlineController(id, storage) { clock }.also {
            it.transport = JvmOnlineTransport()
            clients += it
            it.connect()
            pump { it.connected }
        }
    }

    // Runs every client's update loop, 20 ms of client time a step, until the condition holds.
    private fun pump(done: () -> Boolean) {
        repeat(3_000) {
            clients.forEach { it.update() }
            if (done()) return
            clock += 20
            Thread.sleep(2)
        }
        fail("no answer; messages: " + clients.map { it.message })
    }

    private fun OnlineController.send(action: String, vararg fields: Pair<String, Any?>) {
        command(action, *fields)
        pump { !busy }
    }

    @Test
    fun omokRoomPlaysToTheBoardRecords() {
        val host = client(GameId.OMOK, "ANN")
        val guest = client(GameId.OMOK, "BOB")
        host.create("pw")
        pump { host.roomCode.isNotEmpty() }
        guest.join(host.roomCode.lowercase(), "wrong")
        pump { !guest.busy }
        assertEquals("Access denied or room password incorrect", guest.message)
        assertNull(guest.room)
        guest.join(host.roomCode, "pw")
        pump { guest.roomCode == host.roomCode }
        guest.send("ready", "ready" to true)
        // The host's poll brings the ready flag and the revision its start must name.
        pump { (OnlineWire.array(host.room!!, "players")[1] as? JsonObject)?.let { OnlineWire.bool(it, "ready") } == true }
        host.send("start")
        assertEquals("playing", host.phase)
        host.send("move", "index" to 0)
        // A room poll answered with the refusal would replace its message, so the refused move
        // goes out just after a poll is answered, 750 ms before the next.
        val serial = host.changeSerial
        pump { host.changeSerial != serial }
        host.command("move", "index" to 1)
        pump { host.message == "Wait for your turn" }
        for (x in 1..4) {
            guest.send("move", "index" to 15 + x)
            host.send("move", "index" to x)
        }
        assertEquals("finished", host.phase)
        assertEquals(1, OnlineWire.int(host.room!!, "winner"))
        pump { guest.phase == "finished" }
        guest.leaderboard("online-omok-strict")
        pump { !guest.busy }
        val rows = guest.entries.map { it as JsonObject }
        assertEquals(listOf("ANN" to 3, "BOB" to 0), rows.map { OnlineWire.text(it, "nickname") to OnlineWire.int(it, "score") })
        assertEquals(listOf(1, 0, 0), listOf("wins", "draws", "losses").map { OnlineWire.int(rows[0], it) })
        // A records page opened before the connection keeps the board mode through Connect / retry
        // and Refresh, where the shell has selected its local mode key.
        val viewer = OnlineController(GameId.OMOK, MemoryStorage().apply { write("online.endpoint", "http://127.0.0.1:$port") }) { clock }
        viewer.transport = JvmOnlineTransport()
        clients += viewer
        viewer.selectRecordsMode("omok-strict")
        val view = OnlineView(viewer, false) { clock }
        view.open("omok-strict")
        for (label in listOf("Connect / retry", "Refresh")) {
            view.render(RecordingPainter(), 400f, 800f)
            view.targets.first { it.label == label }.action()
        }
        assertEquals("online-omok-strict", viewer.recordsMode)
        pump { view.update(); viewer.connected && !viewer.busy && viewer.changeSerial > 1 }
        assertEquals(listOf("ANN", "BOB"), viewer.entries.map { OnlineWire.text(it.jsonObject, "nickname") })
    }

    @Test
    fun flappyReplayIsCheckedAndAFalseOneRefused() {
        // A run recorded as ArcadeShell records it: presses, then one recorder step per 120 Hz step.
        val game = createGame(GameId.FLAPPY, Settings(MemoryStorage()), 7)
        val recorder = OnlineRunRecorder(GameId.FLAPPY, 7)
        val input = Input()
        for (step in 0 until 20_000) {
            if (game.over) break
            if (step % 90 == 0) { recorder.press(Action.A); game.press(Action.A) }
            recorder.beforeStep(input)
            game.update(0.008333334f, input)
        }
        assertTrue(game.over)
        val player = client(GameId.FLAPPY, "CAT")
        val mode = "android-1.3-original-v1"
        player.submit(mode, game.score, 7, replay = recorder.snapshot(game.score))
        player.submit(mode, game.score + 5, 7, replay = OnlineRunRecorder(GameId.FLAPPY, 7).apply { beforeStep(input) }.snapshot(game.score + 5))
        pump { player.pendingScores == 0 }
        assertTrue(player.message, player.message.startsWith("Score not accepted: Replay"))
        player.leaderboard(mode)
        pump { !player.busy }
        val row = player.entries.single().jsonObject
        assertEquals(game.score, OnlineWire.int(row, "score"))
        assertEquals("replay_checked", OnlineWire.text(row, "verification"))
    }
}
