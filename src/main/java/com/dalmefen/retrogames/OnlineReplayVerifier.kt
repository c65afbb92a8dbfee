/*
 * Checks a recorded replay tape against the submitted game, seed, score and mode, then replays it
 * in a new game to confirm the score. verify first validates the tape's size, metadata and every
 * event row's frame order, arity and argument ranges. It then builds a game seeded with the
 * submitted seed and steps it one fixed tick per frame, applying each frame's events before that
 * frame's tick. After each event and tick, collect appends a Result for each finished run. The run
 * chosen by resultIndex must match the score and the expected mode string, and any failed check
 * throws IllegalArgumentException.
 */
package com.dalmefen.retrogames

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.float
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

object OnlineReplayVerifier {
    const val VERSION = "retrogames-replay-v1"
    const val MAX_JSON_CHARS = 200_000
    /**
     * 216,000 frames, which at the 1/120 s tick used below is 1,800 seconds of play.
     */
    const val MAX_FRAMES = 60 * 60 * 60
    const val MAX_EVENTS = 4_000

    data class Result(
        val score: Int,
        val startingStage: Int,
        val stage: Int,
        val cleared: Boolean,
        val resultIndex: Int
    )

    fun verify(
        tape: JsonObject,
        gameId: String,
        seed: Int,
        score: Int,
        mode: String
    ): Result {
        /**
         * The limit counts characters of the re-serialized object, not bytes of the uploaded text.
         */
        require(tape.toString().length <= MAX_JSON_CHARS) { "Replay exceeds size limit" }
        require(tape.string("version") == VERSION) { "Unsupported replay version" }
        require(gameId in setOf("flappyBird", "squidJump") && tape.string("game") == gameId) {
            "Unsupported replay game"
        }
        require(tape.int("seed") == seed && tape.int("score") == score) {
            "Replay metadata differs"
        }
        val frames = tape.int("frames")
        val resultIndex = tape.int("resultIndex")
        /**
         * At least one frame is needed, and resultIndex can pick at most the 101st collected run.
         */
        require(frames in 1..MAX_FRAMES && resultIndex in 0..100) {
            "Replay duration or result index is invalid"
        }
        val events = tape["events"] as? JsonArray ?: throw IllegalArgumentException("Replay events required")
        require(events.size <= MAX_EVENTS) { "Too many replay events" }
        /**
         * Starting at 0 with a >= check means frames must never decrease, and several events may
         * share one frame.
         */
        var previousFrame = 0
        val validatedEvents = events.map { item ->
            val event = item as? JsonArray ?: throw IllegalArgumentException("Replay event must be an array")
            require(event.size in 2..6) { "Replay event shape is invalid" }
            val frame = integer(event[0])
            val type = integer(event[1])
            // Events may land on frame == frames; the replay loop applies them but runs no tick
            // after them.
            require(frame >= previousFrame && frame <= frames && type in 0..7) {
                "Replay event order is invalid"
            }
            previousFrame = frame
            // Expected row length per event type: frame, type, then the arguments.
            val expectedSize = when (type) {
                // For example, a held-input row is [frame, 0, stickX, mask]; type 5 falls to else
                // as [frame, 5, x, y, width, height].
                0, 4 -> 4
                1, 2 -> 3
                3, 6, 7 -> 2
                else -> 6
            }
            require(event.size == expectedSize) { "Replay event arity is invalid" }
            if (type in 1..2) {
                // Bounding the index here lets the press and release branches index Action.entries
                // without a further check.
                require(integer(event[2]) in Action.entries.indices) { "Unknown replay action" }
            }
            if (type == 0) {
                // Held input is only accepted for squidJump, and the mask must fit the four bits
                // decoded into A, B, L and R below.
                require(gameId == "squidJump" && integer(event[3]) in 0..15) { "Invalid held input" }
                val stickX = event[2] as? JsonPrimitive
                // isString rejects quoted numbers such as "0.5", which floatOrNull would otherwise
                // parse from the string content.
                require(
                    stickX != null && !stickX.isString &&
                        stickX.floatOrNull?.let { it.isFinite() && it in -1f..1f } == true
                ) { "Invalid steering input" }
            }
            if (type in 4..5) {
                for (index in 2 until event.size) {
                    val value = event[index] as? JsonPrimitive
                    val floatValue = value?.floatOrNull
                    require(
                        value != null && !value.isString && floatValue != null && floatValue.isFinite() &&
                            floatValue in -10_000f..10_000f &&
                            (index < 4 || floatValue > 0f)
                    ) { "Invalid tap coordinates" }
                }
            }
            // These two checks keep the FlappyGame and JumpGame casts in the restart and continue
            // branches from failing.
            require(type != 6 || gameId == "flappyBird")
            require(type != 7 || gameId == "squidJump")
            event
        }

        val settings = Settings(MemoryStorage())
        val game = if (gameId == "flappyBird") {
            FlappyGame(settings, seed)
        } else {
            JumpGame(settings, seed)
        }
        /**
         * The deadzone is set again after clear() in the held-input branch, so stick values always
         * run with a zero deadzone.
         */
        val input = Input().apply { deadzone = 0f }
        var eventCursor = 0
        val results = mutableListOf<Result>()
        var startingStage = 1
        /**
         * Prevents one game-over from adding a Result on every later tick while game.over stays
         * true; it is reset once the game leaves the over state.
         */
        var recordedCurrentOver = false

        /**
         * Each record drained from a JumpGame becomes a Result, and startingStage then moves to
         * the game's current stage for the next run; resultIndex is always the Result's position
         * in results.
         */
        fun collect() {
            if (game is JumpGame) {
                for (run in game.drainRecords()) {
                    results += Result(run.score, startingStage, run.stage, run.cleared, results.size)
                    startingStage = game.stage
                }
            }
            if (game.over) {
                if (!recordedCurrentOver) {
                    // A FlappyGame run always reports stage 1 and is never marked cleared.
                    val stage = (game as? JumpGame)?.stage ?: 1
                    val cleared = (game as? JumpGame)?.presentation?.state == 4
                    results += Result(game.score, startingStage, stage, cleared, results.size)
                    recordedCurrentOver = true
                }
            } else {
                recordedCurrentOver = false
            }
            game.drainFeedback()
        }

        /**
         * Inclusive range: with frames = 3, ticks run on frames 0, 1 and 2, and events on frame 3
         * are applied after the last tick.
         */
        for (frame in 0..frames) {
            // The cursor only moves forward, relying on the non-decreasing frame order checked
            // during validation.
            while (eventCursor < validatedEvents.size && integer(validatedEvents[eventCursor][0]) == frame) {
                val event = validatedEvents[eventCursor++]
                when (integer(event[1])) {
                    // Cancel input
                    3 -> game.cancelInput()
                    // Held input: stick position and button mask
                    0 -> {
                        input.clear()
                        input.deadzone = 0f
                        input.stickX = event.floatAt(2)
                        val held = integer(event[3])
                        // Bit position selects the action: mask 5 (binary 0101) holds A and L.
                        listOf(Action.A, Action.B, Action.L, Action.R).forEachIndexed { index, action ->
                            if (held and (1 shl index) != 0) input.held += action
                        }
                    }
                    1 -> game.press(Action.entries[integer(event[2])])
                    2 -> game.release(Action.entries[integer(event[2])])
                    4 -> game.tap(event.floatAt(2), event.floatAt(3))
                    // Tap with viewport size
                    5 -> when (game) {
                        is FlappyGame -> game.tapViewport(
                            event.floatAt(2), event.floatAt(3), event.floatAt(4), event.floatAt(5)
                        )
                        is JumpGame -> game.tapViewport(
                            event.floatAt(2), event.floatAt(3), event.floatAt(4), event.floatAt(5)
                        )
                    }
                    // Restart round
                    6 -> {
                        // A restart is only allowed while usesMenuTouch is true.
                        require((game as FlappyGame).usesMenuTouch) {
                            "Restart unavailable during active flight"
                        }
                        game.restartRound()
                    }
                    // Continue from checkpoint
                    7 -> {
                        require(game.over) { "Checkpoint continuation requires a finished run" }
                        (game as JumpGame).continueFromCheckpoint()
                        // The next collected Result records the stage this continuation began
                        // from.
                        startingStage = game.stage
                    }
                }
                // Collecting after each event records runs that an event itself finishes, in the
                // order they happen.
                collect()
            }
            if (frame < frames) {
                game.update(1f / 120f, input)
                collect()
            }
        }
        /**
         * An index beyond the number of collected runs fails here.
         */
        val finished = results.getOrNull(resultIndex)
            ?: throw IllegalArgumentException("Replay does not contain a completed run")
        require(finished.score == score) { "Replayed score differs from submitted score" }
        /**
         * For squidJump the starting stage is appended, so a run begun on stage 3 needs a mode
         * ending in "-start3".
         */
        val requiredMode = if (gameId == "flappyBird") {
            "android-1.3-original-v1"
        } else {
            "v272-jump-scoring-v2-start" + finished.startingStage
        }
        require(mode == requiredMode) { "Replay belongs to a different mode or starting stage" }
        return finished
    }

    /**
     * Only called on rows whose float arguments were already validated.
     */
    private fun JsonArray.floatAt(index: Int): Float = this[index].jsonPrimitive.float

    /**
     * A missing key yields null, which fails the equality checks it is used in.
     */
    private fun JsonObject.string(name: String): String? = this[name]?.jsonPrimitive?.content

    private fun JsonObject.int(name: String): Int = integer(this[name])

    private fun integer(value: JsonElement?): Int {
        // Rejects null, JSON strings and fractional or out-of-range numbers, since intOrNull is
        // null for those.
        require(value is JsonPrimitive && !value.isString && value.intOrNull != null) { "Replay integer required" }
        return value.int
    }
}
