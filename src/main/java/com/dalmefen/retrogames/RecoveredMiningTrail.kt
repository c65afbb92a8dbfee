/*
 * Keeps a fixed pool of grid-snapped stamps that drift down and retire past a bound, reusing free
 * ones to mark each new 5-unit cell the followed point reaches.
 */
package com.dalmefen.retrogames

import kotlin.math.abs

class RecoveredMiningTrail(count: Int = 300) {
    class Stamp(var x: Float = 0f, var y: Float = 300f, var active: Boolean = false)
    val stamps = List(count) { Stamp() }
    var latest = 0

    /**
     * Seeds a column at x 0: index i sits at y 5i+300, so indices 0 to 37 start active.
     */
    init { stamps.forEachIndexed { i, stamp -> val fixed = RecoveredRaidersMath.fused(i.toFloat(), 5f, 300f); if (fixed <= 485f) { stamp.x = gridX(0f); stamp.y = gridY(fixed); stamp.active = true; latest = i } } }
    private fun gridX(x: Float) = (((x + 640f) / 5f).toInt() * 5) - 640f
    private fun gridY(y: Float) = (((y + 480f) / 5f).toInt() * 5) - 480f
    fun translate(x: Float, y: Float) = stamps.forEach { it.x += x; it.y += y }
    fun advance(x: Float, y: Float, speed: Float) {
        stamps.forEach { if (it.active) { val fixed = speed + it.y; if (-64f + fixed > 600f) it.active = false else it.y = fixed } }
        val old = stamps[latest]; val ox = gridX(old.x); val oy = gridY(old.y); val nx = gridX(x); val ny = gridY(y)
        // The reused stamp keeps the old stamp's offset inside its cell; with none free, nothing
        // is placed and latest keeps its value.
        if (abs(ox - nx) >= 5f || abs(oy - ny) >= 5f) stamps.indexOfFirst { !it.active }.takeIf { it >= 0 }?.let { stamps[it].x = old.x - ox + nx; stamps[it].y = old.y - oy + ny; stamps[it].active = true; latest = it }
    }
}
