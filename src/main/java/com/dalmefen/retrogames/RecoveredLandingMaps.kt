/*
 * Parses stored map text into numeric parts, draws a seeded run of ten map slots, and converts
 * each map into the portable layout. Every map string splits on ';' into parts and each part on
 * ',' into integers. The portable form shifts the origin by 640 and 480, flips y and divides by 4.
 */
package com.dalmefen.retrogames

object RecoveredLandingMaps {
    /**
     * Parsing through Long then Int keeps the low 32 bits, so "4294967295" becomes -1; Part reads
     * such values back as unsigned.
     */
    val all: List<Map> by lazy { RecoveredLandingData.maps.mapIndexed { slot, text ->
        Map(slot, text.split(';').map { part -> Part(part.split(',').map { it.toLong().toInt() }) })
    } }

    fun sequence(seed: Int): List<Map> {
        val random = intArrayOf(123456789, 362436069, 521288629, seed)
        // xorshift128 step
        fun next(): Int {
            var t = random[0] xor (random[0] shl 11)
            random[0] = random[1]; random[1] = random[2]; random[2] = random[3]
            random[3] = random[3] xor (random[3] ushr 19) xor t xor (t ushr 8)
            return random[3]
        }
        // Maps the unsigned value onto 0 until count
        fun scaled(value: Int, count: Int): Int = ((value.toLong() and 0xffff_ffffL) * count ushr 32).toInt()
        val chosen = mutableListOf(0)
        // Slot 0 always leads, followed by two distinct slots from 1 to 5; the retry loop discards
        // duplicates.
        while (chosen.size < 3) scaled(next(), 5).let { if (it + 1 !in chosen) chosen += it + 1 }
        // Each group draws three distinct slots, from 6 to 14 and then from 15 to 23.
        for ((base, count) in listOf(6 to 3, 15 to 3)) {
            val group = mutableListOf<Int>()
            while (group.size < count) scaled(next(), 9).let { if (base + it !in group) group += base + it }
            chosen += group
        }
        // The top two bits select the final slot: 2 gives 24 or 2 = 26.
        chosen += 24 or (next() ushr 30)
        return chosen.map { all[it] }
    }

    data class Map(val slot: Int, val parts: List<Part>) {
        val portable: OriginalLandingMaps.Map by lazy {
            fun point(part: Part) = OriginalLandingMaps.Point((part.x + 640f) / 4f, (480f - part.y) / 4f)
            OriginalLandingMaps.Map(
                id = "source-$slot",
                walls = parts.filter { it.kind == 0 }.map { OriginalLandingMaps.Rect((it.x + 640f - it.width / 2f) / 4f, (480f - it.y - it.height / 2f) / 4f, it.width / 4f, it.height / 4f) },
                coins = parts.filter { it.kind == 3 }.map(::point),
                winds = parts.filter { it.kind in 6..9 }.map {
                    // Kind 7 pushes left, 9 right, 6 with dy -1 and 8 with dy 1.
                    OriginalLandingMaps.Wind((it.x + 640f - it.width / 2f) / 4f, (480f - it.y - it.height / 2f) / 4f, it.width / 4f, it.height / 4f, if (it.kind == 7) -1f else if (it.kind == 9) 1f else 0f, if (it.kind == 6) -1f else if (it.kind == 8) 1f else 0f)
                },
                fish = parts.filter { it.kind in 1..2 || it.kind in 4..5 }.map(::point),
                fans = parts.filter { it.kind == 10 }.map(::point),
                padWidth = 40f,
            )
        }
    }

    data class Part(val words: List<Int>) {
        val width = words[0] * 40f
        val height = words[1] * 40f
        private fun unsigned(value: Int) = (value.toLong() and 0xffff_ffffL).toFloat()
        /**
         * A set flag moves x by 20: words[2] = 3 gives 120 - 640 = -520, or -500 when flagged.
         */
        val x = unsigned(words[2]) * 40f + if (words[8] ushr 8 and 255 == 1 && words[8] and 1 != 0) -620f else -640f
        val y = unsigned(words[3]) * 40f + if (words[8] ushr 24 and 255 == 1 && words[8] ushr 16 and 1 != 0) -460f else -480f
        val kind = words[4]
        val range = words[5]
        val style = words[6]
        val reversed = words[7] and 255 != 0
        val rect: RecoveredLandingPhysics.Rect
            get() = RecoveredLandingPhysics.Rect(x, y, width, height)
    }
}
