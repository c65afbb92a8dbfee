/*
 * Keeps sixteen deck slots of card numbers, read from storage once at construction and written
 * back by save and select only when a value actually changes. A deck counts only when valid
 * accepts it: fifteen distinct numbers, each present in byNumber. The init block moves the
 * selection to slot 0 whenever the stored slot holds no valid deck. copyTo writes every slot and
 * the selection into another storage, while syncFrom pulls the valid decks and the selection from
 * another library.
 */
package com.dalmefen.retrogames

class TableturfDeckLibrary(private val storage: Storage) {
    private val starter = OriginalTableturfData.presetDecks.getValue("Starter")

    // Saved decks that fail validation fall back to the starter deck in slot 0 and to an empty deck elsewhere.
    private val slots = MutableList(16) { slot ->
        val saved = storage.read("tableturf.deck.$slot")?.split(',')?.mapNotNull { it.toIntOrNull() }
        saved?.takeIf { valid(it) } ?: if (slot == 0) starter else emptyList()
    }

    /**
     * A missing or unparsable stored value gives 0, and any other number is clamped, so 20 becomes
     * 15.
     */
    var selectedSlot = storage.read("tableturf.deck.selected")?.toIntOrNull().let { it ?: 0 }.coerceIn(0, 15)
        private set

    init {
        if (!valid(slots[selectedSlot])) selectedSlot = 0
    }

    /**
     * Returns a copy, so callers cannot change a slot; an out-of-range slot is clamped, so -3
     * reads slot 0.
     */
    fun cards(slot: Int): List<Int> = slots[slot.coerceIn(0, 15)].toList()

    val selectedCards: List<TurfCard>
        get() = cards(selectedSlot).map { OriginalTableturfData.byNumber.getValue(it) }

    val selectedKey: String
        get() = keyFor(cards(selectedSlot))

    /**
     * Slot 0 gets the starter name only while it equals the preset list in the same order.
     */
    fun name(slot: Int): String = if (slot == 0 && slots[0] == starter) "Starter Deck" else "Deck ${slot + 1}"

    fun select(slot: Int): Boolean {
        if (slot !in 0..15 || !valid(slots[slot])) return false
        if (selectedSlot != slot) {
            selectedSlot = slot
            storage.write("tableturf.deck.selected", slot.toString())
        }
        return true
    }

    fun save(slot: Int, cards: List<Int>): Boolean {
        if (slot !in 0..15 || !valid(cards)) return false
        if (slots[slot] != cards) {
            slots[slot] = cards.toList()
            storage.write("tableturf.deck.$slot", cards.joinToString(","))
        }
        return true
    }

    fun copyTo(target: Storage) {
        slots.forEachIndexed { slot, cards -> target.write("tableturf.deck.$slot", cards.joinToString(",")) }
        target.write("tableturf.deck.selected", selectedSlot.toString())
    }

    fun syncFrom(other: TableturfDeckLibrary) {
        // Invalid decks in the other library are skipped and leave this slot as it is.
        for (slot in slots.indices) if (valid(other.slots[slot])) save(slot, other.slots[slot])
        select(other.selectedSlot)
    }

    companion object {
        fun valid(cards: List<Int>): Boolean = cards.size == 15 && cards.distinct().size == 15 && cards.all { it in OriginalTableturfData.byNumber }

        /**
         * Comparing as sets lets a reordered starter deck still give "starter"; other decks are
         * sorted first, so [3, 1, 2] gives "deck-1-2-3".
         */
        fun keyFor(cards: List<Int>): String = if (cards.toSet() == OriginalTableturfData.presetDecks.getValue("Starter").toSet()) "starter" else "deck-${cards.sorted().joinToString("-")}"
    }
}
