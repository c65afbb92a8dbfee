/*
 * Compares each room snapshot with the one seen before it and turns the difference into a list of
 * integer event codes for the game given at construction. consume keeps the last snapshot in a
 * single field, so rooms must be passed in the order they arrive. A first room, a changed room
 * code or a falling revision produces a one-shot start list instead of a diff. The companion picks
 * a Tableturf music track from one snapshot without touching that field.
 */
package com.dalmefen.retrogames

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Turns successive room snapshots into feedback event codes.
 */
class OnlineFeedback(private val id: GameId) {
    private var previous: JsonObject? = null

    /**
     * Returns the feedback caused by the change from the previously seen room to this one.
     * A first room, a different room or an older revision produces the join cue.
     */
    fun consume(room: JsonObject?, audible: Boolean = true): List<Int> {
        val old = previous
        // The baseline is replaced before any early return, so a muted or null room still becomes
        // the next comparison point, and after a null room the next room always counts as a first
        // room.
        previous = room
        if (room == null || !audible) return emptyList()
        val phase = OnlineWire.text(room, "phase")
        if (
            old == null ||
            OnlineWire.text(old, "code") != OnlineWire.text(room, "code") ||
            OnlineWire.int(room, "revision") < OnlineWire.int(old, "revision")
        ) return initial()
        // An equal revision yields no codes even if other fields differ.
        if (OnlineWire.int(old, "revision") == OnlineWire.int(room, "revision")) return emptyList()
        val events = mutableListOf<Int>()
        if (
            phase == "finished" &&
            OnlineWire.text(old, "phase") != "finished"
        ) events += when (id) {
            GameId.OMOK -> {
                val winner = OnlineWire.int(room, "winner")
                // Winner 3 gives 107; otherwise a winner equal to the room's own seat gives 105
                // and any other value 106, so winner 1 at seat 1 yields 105.
                if (winner == 3) 107 else if (winner == OnlineWire.int(room, "seat")) 105 else 106
            }
            GameId.CARDS -> {
                val winner = OnlineWire.int(room, "winner")
                if (winner == 3) 209 else if (winner == OnlineWire.int(room, "seat")) 207 else 208
            }
            else -> 2
        }
        val state = OnlineWire.objectAt(room, "state")
        val oldState = OnlineWire.objectAt(old, "state")
        when (id) {
            GameId.OMOK -> {
                val oldCells = OnlineWire.array(oldState, "cells")
                // Each cell that was 0 or missing before and is now 1 or 2 becomes 103 or 104, and
                // only the last two by index are kept: old [0,0,0] and new [1,2,1] give [104,103].
                events += OnlineWire.array(state, "cells").mapIndexedNotNull { index, value ->
                    val current = (value as? JsonPrimitive)?.intOrNull ?: 0
                    val previous = (oldCells.getOrNull(index) as? JsonPrimitive)?.intOrNull ?: 0
                    if (previous == 0 && current in 1..2) {
                        if (current == 1) 103 else 104
                    } else null
                }.takeLast(2)
            }
            GameId.CARDS -> {
                // While either snapshot is in preview, card changes are skipped and only a finish
                // code, if any, is returned.
                if (OnlineWire.bool(state, "preview") || OnlineWire.bool(oldState, "preview")) return events
                val oldCards = OnlineWire.array(oldState, "cards")
                val cards = OnlineWire.array(state, "cards")
                val oldMatched = OnlineWire.array(oldState, "matched")
                val matched = OnlineWire.array(state, "matched")
                // A newly true matched flag takes priority over a card turning negative, so 204
                // and 205 never appear together; missing or non-integer cards count as -1.
                val gainedMatch = matched.indices.any {
                    (matched[it] as? JsonPrimitive)?.booleanOrNull == true &&
                        (oldMatched.getOrNull(it) as? JsonPrimitive)?.booleanOrNull != true
                }
                if (gainedMatch) events += 204 else {
                    val faceDownLoss = cards.indices.any {
                        ((cards[it] as? JsonPrimitive)?.intOrNull ?: -1) < 0 &&
                            ((oldCards.getOrNull(it) as? JsonPrimitive)?.intOrNull ?: -1) >= 0
                    }
                    if (faceDownLoss) events += 205
                }
                // A card going from negative or missing to non-negative adds 203 regardless of the
                // match check.
                val faceDownFlip = cards.indices.any {
                    ((cards[it] as? JsonPrimitive)?.intOrNull ?: -1) >= 0 &&
                        ((oldCards.getOrNull(it) as? JsonPrimitive)?.intOrNull ?: -1) < 0
                }
                if (faceDownFlip) events += 203
            }
            GameId.TABLETURF -> {
                // A turn increase counts only when both snapshots are in the playing phase.
                if (
                    phase == "playing" &&
                    OnlineWire.int(state, "turn") > OnlineWire.int(oldState, "turn") &&
                    OnlineWire.text(old, "phase") == "playing"
                ) events += 1
            }
            else -> {}
        }
        if (phase == "lobby") {
            val oldPlayers = OnlineWire.array(old, "players")
            // Keeps only players ready now who were not ready, or absent, at the same index
            // before; non-object entries are skipped.
            val newReady = OnlineWire.array(room, "players").mapIndexedNotNull { index, player ->
                val player = player as? JsonObject ?: return@mapIndexedNotNull null
                val oldPlayer = oldPlayers.getOrNull(index) as? JsonObject
                (OnlineWire.bool(player, "ready") &&
                    (oldPlayer == null || !OnlineWire.bool(oldPlayer, "ready"))).takeIf { it }
            }
            // One code is added however many players became ready; for other games the codes
            // collected so far are returned.
            if (newReady.isNotEmpty()) events += when (id) {
                GameId.OMOK -> 102
                GameId.CARDS -> 202
                else -> return events
            }
        }
        return events
    }

    private fun initial(): List<Int> = when (id) {
        GameId.OMOK -> listOf(101)
        GameId.CARDS -> listOf(201)
        else -> emptyList()
    }

    companion object {
        /** Picks the Tableturf track that fits the room's phase and turn. */
        fun tableturfMusic(room: JsonObject?): TableturfMusicTrack = when {
            // Finished is tested before the playing check, so a finished room picks win when
            // winner equals seat and lose otherwise; in play, turn 10 or more selects lastThree.
            room == null -> OriginalTableturfMusic.levelSelect
            OnlineWire.text(room, "phase") == "finished" -> if (
                OnlineWire.int(room, "winner") == OnlineWire.int(room, "seat")
            ) OriginalTableturfMusic.win else OriginalTableturfMusic.lose
            OnlineWire.text(room, "phase") != "playing" -> OriginalTableturfMusic.levelSelect
            else -> {
                val turn = OnlineWire.int(OnlineWire.objectAt(room, "state"), "turn")
                if (turn >= 10) OriginalTableturfMusic.lastThree
                else OriginalTableturfMusic.battle
            }
        }
    }
}
