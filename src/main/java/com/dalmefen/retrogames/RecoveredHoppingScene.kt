/*
 * Runs one frame of a hopping game scene: the world moves the robot and squid, then enemies, the
 * gold item, coins and floating text move inside the world's callback. After movement, enemy state
 * is copied into the generator's pool so it can fill a free slot, and coins may spawn. A 93×93
 * matrix of pairwise contact states is rebuilt from every collider, and pickups and enemy contacts
 * are resolved from it. Animation clocks are ticked only at the end of each frame. `ready` runs
 * the same movement with no timer, spawning or contact handling, so contact states stay current
 * before play starts.
 */
package com.dalmefen.retrogames

internal class RecoveredHoppingScene(seed: Int) {
    val world = RecoveredHoppingWorld()
    val timer = RecoveredHoppingTimer()
    /**
     * The generator and the coins share this one random state, so the values each draws depend on
     * the order in which they are called within a frame.
     */
    val random = RecoveredMiningSpawn.RandomState(
        123456789,
        362436069,
        521288629,
        seed
    )
    val generator = RecoveredHoppingGenerator(random).apply { reset() }
    val coins = RecoveredHoppingCoins(random)
    val gold = RecoveredHoppingGold()
    val floatText = RecoveredHoppingFloatText()
    /**
     * Ten enemy slots, indexed in step with `generator.pool`. `advance` copies slot i into pool
     * entry i and spawns back into the same index.
     */
    val enemies = MutableList(10) {
        RecoveredHoppingEnemyActor(0, 0, 0f, 0f, 0f, false, false)
    }
    /**
     * Symmetric matrix of contact states for each pair of colliders, sized for the layout built by
     * `colliders()`. Every pair starts at state 1.
     */
    private val history = Array(93) { IntArray(93) { 1 } }
    val sounds = mutableListOf<String>()
    /**
     * Set to 0 at the start of `advance`, then to 1 for a bounce, pickup or step, or to 3 for a
     * fall award or damage. The last assignment in the frame wins.
     */
    var feedback = 0
        private set

    /**
     * Sounds drained from the animation before the world moves are discarded, so only sounds
     * raised during this frame are reported.
     */
    private fun beginSounds() {
        sounds.clear()
        world.animation?.drainSounds()
    }

    private fun heroSounds(bounced: Boolean) {
        world.animation?.drainSounds()?.let(sounds::addAll)
        if (bounced) {
            sounds += if (world.squid.jumpType == 1) "JumpLarge" else "Jump"
        }
    }

    private data class Collider(
        val shape: RecoveredRaidersCollision.Shape,
        val active: Boolean
    )

    // Layout: 2 robot, 3 squid, 1 gold item, then 8 per enemy, then the coins from index 86.
    private fun colliders(): List<Collider> {
        val bot = world.robot
        val squid = world.squid
        val result = mutableListOf<Collider>()
        fun add(
            x: Float,
            y: Float,
            scale: Float,
            width: Float,
            height: Float,
            active: Boolean = true
        ) {
            result += Collider(
                RecoveredRaidersCollision.Shape(0, x, y, scale, width, height),
                active
            )
        }

        /**
         * While the robot is gold, both robot boxes grow by 1.4, so 150×85 becomes 210×119.
         */
        val botScale = if (bot.gold) 1.4f else 1f
        add(bot.x, bot.y, botScale, 150f, 85f)
        add(bot.x, bot.y, botScale, 75f, 60f)
        add(squid.x, squid.y, squid.scale, 85f, 70f)
        add(squid.x, squid.y, squid.scale, 45f, 55f)
        add(squid.x, squid.y, squid.scale, 120f, 100f)
        /**
         * The gold item can be touched only in mode 3.
         */
        add(gold.state.x, gold.state.y, 1f, 72f, 72f, gold.state.mode == 3)

        enemies.forEach { enemy ->
            val state = enemy.state
            val actor = state.actor
            // Each enemy always gets eight colliders, two per type, so its indices do not depend
            // on its type. Only the pair matching its current type, and only in mode 3, is active.
            listOf(2, 23, 30, 26).forEach { type ->
                val active = state.mode == 3 && state.type == type
                val widths = when (type) {
                    2 -> 70f to 104f
                    23 -> 115f to 170f
                    30 -> 120f to 175f
                    else -> 120f to 180f
                }
                val heights = when (type) {
                    2 -> 50f to 60f
                    23 -> 40f to 53f
                    30 -> 45f to 53f
                    else -> 70f to 80f
                }
                add(actor.x + if (type == 26 || type == 30) 1f else 0f, actor.y, 1f, widths.first, heights.first, active)
                add(actor.x, actor.y, 1f, widths.second, heights.second, active)
            }
        }
        coins.pool.forEach { coin ->
            add(coin.x, coin.y, 1f, 72f, 72f, coin.active)
        }
        return result
    }

