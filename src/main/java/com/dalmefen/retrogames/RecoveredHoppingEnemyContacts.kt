/*
 * Resolves one frame of contact between two players, bot and squid, and a hopping enemy, returning
 * updated copies with rewards, an optional gold-item spot and an event log. apply works on local
 * copies that its nested helpers reassign, so later checks see earlier changes. Each event
 * snapshots the enemy as it is when logged, so call order matters. Bot contact is settled first,
 * squid contact second, and nothing happens unless the enemy is in mode 3 and no crush is playing.
 */
package com.dalmefen.retrogames

object RecoveredHoppingEnemyContacts {
  enum class EventKind { BOT_STEP, BOT_DAMAGE, SQUID_STEP, SQUID_DAMAGE, ATTACK, GOLD_ITEM, SOUND }

  data class Actor(
    val x: Float,
    val y: Float,
    val oldX: Float,
    val oldY: Float,
    val vx: Float,
    val vy: Float,
    val mode: Int = 0,
    val hitStop: Int = -1,
    val jumpType: Int = 0,
  )

  data class Enemy(
    val actor: Actor,
    val type: Int,
    val altitude: Int,
    val life: Int = 3,
    val steps: Int = 0,
    val gold: Boolean = false,
    val attacked: Boolean = false,
    val mode: Int = 3,
  )

  data class Flags(
    val botStep: Int = 0,
    val botDamage: Int = 0,
    val squidStep: Int = 0,
    val squidDamage: Int = 0,
    val squidGold: Int = 0,
  )

  data class Reward(val frames: Int, val x: Float, val y: Float)

  data class Event(
    val kind: EventKind,
    val type: Int,
    val altitude: Int,
    val life: Int,
    val gold: Boolean = false,
    val oldVx: Float = 0f,
    val newVx: Float = 0f,
    val facing: Float = 0f,
    val sound: String = "",
  )

  data class Result(
    val bot: Actor,
    val squid: Actor,
    val enemy: Enemy,
    val rewards: List<Reward>,
    val goldItem: Pair<Float, Float>?,
    val events: List<Event>,
  )

  // Flag values 2 and 3 both count as touching.
  private fun touching(flag: Int): Boolean =
    (flag and -2) == 2

