/*
 * Keeps a queue of at most 16 falling reaction markers and maps marker types, fill state and score
 * to texture names. `launch` appends a reaction, `tick` moves every reaction down by its decaying
 * speed and drops those at the front that have passed the lane's bottom, and `upgradeLatest` fills
 * the newest marker if it is a "both" marker. The companion functions pick entries from
 * `textureNames` by index.
 */
package com.dalmefen.retrogames

internal class OriginalBeatzPresentation {
    val reactions: List<Reaction> get() = queue

    fun launch(type: Int, filled: Boolean, progress: Float) {
        // The x position falls linearly with progress: 0 gives 520 and 0.5 gives 20. Once 16
        // reactions are queued, further launches are ignored.
        if (queue.size < 16) queue += Reaction(type, filled, -1_000f * progress + 520f)
    }

    fun tick() {
        // The speed is reduced before it is added, so a new reaction at speed 30 moves 29.5 on its
        // first tick.
        queue.forEach { it.y += nextVelocity(it.velocityY).also { velocity -> it.velocityY = velocity } }
        // Drop reactions that have fallen past the bottom of the lane.
        while (queue.firstOrNull()?.let { it.y >= 410f } == true) {
            queue.removeAt(0)
        }
    }

    fun upgradeLatest(): Boolean {
        val last = queue.lastOrNull() ?: return false
        // Only "both" markers (type 2) can be upgraded to filled.
        if (last.type != 2) return false
        last.filled = true
        return true
    }

    data class Reaction(val type: Int, var filled: Boolean, val x: Float, var y: Float = -256f, var velocityY: Float = 30f)

    private val queue = mutableListOf<Reaction>()

    companion object {
        val textureNames = listOf(
            "beatz-left",
            "beatz-left-fill",
            "beatz-right",
            "beatz-right-fill",
            "beatz-both",
            "beatz-both-fill",
            "beatz-player",
            "beatz-player2",
            "beatz-hit",
            "beatz-block",
        )
        // Types: 0 = left, 1 = right, 2 = both.
        fun markerIndex(type: Int, filled: Boolean) = when (type) {
            0 -> if (filled) 1 else 0
            1 -> if (filled) 3 else 2
            2 -> if (filled) 5 else 4
            else -> 0
        }
        fun marker(type: Int, filled: Boolean) = textureNames[markerIndex(type, filled)]
        fun performer(column: Int, score: Int, mode: Int = 1) =
            if (mode > 0 && score > 62_500 * column) textureNames[7] else textureNames[6]
        /**
         * Speed drops by 0.5 per tick until it reaches 0.5 and then stays there, so reactions keep
         * falling.
         */
        fun nextVelocity(value: Float) = if (value > 0.5f) value - 0.5f else value
    }
}