    /**
     * Each unordered pair is visited once (previous < index) and the result is written to both
     * halves. An overlap counts only when both colliders are active, and the active flag is passed
     * on so the next state can tell an inactive pair apart from a separated one.
     */
    private fun updateHistory() {
        val values = colliders()
        for (index in values.indices) {
            for (previous in 0..<index) {
                val active = values[index].active && values[previous].active
                val next = RecoveredRaidersCollision.history(
                    history[index][previous],
                    active && RecoveredRaidersCollision.overlaps(
                        values[index].shape,
                        values[previous].shape
                    ),
                    active
                )
                history[index][previous] = next
                history[previous][index] = next
            }
        }
    }

    // History states 2 and 3 count as an ongoing contact.
    private fun touching(a: Int, b: Int): Boolean = history[a][b] in 2..3

    /**
     * Moves everyone without a timer, generator, coin spawning or contact handling. Its only
     * outputs are sounds and updated contact states.
     */
    fun ready(
        axis: Float = 0f,
        heldMask: Int = 0,
        pressed: Boolean = false,
        enabled: Boolean = false
    ) {
        beginSounds()
        val bounced = world.advance(
            axis,
            heldMask,
            pressed,
            enabled,
            deferClocks = true
        ) {
            gold.advanceActor(world.robot.x, world.robot.y)
            enemies.forEach { enemy ->
                if (enemy.state.mode in 1..3) enemy.advanceActor()
            }
            coins.tickActors()
            floatText.tickActors()
        }
        heroSounds(bounced)
        // The history is updated before clocks tick, matching the order used in `advance`.
        updateHistory()
        world.animation?.tick()
        gold.clock.tick()
        enemies.forEach { enemy -> enemy.animation.tick() }
        coins.tickClocks()
        floatText.tickClocks()
    }

    fun advance(axis: Float, heldMask: Int, pressed: Boolean): Boolean {
        feedback = 0
        beginSounds()
        var fallX = 0f
        val bounced = world.advance(
            axis,
            heldMask,
            pressed,
            true,
            timerFrames = timer.frames,
            deferClocks = true
        ) {
            gold.advanceActor(world.robot.x, world.robot.y)
            enemies.forEach { enemy ->
                if (enemy.state.mode in 1..3) enemy.advanceActor()
            }
            coins.tickActors()
            floatText.tickActors()
            // Records the squid's x inside the world step, where a fall award's floating text is
            // placed.
            fallX = world.squid.x
        }
        if (bounced) feedback = 1
        heroSounds(bounced)
        // The check uses the timer value from before `timerAfterFall` replaces it, so no text
        // appears once time has run out.
        if (world.fallAward != 0 && timer.frames > 0) {
            floatText.spawn(world.fallAward, fallX, -300f)
        }
        // Throws if the world did not report a timer value after its step.
        timer.frames = requireNotNull(world.timerAfterFall)
        if (world.fallAward != 0) feedback = 3

        enemies.forEachIndexed { index, enemy ->
            val state = enemy.state
            val actor = state.actor
            // Off-screen culling uses a 15-unit margin in the direction of travel. For example, x
            // = 660 with vx > 0 gives 645 > 640, so the enemy is culled. A moving enemy whose y is
            // below -500 is also culled.
            if ((actor.vx > 0f && actor.x - 15f > 640f) ||
                (actor.vx < 0f && actor.x + 15f < -640f) ||
                actor.y + 20f < -480f
            ) {
                enemy.cull()
            }
            val source = generator.pool[index]
            source.mode = enemy.state.mode
            source.type = state.type
            source.altitude = state.altitude
            source.x = actor.x
            source.y = actor.y
            source.vx = actor.vx
            source.vy = actor.vy
            source.gold = enemy.persistentGold
        }
        // Returns the index of a pool entry to spawn into, or null. The enemy in that same slot is
        // spawned from the entry's values.
        generator.advance(
            timer.elapsedFrames,
            coins.delivered,
            world.robot.gold,
            world.squid.gold
        )?.let { slot ->
            val source = generator.pool[slot]
            enemies[slot].spawn(
                source.type,
                source.altitude,
                source.x,
                source.y,
                source.vx,
                source.gold
            )
        }
        coins.generate(timer.elapsedFrames, world.squid.x, world.squid.scale)

        updateHistory()
        // Contacts are resolved after the history is rebuilt, so they see this frame's overlaps.
        enemyContacts()

        // Coin colliders start at 86. A coin is collected by robot collider 0, or by the squid
        // once its recovery counter reaches 90, using collider 4 while gold and collider 2
        // otherwise. A coin must be older than 20 frames.
        coins.pool.forEachIndexed { index, coin ->
            if (
                coin.active &&
                coin.age > 20 &&
                (
                    touching(86 + index, 0) ||
                        world.squid.recoveryCounter >= 90 &&
                        touching(86 + index, if (world.squid.gold) 4 else 2)
                    )
            ) {
                award(OriginalRaidersParameters.HOPPING_COIN_FRAMES, coin.x, coin.y)
                coins.collect(coin)
                feedback = 1
                sounds += "GetCoin"
            }
        }
        // Collider 5 is the gold item and collider 0 is the robot's first box.
        if (touching(5, 0)) {
            gold.reset()
            world.robotState(2)
            world.squidState(3, true)
            feedback = 1
            sounds += "GetIkura"
        }
        // Checked after contacts, so the end of the gold state can be reported in the same frame
        // as other sounds.
        if (world.animation?.robotGoldEnded == true) sounds += "MutekiEnd"

        val finished = timer.finishFrame()
        world.animation?.tick()
        gold.clock.tick()
        enemies.forEach { enemy -> enemy.animation.tick() }
        coins.tickClocks()
        floatText.tickClocks()
        return finished
    }