  fun apply(
    bot: Actor,
    squid: Actor,
    enemy: Enemy,
    flags: Flags,
    botFeet: Float,
    squidFeet: Float,
    stepTop: Float,
    botSquidRebounded: Boolean = false,
    crushPlaying: Boolean = false,
  ): Result {
    var b = bot
    var s = squid
    var current = enemy
    var goldItem: Pair<Float, Float>? = null
    val rewards = mutableListOf<Reward>()
    val events = mutableListOf<Event>()

    // Reads current at call time, so an event logged before a copy shows the enemy's earlier
    // state.
    fun event(kind: EventKind, oldVx: Float = 0f, newVx: Float = 0f, facing: Float = 0f) {
      events += Event(
        kind = kind,
        type = current.type,
        altitude = current.altitude,
        life = current.life,
        gold = current.gold,
        oldVx = oldVx,
        newVx = newVx,
        facing = facing,
      )
    }

    fun sound(name: String) {
      events += Event(
        kind = EventKind.SOUND,
        type = current.type,
        altitude = current.altitude,
        life = current.life,
        sound = name,
      )
    }

    fun reward(frames: Int, x: Float = current.actor.x, y: Float = current.actor.y) {
      rewards += Reward(frames, x, y)
    }

    // Logs before overwriting, so oldVx keeps the enemy's velocity from before the hit.
    fun attack(vx: Float, vy: Float) {
      event(EventKind.ATTACK, oldVx = current.actor.vx, newVx = vx)
      current = current.copy(actor = current.actor.copy(vx = vx, vy = vy), attacked = true)
    }

    // Kills the enemy for 15 frames of reward and knocks it back with 0.7 of the attacker's
    // horizontal speed; a.vx of 10 gives 7.
    fun goldKill(a: Actor) {
      reward(15)
      current = current.copy(life = 0, mode = 2)
      var vx = a.vx * .7f
      // Tiny nudge (2^-23) so the knock-back still has a direction.
      if (vx == 0f) vx = if (current.actor.oldX - a.oldX < 0f) -1.1920929E-7f else 1.1920929E-7f
      attack(vx, RecoveredRaidersMath.fused(a.vy, .15f, 11f))
      sound("Away")
    }

    if (current.mode == 3 && !crushPlaying) {
      // A stomp needs the flag to be exactly 2, while touching also accepts 3.
      if (stepTop < botFeet && bot.vy < 0f && flags.botStep == 2) {
        reward(if (b.mode == 2) 15 else 12)
        // A bot in mode 2 keeps its hitStop; any other mode resets it to 0.
        b = b.copy(vy = b.vy * .3f, hitStop = if (b.mode == 2) b.hitStop else 0)
        current = current.copy(life = 0, mode = 2)
        event(EventKind.BOT_STEP)
        when (current.type) {
          2 -> sound("CrushSmall")
          26 -> sound("CrushLeg")
        }
      } else if (b.mode == 2) {
        if (touching(flags.botStep)) goldKill(b)
      } else if (b.mode == 0 && touching(flags.botDamage)) {
        // The reward is placed 80 units along y from the bot rather than at the enemy.
        reward(OriginalRaidersParameters.HOPPING_DAMAGE_FRAMES, b.x, b.y + 80f)
        b = b.copy(mode = 1)
        // Facing is 2 when the enemy is at or left of the bot, otherwise 1.
        event(EventKind.BOT_DAMAGE, facing = if (current.actor.x <= b.x) 2f else 1f)
      }

      // After a bot-squid rebound the squid checks are skipped for this frame.
      if (botSquidRebounded) return Result(b, s, current, rewards, goldItem, events)

      when {
        s.mode != 3 && stepTop < squidFeet && squid.vy < 0f && flags.squidStep == 2 -> {
          if (current.gold) {
            goldItem = when (current.type) {
              23 -> current.actor.x to current.actor.y - 60f
              // The item sits 20 units on the side opposite the enemy's horizontal motion.
              30 -> (current.actor.x + if (current.actor.vx < 0f) 20f else -20f) to current.actor.y - 55f
              else -> 0f to 0f
            }
            event(EventKind.GOLD_ITEM)
          }
          s = s.copy(vy = 13f, jumpType = 2)
          event(EventKind.SQUID_STEP)
          current = current.copy(gold = false)
          // Step count picks 6, 12 or 18 frames and is clamped, so steps of 5 still give 18.
          val frames = intArrayOf(6, 12, 18)[current.steps.coerceIn(0, 2)]
          current = current.copy(steps = current.steps + 1)
          if (current.altitude != 0) {
            // mode reads the life from before this copy, so life 1 becomes 0 with mode 2; an enemy
            // at altitude 0 never loses life.
            current = current.copy(life = (current.life - 1).coerceIn(0, 3), mode = if (current.life <= 1) 2 else current.mode)
          }
          // For example, life 1 and steps 0 give frames 6 and a reward of 18 along with a drop at
          // vy -8.
          if (current.altitude != 0 && current.life <= 0) {
            attack(0f, -8f)
            reward(frames + 12)
            if (current.type == 23) sound("FallSaucer")
            else if (current.type == 30) sound("FallWing")
          } else {
            reward(frames)
            sound("Hop")
          }
        }
        s.mode == 3 -> if (touching(flags.squidGold)) goldKill(s)
        s.mode == 0 && touching(flags.squidDamage) -> {
          reward(OriginalRaidersParameters.HOPPING_DAMAGE_FRAMES, s.x, s.y)
          s = s.copy(mode = 1)
          event(EventKind.SQUID_DAMAGE)
        }
      }
    }
    return Result(b, s, current, rewards, goldItem, events)
  }

}
