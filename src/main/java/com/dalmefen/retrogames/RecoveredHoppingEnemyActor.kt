/*
 * Wraps one enemy's contact record, its visibility flag and a RecoveredHoppingEnemyAnimation so
 * that changes to one are mirrored in the others. An active enemy starts its step animation at
 * construction. Each tick, advanceActor reads the drop and death clocks, turns the record into a
 * RecoveredHoppingEnemy.State, runs move and copies the position, velocity and mode back. attack,
 * applyContact and setLife likewise update the record and the animation or visibility together.
 */
package com.dalmefen.retrogames

/**
 * One enemy: its contact state, visibility and animation clocks, kept in step
 * with each other.
 */
internal class RecoveredHoppingEnemyActor(
    type: Int, altitude: Int,
    x: Float, y: Float, vx: Float,
    gold: Boolean, active: Boolean = true
) {

    /**
     * Mode is 3 for an active enemy and 0 for an inactive one; the old position starts at the
     * spawn point and vertical speed at zero.
     */
    var state = RecoveredHoppingEnemyContacts.Enemy(
        actor = RecoveredHoppingEnemyContacts.Actor(x, y, x, y, vx, 0f),
        type = type, altitude = altitude, gold = gold,
        mode = if (active) 3
               else        0)
        private set

    var visible = active
        private set
    var persistentGold = gold
        private set

    val animation = RecoveredHoppingEnemyAnimation().apply {
        if (active) spawn(type, vx, gold)
        else {
            // An inactive enemy skips spawn, so every clip index is listed here; reset then moves
            // its eight clips to the end, leaving the order 0, 1, 8, 4, 5, 6, 7, 2, 3, 9.
            order.addAll(0..9)
            reset()
        }
    }

    fun cull() {
        state = state.copy(mode = 0)
        visible = false
    }

    fun spawn(type: Int, altitude: Int, x: Float, y: Float, vx: Float, gold: Boolean) {
        // The old position is carried over from the previous record, and fields not passed take
        // the Enemy defaults.
        state = RecoveredHoppingEnemyContacts.Enemy(
            actor = RecoveredHoppingEnemyContacts.Actor(x, y, state.actor.oldX, state.actor.oldY, vx, 0f),
            type = type, altitude = altitude, gold = gold)
        visible = true
        persistentGold = gold
        animation.spawn(type, vx, gold)
    }

    fun advanceActor() {
        // When bit 1 of the drop clock's flags is set, the step clip is restarted before the move.
        if (animation.clocks[RecoveredHoppingEnemyAnimation.DROP_CLIP].flags and 1 != 0) {
            animation.resumeMove(state.type)
        }
        val current = state.actor
        // finished is true when either death clip has flag bit 1 set; crushPlaying is true while
        // either death clip has a nonzero speed, which keeps the enemy in place.
        val motion = RecoveredHoppingEnemy.move(
            RecoveredHoppingEnemy.State(
                current.x, current.y, current.vx, current.vy,
                state.attacked, state.mode, visible, state.life
            ),
            finished = animation.clocks[RecoveredHoppingEnemyAnimation.BOT_DEATH_CLIP].flags and 1 != 0 ||
                animation.clocks[RecoveredHoppingEnemyAnimation.SQUID_DEATH_CLIP].flags and 1 != 0,
            crushPlaying = animation.clocks[RecoveredHoppingEnemyAnimation.BOT_DEATH_CLIP].speed != 0f ||
                animation.clocks[RecoveredHoppingEnemyAnimation.SQUID_DEATH_CLIP].speed != 0f
        )
        // Only visibility, position, old position, velocity and mode are copied back; life and
        // attacked in the record stay as they were.
        visible = motion.state.visible
        state = state.copy(
            actor = current.copy(
                x = motion.state.x, y = motion.state.y,
                oldX = motion.oldX, oldY = motion.oldY,
                vx = motion.state.vx, vy = motion.state.vy
            ),
            mode = motion.state.mode
        )
    }

    fun setLife(amount: Int) {
        val current = state.actor
        val next = RecoveredHoppingEnemy.setLife(
            RecoveredHoppingEnemy.State(
                current.x, current.y, current.vx, current.vy,
                state.attacked, state.mode, visible, state.life
            ),
            amount
        )
        // A clamped life below 1 switches the mode to 2 and forces the enemy visible.
        state = state.copy(life = next.life, mode = next.mode)
        visible = next.visible
    }

    fun attack(vx: Float, vy: Float) {
        // The event is built before the record is updated, so the animation sees both the old
        // horizontal speed and the new one.
        animation.contact(
            RecoveredHoppingEnemyContacts.Event(
                RecoveredHoppingEnemyContacts.EventKind.ATTACK, state.type,
                state.altitude, state.life, state.gold, state.actor.vx, vx
            )
        )
        state = state.copy(actor = state.actor.copy(vx = vx, vy = vy), attacked = true)
    }

    fun applyContact(
        next: RecoveredHoppingEnemyContacts.Enemy,
        events: List<RecoveredHoppingEnemyContacts.Event>
    ) {
        state = next
        // Mode 2 forces visibility on, as setLife does.
        if (next.mode == 2) visible = true
        events.forEach(animation::contact)
    }
}
