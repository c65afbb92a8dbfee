/*
 * Tests overlap of centred boxes (kind 0) and circles (kind 1, diameter width times scale) and
 * steps a contact state from each result.
 */
package com.dalmefen.retrogames

object RecoveredRaidersCollision {
    data class Shape(val kind: Int, val x: Float, val y: Float, val scale: Float, val width: Float, val height: Float)
    /**
     * 1 goes to 2 on first overlap, 2 to 3 while it holds; losing it moves 2 or 3 to 4, then 1;
     * inactive forces 1.
     */
    fun history(previous: Int, overlapping: Boolean, active: Boolean = true) = if (!active) 1 else if (overlapping) when (previous) { 1, 4 -> 2; 2 -> 3; else -> previous } else when (previous) { 2, 3 -> 4; 4 -> 1; else -> previous }
    /**
     * Touching edges count: a 10-wide box at 0 and a 6-wide circle at x 8 clamp to 5, giving 9 ≤
     * 9.
     */
    fun overlaps(a: Shape, b: Shape): Boolean {
        val aw = a.width * a.scale; val bw = b.width * b.scale; val ah = a.height * a.scale; val bh = b.height * b.scale
        return if (a.kind == 0 && b.kind == 0) a.x - aw * .5f <= b.x + bw * .5f && b.x - bw * .5f <= a.x + aw * .5f && a.y - ah * .5f <= b.y + bh * .5f && b.y - bh * .5f <= a.y + ah * .5f
        else if (a.kind == 1 && b.kind == 1) { val dx = a.x - b.x; val dy = a.y - b.y; val r = aw * .5f + bw * .5f; RecoveredRaidersMath.fused(dx, dx, dy * dy) <= r * r }
        else { val circle = if (a.kind == 1) a else b; val rect = if (a.kind == 0) a else b; val rw = rect.width * rect.scale * .5f; val rh = rect.height * rect.scale * .5f; val px = circle.x.coerceIn(rect.x - rw, rect.x + rw); val py = circle.y.coerceIn(rect.y - rh, rect.y + rh); val dx = circle.x - px; val dy = circle.y - py; val r = circle.width * circle.scale * .5f; RecoveredRaidersMath.fused(dx, dx, dy * dy) <= r * r }
    }
}
