package com.dalmefen.retrogames

import kotlin.random.Random

/** Deals a shuffled deck of matching pairs drawn from the 15 card faces. */
object OriginalMatchCardsDeck {
    fun deal(cardCount: Int, random: Random): List<Int> {
        // Only these sizes are accepted. Each needs at most 15 pairs, so no face appears in more
        // than one pair.
        require(cardCount in intArrayOf(12, 20, 30))
        return (0..14).shuffled(random).take(cardCount / 2)
            .flatMap { listOf(it, it) }
            .shuffled(random)
    }
}