    private fun enemyContacts() {
        val animation = requireNotNull(world.animation)
        // `world.robot` and `world.squid` are reread for each enemy, so velocity changes from one
        // enemy's contact carry into the next enemy's check.
        enemies.forEachIndexed { index, enemy ->
            val bot = world.robot
            val squid = world.squid
            val botActor = RecoveredHoppingEnemyContacts.Actor(
                bot.x,
                bot.y,
                world.robotOldX,
                world.robotOldY,
                bot.vx,
                bot.vy,
                animation.robotMode,
                bot.hitStopCounter
            )
            val squidActor = RecoveredHoppingEnemyContacts.Actor(
                squid.x,
                squid.y,
                world.squidOldX,
                world.squidOldY,
                squid.vx,
                squid.vy,
                animation.squidMode,
                jumpType = squid.jumpType
            )
            // First collider of this enemy's pair for its current type.
            val base = 6 + index * 8 + when (enemy.state.type) {
                23 -> 2
                30 -> 4
                26 -> 6
                else -> 0
            }
            // Each hero collider is paired with the enemy's first or second box. For example,
            // enemy 2 of type 30 has base 6 + 16 + 4 = 26, giving flags from history[27][0],
            // [26][1], [27][2], [26][3] and [27][4].
            val flags = RecoveredHoppingEnemyContacts.Flags(
                history[base + 1][0],
                history[base][1],
                history[base + 1][2],
                history[base][3],
                history[base + 1][4]
            )
            val clocks = enemy.animation.clocks
            val next = RecoveredHoppingEnemyContacts.apply(
                botActor,
                squidActor,
                enemy.state,
                flags,
                botActor.oldY - (if (bot.gold) 1.4f else 1f) * 42.5f,
                squidActor.oldY - squid.scale * 35f,
                enemy.state.actor.y,
                world.lastRebound,
                clocks[6].speed != 0f || clocks[7].speed != 0f
            )
            world.robot = bot.copy(
                vx = next.bot.vx,
                vy = next.bot.vy,
                hitStopCounter = next.bot.hitStop
            )
            world.squid = squid.copy(
                vx = next.squid.vx,
                vy = next.squid.vy,
                jumpType = next.squid.jumpType
            )
            enemy.applyContact(next.enemy, next.events)
            next.events.forEach { event ->
                when (event.kind) {
                    RecoveredHoppingEnemyContacts.EventKind.BOT_DAMAGE -> {
                        world.robotState(1)
                        animation.damageFacing(event.facing)
                        feedback = 3
                        // Damage changes the hero state, which can queue sounds. They are drained
                        // here so they join this frame's list.
                        sounds += animation.drainSounds()
                    }

                    RecoveredHoppingEnemyContacts.EventKind.SQUID_DAMAGE -> {
                        world.squidState(1)
                        feedback = 3
                        sounds += animation.drainSounds()
                    }

                    RecoveredHoppingEnemyContacts.EventKind.BOT_STEP -> {
                        feedback = 1
                    }

                    RecoveredHoppingEnemyContacts.EventKind.SQUID_STEP -> {
                        feedback = 1
                    }

                    RecoveredHoppingEnemyContacts.EventKind.SOUND ->
                        sounds += event.sound

                    else -> Unit
                }
            }
            next.goldItem?.let { (x, y) -> gold.spawn(x, y) }
            next.rewards.forEach { reward -> award(reward.frames, reward.x, reward.y) }
        }
    }

    /**
     * Time is always added to the timer, but floating text appears only while the timer is still
     * positive.
     */
    private fun award(frames: Int, x: Float, y: Float) {
        if (timer.frames > 0) floatText.spawn(frames, x, y)
        timer.add(frames)
    }
}
