/*
 * Builds the jump game's star backdrop. The stage picks a colour band, and phase with camera
 * height gives scrolling UVs. draw paints a solid fill, then the tiled star image tinted with the
 * snow colour. nextPhase lowers phase each frame, which scrolls v and changes the sin sway on u.
 */
package com.dalmefen.retrogames

import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Background colours and scrolling UVs of the jump game's star layer, per
 * stage band.
 */
object OriginalJumpBackground {
  data class State(
    val background: Color,
    val snow: Color,
    val linearBackground: Color,
    val linearSnow: Color,
    val u0: Float,
    val v0: Float,
    val u1: Float,
    val v1: Float,
  )

  data class Color(val r: Float, val g: Float, val b: Float, val a: Float = 1f) {
    /**
     * Raises RGB to the power 2.2 and keeps alpha as it is; for example 0.5 becomes about 0.218.
     */
    fun linear(): Color = Color(r.pow(2.2f), g.pow(2.2f), b.pow(2.2f), a)

    /**
     * Packs as 0xAARRGGBB, each 0..1 channel scaled to 0..255 and rounded; alpha .5 gives 128.
     */
    fun argb(): Int =
      (a * 255f).roundToInt() shl 24 or
        ((r * 255f).roundToInt() shl 16) or
        ((g * 255f).roundToInt() shl 8) or (b * 255f).roundToInt()
  }

  fun state(
    stage: Int,
    phase: Float,
    camera: Float,
    referenceHeight: Float = 360f,
  ): State {
    // Stages 1 to 10 give band 0, 11 to 20 band 1, and 21 and up band 2; lower stages clamp to 0.
    val band = ((stage - 1) / 10).coerceIn(0, 2)
    val background =
      when (band) {
        0 -> Color(.2f, .2f, .4f)
        1 -> Color(0f, .3f, .3f)
        else -> Color(.5f, .4f, 1f)
      }
    val snow =
      when (band) {
        0 -> Color(.85f, .45f, 1f, .3f)
        1 -> Color(.4f, .8f, 0f, .4f)
        else -> Color(1f, 1f, 1f, .5f)
      }
    val sway = sin(phase.toDouble()).toFloat() * .1f
    // Camera height is divided by referenceHeight, so raising the camera 360 units shifts v by one
    // full texture repeat.
    val v = phase - camera / referenceHeight
    // The window is one unit wide and tall, from sway to sway + 1 and from v to v + 1.
    return State(
      background = background,
      snow = snow,
      linearBackground = background.linear(),
      linearSnow = snow.linear(),
      u0 = sway - .5f + .5f,
      v0 = v - .5f + .5f,
      u1 = sway + .5f + .5f,
      v1 = v + .5f + .5f,
    )
  }

  /**
   * Called once per frame, so v drifts .0003 per frame.
   */
  fun nextPhase(phase: Float): Float = phase - .0003f

  fun draw(
    p: Painter,
    stage: Int,
    phase: Float,
    camera: Float,
    width: Float,
    height: Float,
  ) {
    val state = state(stage, phase, camera)
    p.rect(0f, 0f, width, height, state.background.argb())
    // The star layer is repeated; widen its UV footprint by the display's
    // size beyond a 360-pixel edge rather than scaling the quad.
    val extraX = (width - 360f) / 720f
    val extraY = (height - 360f) / 720f
    // For example, a width of 720 gives extraX .5, so u spans two units and each star tile stays
    // 360 pixels wide.
    p.imageRepeatedTinted(
      "classic-stars",
      0f,
      0f,
      width,
      height,
      state.u0 - extraX,
      state.v0 - extraY,
      state.u1 + extraX,
      state.v1 + extraY,
      state.snow.r,
      state.snow.g,
      state.snow.b,
      state.snow.a,
    )
  }
}
