/*
 * Drives a jelly actor that walks sideways toward a target, idles for random spans while picking a
 * facing, and plays one of clips 1 to 3 when a beat or jump is triggered. spawn shows it and picks
 * a weighted behavior. tickActor moves it and starts pending clips, and tickClocks advances every
 * clip. render draws the clips in the order they were last commanded. Clip 0 shows the facing as
 * its frame.
 */
package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.sqrt

class RecoveredJugglingJelly(
  val random: RecoveredMiningSpawn.RandomState,
  val beatRandom: RecoveredMiningSpawn.RandomState,
) {
  var x = 0f; var y = 0f; var oldX = 0f; var oldY = 0f; var mode = 0
  var paneX = 0f; var paneY = 0f; var paneFlags = 0; var behavior = 0
  var clip = 0; var pending = -1; var delay = -1; var direction = 0
  var remaining = 0; var targetX = 0f; var targetY = 0f; var lookX = 0f; var lookY = 0f
  var walking = false
  var retro = true
  /**
   * One clock per clip, indexed the same way as the durations and names in
   * RecoveredJugglingJellyData.
   */
  val clocks = RecoveredJugglingJellyData.durations.map { RecoveredHoppingAnimation.Clock(it, false) }
  /**
   * This is the draw order. command moves a clip to the end, so after reset the order is 0, 2, 3,
   * 1.
   */
  val order = mutableListOf(0, 1, 2, 3)

  init {
    reset()
  }

  // Scales a 32-bit random word into [0, bound).
  private fun integer(r: RecoveredMiningSpawn.RandomState, bound: Int): Int =
    ((r.nextWord().toLong() and 0xFFFFFFFFL) * bound ushr 32).toInt()

  /**
   * Sets a clip's frame, speed and flags, and moves the clip to the end of the draw order.
   */
  private fun command(index: Int, frame: Float, speed: Float = 0f) {
    val clock = clocks[index]
    clock.frame = frame
    clock.speed = speed
    clock.flags = 0x800
    order.remove(index)
    order.add(index)
  }

  private fun selected(): Int = clip.takeIf { it in 0..3 } ?: 0
  fun refresh() {
    val position = RecoveredRaidersDisplay.position(x, y, 40f, 40f, snap = retro)
    paneX = position.first
    paneY = position.second
    paneFlags = paneFlags or 0x10
  }
  fun reset() {
    mode = 0; x = 0f; y = 0f; paneFlags = paneFlags and 1.inv(); refresh()
    targetX = 0f; targetY = 0f; lookX = 0f; lookY = 0f; pending = -1; remaining = 0; delay = -1
    command(2, 0f); command(3, 0f); command(1, 0f)
  }
  fun spawn(x: Float, y: Float) {
    paneFlags = paneFlags or 1; mode = 2; this.x = x; this.y = y; refresh(); targetX = x; targetY = y
    // Picks a behavior weighted by the first three weights. For example, weights 2, 1, 1 give
    // draws 0 to 1 behavior 0, draw 2 behavior 1, and draw 3 behavior 2.
    val draw = integer(random, RecoveredJugglingJellyData.weights.sum()); var total = 0
    for (index in 0 until 3) { total += RecoveredJugglingJellyData.weights[index]; if (draw < total) { behavior = index; return } }
  }
  private fun directionDelay(): Int {
    val behaviorIndex = behavior.takeIf { it in 0..2 } ?: 0
    val minimum = RecoveredJugglingJellyData.minimum[behaviorIndex]
    val maximum = RecoveredJugglingJellyData.maximum[behaviorIndex]
    // When minimum equals maximum, integer gets bound 0 and returns 0, so the result is minimum.
    // Minimum 30 and maximum 90 give 30 to 89.
    return if (minimum > maximum) minimum else integer(random, maximum - minimum) + minimum
  }
  fun rhythm(high: Boolean) {
    // A beat is ignored while a jump waits out its delay, while walking, or while any of clips 1
    // to 3 still has speed.
    if ((delay < 0 || clip != 1) && !walking && (1..3).all { clocks[it].speed == 0f }) {
      clip = if (high) 2 else 3; pending = 0; walking = false; remaining = clocks[clip].duration; command(0, 4f)
      delay = 45 + integer(beatRandom, 11)
    }
  }
  /**
   * The top four bits give 0 to 15 ticks before the jump clip starts. The delay of 45 to 55 ticks
   * then holds the actor still.
   */
  fun jump() { clip = 1; pending = random.nextWord() ushr 28; delay = 45 + integer(random, 11) }
  fun tickActor() {
    oldX = x; oldY = y
    if (delay >= 0) delay--
    if (pending >= 0) if (pending-- == 0) {
      command(2, 0f); command(3, 0f); val index = selected(); command(index, 0f, 1f); walking = false
      remaining = clocks[index].duration; command(0, 4f)
    }
    // Movement and facing wait until the selected clip has stopped and the delay has run out.
    if (clocks[selected()].speed != 0f || delay >= 0) return
    if (abs(x - targetX) > 1f || abs(y - targetY) > 1f) {
      if (walking) { if (remaining-- <= 0) { remaining = directionDelay(); walking = false } }
      else { val sign = if (targetX - x < 0f) -1f else 1f; if (abs(x - targetX) < abs(sign * RecoveredJugglingJellyData.SPEED)) { x = targetX; refresh() } else { x += sign * RecoveredJugglingJellyData.SPEED; y += 0f; refresh() }; command(0, if (targetX <= x) 0f else 1f) }
      return
    }
    if (remaining-- > 0) return
    when (behavior) {
      0 -> direction = 4
      1 -> {
        // At 200 or more, deltaY ≤ 0 gives 5 or 6 and deltaY > 0 gives 0 or 1, with deltaX ≥ 0
        // taking the first of each pair. Nearer, deltaY ≤ 0 gives 4. Otherwise deltaX ≥ 0 gives 2
        // and a negative deltaX gives 3, so deltaY 10 and deltaX -2 give 3.
        val deltaY = y - lookY; val deltaX = x - lookX; direction = if (sqrt(RecoveredRaidersMath.fused(deltaX, deltaX, deltaY * deltaY)) >= 200f) {
          if (deltaY <= 0f) if (deltaX >= 0f) 5 else 6 else if (deltaX >= 0f) 0 else 1
        } else if (deltaY <= 0f) 4 else if (deltaX >= 0f) 2 else 3
      }
      2 -> direction = integer(random, 7)
    }
    remaining = directionDelay(); command(0, direction.toFloat()); walking = false
  }
  fun tickClocks() { clocks.forEach(RecoveredHoppingAnimation.Clock::tick) }

  fun render(p: Painter, width: Float, height: Float) {
    // Nothing is drawn until spawn sets bit 1 and a nonzero mode.
    if (mode == 0 || (paneFlags and 1) == 0) return
    RaidersActor.bank("Twin_Jelly").render(
      p, width, height, paneX, paneY,
      *order.map { index -> RaidersActor.Clip(RecoveredJugglingJellyData.names[index], clocks[index].frame) }.toTypedArray(),
    )
  }
}
