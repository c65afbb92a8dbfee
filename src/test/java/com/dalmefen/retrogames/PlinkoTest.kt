/*
 * Plays the Plinko game with only timed updates and taps. The first test waits for the first ball
 * to pass the pins and settle, then checks its bucket and its payout. The second opens the store
 * and tries a 10-coin upgrade with too little cash. It then earns coins in one-second runs and
 * buys the upgrade.
 */
package com.dalmefen.retrogames

import com.dalmefen.retrogames.PlinkoRules.Upgrade
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PlinkoTest {
    /**
     * Seconds become 60 Hz frames, truncated.
     */
    private fun PlinkoGame.run(seconds: Float) = repeat((seconds * 60f).toInt()) { update(1f / 60f, Input()) }

    /**
     * One press and release, a single tap.
     */
    private fun PlinkoGame.tapA() { press(Action.A); release(Action.A) }

    @Test
    fun droppedBallLandsInABucketAndPaysItsMultiplier() {
        val game = createGame(GameId.PLINKO, Settings(MemoryStorage()), 2) as PlinkoGame
        game.run(3.1f)
        // Exactly one ball is out after 3.1 s.
        val ball = game.balls.single()
        // Eight pin rows and the bucket take about 3.5 s; the next ball spawns at 6 s.
        game.run(4f)
        assertTrue(ball.settled)
        assertEquals(1L, game.totalCollected)
        // The ball must end in a bucket its starting lane can reach.
        assertTrue(ball.bucket in PlinkoRules.terminalBuckets(ball.lane))
        // Cash equals that bucket's multiplier, so nothing else paid in.
        assertEquals(game.multipliers[ball.bucket], game.cash, 0.0)
    }

    @Test
    fun upgradeIsRefusedUntilAffordableThenBought() {
        val game = createGame(GameId.PLINKO, Settings(MemoryStorage()), 2) as PlinkoGame
        game.tapA() // opens the store
        game.tapA() // BALL VALUE costs 10
        assertEquals("NOT ENOUGH COINS", game.notice)
        assertEquals(0, game.level(Upgrade.BALL_VALUE))
        // Runs a second at a time until cash reaches 10, giving up after 120 s.
        repeat(120) { if (game.cash < 10.0) game.run(1f) }
        val cash = game.cash
        game.tapA()
        assertEquals(1, game.level(Upgrade.BALL_VALUE))
        assertEquals(cash - 10.0, game.cash, 0.0)
        // The purchase takes exactly 10 coins and raises the base value to 2.
        assertEquals(2.0, game.baseValue, 0.0)
    }
}
