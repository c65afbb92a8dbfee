/*
 * Restores coin progress across two games sharing one storage and an injected clock: the first
 * runs a minute and goes to background. The second, built after the clock moves 600000 ahead,
 * shows a welcome-back notice and holds more cash.
 */
package com.dalmefen.retrogames

import org.junit.Assert.assertTrue
import org.junit.Test

class PlinkoProgressTest {
    @Test
    fun coinsEarnedWhileAwayAreWelcomedBackOnRestore() {
        val storage = MemoryStorage()
        var clock = 1_000L
        val first = PlinkoGame(Settings(storage), 1, storage) { clock }
        repeat(60 * 60) { first.update(1f / 60f, Input()) }
        first.onBackground()
        clock += 600_000L
        val second = PlinkoGame(Settings(storage), 1, storage) { clock }
        assertTrue(second.notice.startsWith("WELCOME BACK +") && second.cash > first.cash)
    }
}
