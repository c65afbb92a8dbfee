/*
 * Holds Landing's motion and game-over display rules. coast moves a body under fixed drag and
 * gravity, breakdown and time build the score lines and clock, and text hands drawing to the
 * traced glyph renderer. textureNames lists every texture these presentations and the two Landing
 * actor banks use, each name kept once.
 */
package com.dalmefen.retrogames

import kotlin.math.exp

// Booth/game-over presentation for Landing.
object LandingPresentation {
    data class Motion(val dx: Float, val dy: Float, val vx: Float, val vy: Float)
    data class Breakdown(val clear: Int, val time: Int, val coin: Int, val landing: Int) {
        val total: Int get() = clear + time + coin + landing
    }

    const val OBSERVED_GRAVITY = 22.1f
    const val OBSERVED_DRAG = 0.447f
    val textureNames: List<String> = (OriginalRaidersCountdown.textureNames +
        RecoveredLandingPresentation.textureNames +
        RecoveredLandingPresentation.sceneTextureNames +
        LandingTracedPresentation.textureNames +
        RaidersActor.bank("Landing_Jump").textureNames +
        RaidersActor.bank("Landing_Land").textureNames).distinct()

    // Closed-form integration of velocity under linear drag and a constant acceleration over dt.
    fun coast(vx: Float, vy: Float, ax: Float = 0f, ay: Float = OBSERVED_GRAVITY, dt: Float): Motion {
        // dx and dy integrate the velocity over dt. For dt = 1, vy = 0 and ay = 22.1: a ≈ 0.640,
        // convolution ≈ 0.807, load ≈ 0.433, so dy ≈ 9.57 and vy ≈ 17.8.
        val a = exp(-OBSERVED_DRAG * dt)
        val convolution = (1f - a) / OBSERVED_DRAG
        val load = (dt - convolution) / OBSERVED_DRAG
        return Motion(
            vx * convolution + ax * load,
            vy * convolution + ay * load,
            vx * a + ax * convolution,
            vy * a + ay * convolution,
        )
    }

    fun breakdown(seconds: Float, coins: Int, landing: Int): Breakdown =
        // Cleared 500, ten points per whole second, 30 per coin, plus the landing value.
        Breakdown(500, seconds.toInt().coerceAtLeast(0) * 10, coins.coerceAtLeast(0) * 30, landing)

    fun time(seconds: Float): String {
        // Formats as seconds and tenths.
        val t = (seconds.coerceAtLeast(0f) * 10f).toInt(); return "${t / 10}.${t % 10}"
    }

    fun text(p: Painter, text: String, x: Float, y: Float, size: Float, color: Int = Palette.white, centered: Boolean = false) {
        LandingTracedPresentation.text(p, text, x, y, size, centered)
    }
}
