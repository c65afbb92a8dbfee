/*
 * Describes one opponent and the decks, maps and AI settings tied to it.
 */
package com.dalmefen.retrogames

data class TableturfOpponent(
    val id: String,
    val name: String,
    val order: Int,
    val decks: List<String>,
    val maps: List<String>,
    val aiLevels: List<Int>,
    val aiTypes: List<String>,
    val usesPlayerDeck: Boolean,
) {
    /**
     * Level indexes decks directly, so it must be below decks.size unless the player's deck is
     * used.
     */
    fun cards(level: Int, playerDeck: List<TurfCard>): List<TurfCard> = if (usesPlayerDeck) {
        playerDeck
    } else {
        OriginalTableturfData.presetDecks.getValue(decks[level]).map { OriginalTableturfData.byNumber.getValue(it) }
    }
}
