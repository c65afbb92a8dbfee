package com.dalmefen.retrogames

/**
 * Three initials edited one slot at a time; each letter cycles through A-Z, then 0-9.
 */
class ArcadeInitials(initial: String) {
    private val letters = normalize(initial).toCharArray()
    val value: String get() = String(letters)
    var slot = 0
        private set

    fun cycle(delta: Int) {
        // "-" is not in the alphabet, so UP from an unnamed "---" starts at A.
        letters[slot] = ALPHABET[(ALPHABET.indexOf(letters[slot]) + delta).mod(ALPHABET.length)]
    }

    fun move(delta: Int) { slot = (slot + delta).coerceIn(0, 2) }

    fun select(index: Int) { slot = index.coerceIn(0, 2) }

    companion object {
        private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

        /**
         * Keeps the first three of A-Z and 0-9 after upper-casing, padded with A, so the result never
         * holds the "," or ";" of the records format. "---" marks an unnamed entry and stays as it is.
         */
        fun normalize(name: String): String =
            if (name == "---") name else name.uppercase().filter { it in ALPHABET }.take(3).padEnd(3, 'A')
    }
}
