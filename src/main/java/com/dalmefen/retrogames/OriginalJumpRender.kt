/*
 * Builds the ordered tint and texture layers for the 36 px player sprite and draws them centred on
 * a point. State 1 yields one layer turned -90 degrees and darkened by the death tint. Otherwise
 * the body tint reflects charge, and a jump-kira layer is added while powerFrames is positive.
 */
package com.dalmefen.retrogames

import kotlin.math.pow

/** Paint plan for the 36 px player body. */
internal object OriginalJumpRender {
    internal data class Layer(val texture: String, val rotation: Float = 0f, val red: Float = 1f, val green: Float = 1f, val blue: Float = 1f)
    fun layers(
        frame: Int,
        charge: Int,
        stateTicks: Int,
        state: Int,
        powerFrames: Int,
    ): List<Layer> {
        val texture = OriginalJumpAnimation.texture(frame)
        if (state == 1) {
            val dead = OriginalJumpPresentation.deathTint(stateTicks)
            return listOf(Layer(texture, -90f, dead, dead, dead))
        }
        /**
         * At a charge of exactly 60, the body alternates every 4 ticks between pure red and red
         * with about 0.46 green.
         */
        val body = if (charge == 60) {
            val green = if ((stateTicks / 4) % 2 == 0) 0.7f.pow(2.2f) else 0f
            Layer(texture, 0f, 1f, green, 0f)
        } else {
            // Charge 45 gives 0.5, so green and blue drop to about 0.22, and a charge of 30 or
            // less stays white.
            val chargeAmount = if (charge > 30) (charge - 30) / 30f else 0f
            val tint = (1f - chargeAmount).pow(2.2f)
            Layer(texture, 0f, 1f, tint, tint)
        }
        return if (powerFrames <= 0) {
            listOf(body)
        } else {
            // Alternates kira frames 1 and 2 every 10 frames, so 13 gives 2.
            val kiraFrame = powerFrames % 20 / 10 + 1
            listOf(body, Layer("jump-kira$kiraFrame", 0f, 1f, 1f, 1f))
        }
    }

    /** Draws the player's layers centred on (x, y). */
    fun draw(p: Painter, x: Float, y: Float, frame: Int, charge: Int, stateTicks: Int, state: Int, powerFrames: Int) {
        for (layer in layers(frame, charge, stateTicks, state, powerFrames)) {
            p.imageTintedRotated(
                layer.texture,
                x - 18f,
                y - 18f,
                36f,
                36f,
                layer.rotation,
                layer.red,
                layer.green,
                layer.blue,
                1f,
            )
        }
    }
}
