package com.dalmefen.retrogames

/** Seat positions for a pattern, taken from the seat cells on a 32-column, 40px grid. */
object RecoveredJugglingSeats {
    data class Seat(val x: Float, val y: Float)

    fun generate(
        pattern: Int,
        random: RecoveredMiningSpawn.RandomState,
        beatRandom: RecoveredMiningSpawn.RandomState,
    ): List<Seat> {
        val variant = when (pattern) {
            0 -> 0
            // The top bit gives variant 0 or 1.
            1 -> beatRandom.nextWord() ushr 31
            // One draw from beatRandom is consumed, with the variant always 0.
            2 -> { beatRandom.nextWord(); 0 }
            3, 4 -> {
                // Both words are drawn for either pattern; only pattern 4 uses the second.
                val lower = random.nextWord() ushr 31
                val upper = random.nextWord()
                // The two top bits give variants 0 to 3.
                if (pattern == 4) lower or ((upper ushr 31) shl 1) else lower
            }
            else -> return emptyList()
        }
        val cell = RecoveredJugglingJellyData.seatCells[pattern][variant]
        /**
         * Cell 33 maps to column 1, row 1, i.e. (-580, 20).
         */
        return cell.map { Seat(-620f + (it % 32) * 40f, -20f + (it / 32) * 40f) }
    }
}
