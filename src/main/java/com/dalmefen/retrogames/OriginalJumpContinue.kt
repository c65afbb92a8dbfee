/*
 * Stages up to 5 only show GAME OVER and go back to checkpoint 1 after 120 ticks; later stages ask
 * whether to continue.
 */
package com.dalmefen.retrogames

object OriginalJumpContinue {
  data class Choice(val checkpoint: Int, val sound: Int)

  fun lines(stage: Int): List<String> =
    if (stage <= 5) listOf("GAME OVER")
    else listOf("GAME OVER", "CONTINUE?", "YES: ZR BUTTON", "NO : ZL BUTTON")

  /**
   * Yes goes to the first stage of the five-stage block, so stage 13 gives 11. Yes beats no, and
   * null means keep waiting.
   */
  fun choice(stage: Int, ticks: Int, yes: Boolean, no: Boolean): Choice? =
    if (stage <= 5)
      if (ticks > 120) Choice(1, 0)
      else null
    else if (yes) Choice(((stage - 1) / 5) * 5 + 1, 212)
    else if (no) Choice(1, 213)
    else null
}
