/*
 * Records a replayable log of a FLAPPY or JUMP run as JSON. The input methods append events
 * stamped with the current frame count. beforeStep must run once per simulation step: it advances
 * that count and, for JUMP, logs the stick x and the held-button mask. snapshot packages the seed,
 * frame count, score and events. Any non-finite value or exceeded OnlineReplayVerifier limit
 * permanently clears valid, so every later snapshot returns null.
 */
package com.dalmefen.retrogames

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class OnlineRunRecorder(
    val gameId: GameId,
    val seed: Int,
) {
    private val events = mutableListOf<JsonArray>()
    private var frames = 0
    /**
     * -1 never equals a real mask (0..15), so the first JUMP frame is always logged.
     */
    private var previousMask = -1
    private var previousX: Float? = null
    /**
     * Other games start invalid, so they record nothing and snapshot always returns null.
     */
    private var valid = gameId == GameId.FLAPPY || gameId == GameId.JUMP
    private var resultIndex = 0

    /**
     * Each event is [frame, kind, values...]; a bad value or a full log invalidates the whole run
     * rather than dropping one event.
     */
    private fun event(kind: Int, vararg values: Number) {
        if (!valid) return
        if (values.any { !it.toDouble().isFinite() } || events.size >= OnlineReplayVerifier.MAX_EVENTS) {
            valid = false
            return
        }
        events += JsonArray(
            listOf(JsonPrimitive(frames), JsonPrimitive(kind)) +
                values.map(::JsonPrimitive)
        )
    }

    fun press(action: Action) = event(1, action.ordinal)
    fun release(action: Action) = event(2, action.ordinal)
    fun cancel() = event(3)
    fun tap(x: Float, y: Float) = event(4, x, y)
    fun tapViewport(x: Float, y: Float, width: Float, height: Float) =
        event(5, x, y, width, height)
    fun restartFlappy() = event(6)
    fun continueCheckpoint() = event(7)

    fun beforeStep(input: Input) {
        if (!valid) return
        if (frames >= OnlineReplayVerifier.MAX_FRAMES) {
            valid = false
            return
        }
        if (gameId == GameId.JUMP) {
            val x = input.x
            if (!x.isFinite()) {
                valid = false
                return
            }
            val actions = listOf(Action.A, Action.B, Action.L, Action.R)
            var mask = 0
            // The bit is the list position: A=1, B=2, L=4, R=8, so holding A and R gives 9.
            actions.forEachIndexed { bit, action ->
                if (action in input.held) mask = mask or (1 shl bit)
            }
            // Kind 0 is logged only on change, so steady input adds no events.
            if (x != previousX || mask != previousMask) {
                event(0, x, mask)
                previousX = x
                previousMask = mask
            }
        }
        // The count rises after logging, so events carry the frame they precede.
        frames += 1
    }

    fun snapshot(score: Int): JsonObject? {
        // The index increments even when invalid, so each call uses one up.
        val index = resultIndex++
        if (!valid) return null
        val replay = buildJsonObject {
            put("version", OnlineReplayVerifier.VERSION)
            put("game", gameId.id)
            put("seed", seed)
            put("frames", frames)
            put("resultIndex", index)
            put("score", score)
            put("events", JsonArray(events.toList()))
        }
        // This checks the serialized length; an oversized replay also invalidates later snapshots.
        if (replay.toString().length > OnlineReplayVerifier.MAX_JSON_CHARS) {
            valid = false
            return null
        }
        return replay
    }
}
