/*
 * Bundles the progress values into one immutable data class, so any update makes a new copy with
 * copy().
 */
package com.dalmefen.retrogames

/**
 * A default instance starts with every amount at zero, five levels at zero and a purchase quantity
 * of one.
 */
data class PlinkoProgressSnapshot(
    val cash: Double = 0.0,
    val lifetimeEarned: Double = 0.0,
    val levels: List<Int> = List(5) { 0 },
    val purchaseQuantity: Int = 1,
    val activeSeconds: Double = 0.0,
    val sessionGrossCoins: Double = 0.0,
    val sessionActiveSeconds: Double = 0.0,
    val offlineAward: Double = 0.0
)
