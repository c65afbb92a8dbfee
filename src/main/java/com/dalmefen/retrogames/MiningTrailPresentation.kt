/*
 * Draws each active trail stamp as an 80-unit square, mapping design coordinates onto the 1280x960
 * scaled target.
 */
package com.dalmefen.retrogames

object MiningTrailPresentation {
    const val textureName = "raiders-mining-trail"

    fun render(p: Painter, width: Float, height: Float, trail: RecoveredMiningTrail) {
        val sx = width / 1280f
        val sy = height / 960f
        for (stamp in trail.stamps) if (stamp.active) p.imageAffine(textureName,
            (stamp.x + 600f) * sx, (445f - stamp.y) * sy, 80f * sx, 0f, 0f, 80f * sy)
    }
}
