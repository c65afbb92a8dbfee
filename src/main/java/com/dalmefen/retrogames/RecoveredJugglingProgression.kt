/*
 * Tracks tosses and combo and runs coin events. Once tosses reach a threshold, tick emits COIN at
 * shrinking intervals for about 720 frames, then ends the event, flags a pending coin clear and
 * may add a fish. dropped resets the combo and, between events, pushes the threshold further out.
 */
package com.dalmefen.retrogames

import kotlin.math.max

internal class RecoveredJugglingProgression {
    companion object {
        const val COIN = 1
        const val ADD_FISH = 2
        private val EVENT_BUDGETS = intArrayOf(12, 26, 39, 53, 67, 81, 95)
    }
    var tosses = 0; private set
    var combo = 0; private set
    private var bestCombo = 0
    var addedFish = 0; private set
    var eventActive = false; private set
    private var eventFrame = 0
    private var nextEventToss = 12
    private var eventIndex = 0
    private var coinDelay = 0
    internal var missedCoins = 0; private set   // resets only when an event starts
    internal var pendingClear = false; private set
    fun coinMissed() { missedCoins++ }
    fun clearCoins(normalModes: List<Int>, rareModes: List<Int>): RecoveredJugglingCoins.Clear {
        val clear = RecoveredJugglingCoins.clear(pendingClear, missedCoins, normalModes, rareModes)
        pendingClear = clear.pending
        return clear
    }
    fun dropped() { combo = 0; if (!eventActive) nextEventToss = tosses + EVENT_BUDGETS[eventIndex.coerceAtMost(EVENT_BUDGETS.lastIndex)] }

    /** Returns true exactly when the first extra fish is added. */
    fun tossed(): Boolean {
        tosses++; combo++; bestCombo = max(bestCombo, combo)
        // Only the first fish comes from tossing; later fish come from finished events.
        if (addedFish == 0 && tosses >= 3 && bestCombo >= 3) {
            addedFish = 1; return true
        }
        return false
    }

    /** Advances the coin event; returns a mask of COIN and ADD_FISH. */
    fun tick(): Int {
        if (!eventActive) {
            // The index advances when an event starts, so the budget applied after this event is
            // the next entry.
            if (tosses >= nextEventToss) { eventActive = true; eventFrame = 0; eventIndex++; coinDelay = 0; missedCoins = 0 }
            return 0
        }
        var events = 0
        if (coinDelay <= 0) {
            events = events or COIN
            // The interval shrinks from 80 frames at event start to 40 from frame 360 on.
            coinDelay = (80f - 40f * (eventFrame / 360f).coerceAtMost(1f)).toInt()
        } else coinDelay--
        eventFrame++
        if (eventFrame <= 720) return events
        eventActive = false; pendingClear = true
        nextEventToss = tosses + EVENT_BUDGETS[eventIndex.coerceAtMost(EVENT_BUDGETS.lastIndex)]
        // Caps events at 6 added fish.
        if (addedFish + 1 < 7) { addedFish++; events = events or ADD_FISH }
        return events
    }
}
