/*
 * Scrolls a cave of walls: each row from RecoveredMiningRoute becomes a left and a right edge
 * wall, plus a fill wall 640 units outside each one, all drawn from two pools of 58. The
 * constructor fills every slot. advance then moves the walls and two wrapping background panels by
 * speed, spawns rows above the topmost edge, frees walls past the bottom and reports a chunk y
 * every 24 rows. translate shifts everything at once.
 */
package com.dalmefen.retrogames

/** Scrolling mining field: 58 fill and 58 edge walls recycled from fixed pools,
 * plus two wrapping background panels. */
class RecoveredMiningField {
    class Wall {
        var state = 0 // 0 free, 1 spawned but hidden, 3 active
        var visible = false
        var x = 0f
        var y = 0f
        var type = 0f
    }

    data class Background(var y: Float, var type: Float = 0f, var x: Float = 0f)

    val fills = List(58) { Wall() }
    val edges = List(58) { Wall() }
    val backgrounds = listOf(Background(0f), Background(-1280f))
    var rowIndex = 0
        private set
    var depth = 6 * 30f
        private set
    private var generatedForRow = false

    init {
        // 29 rows from y 500 up to -620, 40 apart, use exactly 58 walls per pool, so every slot
        // starts taken.
        repeat(29) { spawn(500f - it * 40f) }
        for (w in fills + edges) { w.state = 3; w.visible = true }
    }

    private fun spawn(y: Float) {
        val gap = RecoveredMiningRoute.row(rowIndex++)
        allocate(y, edges, gap.left, 0f)
        allocate(y, fills, gap.left - 640f)
        allocate(y, edges, gap.right, 1f)
        allocate(y, fills, gap.right + 640f)
    }

    private fun allocate(y: Float, pool: List<Wall>, x: Float, type: Float? = null) {
        // When the pool has no free wall the placement is skipped, so a row can be spawned
        // incomplete.
        val w = pool.firstOrNull { it.state == 0 } ?: return
        w.x = x; w.y = y; w.state = 1; w.visible = false; type?.let { w.type = it }
    }

    @JvmOverloads
    fun advance(speed: Float, onChunk: ((Float) -> Unit)? = null) {
        // Finds the topmost y among live edges, or 99999 when none are live.
        val top = edges.filter { it.state != 0 }.fold(99999f) { low, w -> if (w.y < low) w.y else low }
        if (top > -520f) { spawn(top - 40f); generatedForRow = false }
        if (rowIndex % 24 == 0 && !generatedForRow) {
            // This reduces to top - 560. The flag is cleared only when a row spawns, so onChunk
            // fires once while rowIndex sits on a multiple of 24.
            val edgeY = 40f + top + 480f - 960f - 120f
            onChunk?.invoke(edgeY)
            generatedForRow = true
        }
        for (w in fills + edges) if (w.state != 0) {
            w.x += 0f; w.y += speed
            if (w.state == 1 && RecoveredRaidersMath.fused(42f, 0.5f, w.y) > -520f) {
                w.state = 3; w.visible = true
            }
            // Walls that scrolled past the bottom return to the free pool.
            if (RecoveredRaidersMath.fused(42f, -0.5f, w.y) > 560f) { w.state = 0; w.visible = false; w.x = 0f; w.y = 0f }
        }
        advanceBackgrounds(backgrounds, depth, speed)
        depth += speed
    }

    fun translate(x: Float, y: Float) {
        for (w in fills + edges) { w.x += x; w.y += y }
        for (b in backgrounds) { b.x += x; b.y += y }
    }

    companion object {
        fun advanceBackgrounds(backgrounds: List<Background>, depth: Float, speed: Float) {
            for (b in backgrounds) {
                val next = b.y + speed
                // Past 1280 a panel jumps up 2560, the height of both panels, and takes type
                // floor(depth / 46080) mod 4; for example, depth 100000 gives 2.
                if (next <= 1280f) b.y = next
                else { b.y = next - 2560f; b.type = (depth / 46080f).toInt().rem(4).toFloat() }
            }
        }
    }
}
