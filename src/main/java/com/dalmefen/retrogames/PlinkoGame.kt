/*
 * Runs an idle Plinko board. A fixed-step loop spawns balls on a timer, moves each ball pin by pin
 * down a lattice in gravity-shaped hops, and pays it out when it lands in a bucket. Cash, upgrade
 * levels and session counters are loaded from a progress store at construction and on return to
 * the foreground, and written back on purchases, on backgrounding and every few seconds. Timed
 * gold and green pins move between pin indices: gold marks a ball golden for its payout, and green
 * splits it in two. Button actions and pointer gestures drive the shop, the selection and the buy
 * quantity, while PlinkoArt draws the board and reports whether the store is laid out inline.
 */
package com.dalmefen.retrogames

import com.dalmefen.retrogames.PlinkoRules.PinKind
import com.dalmefen.retrogames.PlinkoRules.Upgrade
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The storage and now arguments go only to the progress store; by default storage is in-memory and
 * the clock always returns 0.
 */
class PlinkoGame(settings: Settings, seed: Int, storage: Storage = MemoryStorage(), now: () -> Long = { 0L }) :
    BaseGame(GameId.PLINKO, settings, seed) {
    // A ball stores one hop at a time: start point, target, elapsed age, hop duration and launch
    // velocity. After collection it stays settled for settleRemaining seconds, then is marked
    // dead.
    data class Ball(
        val number: Long,
        var row: Int,
        var lane: Int,
        var value: Double,
        var golden: Boolean = false,
        var fromX: Float = 0f,
        var fromY: Float = 0f,
        var toX: Float = 0f,
        var toY: Float = 0f,
        var age: Float = 0f,
        var duration: Float = 0.30f,
        var launchVy: Float = 0f,
        var bucket: Int = -1,
        var settled: Boolean = false,
        var settleRemaining: Float = 0.55f,
        var dead: Boolean = false,
    ) {
        /**
         * Horizontal motion is linear in age/duration, clamped so the ball never overshoots toX.
         */
        val x get() = if (settled) toX else fromX + (toX - fromX) * (age / duration).coerceIn(0f, 1f)
        /**
         * Vertical motion is fromY + vy·t + 450·t², which is half of the 900 gravity used in
         * travel, with t capped at duration so the ball ends exactly at toY.
         */
        val y get() = if (settled) toY else fromY + launchVy * age.coerceAtMost(duration) + 450f * age.coerceAtMost(duration).pow(2)
    }

    // Each tick subtracts its life, and it is removed at zero or below.
    data class FloatText(val x: Float, val y: Float, val text: String, var life: Float, val color: Int)
    // Each tick moves it by its velocity and ages it, and it is removed once life reaches zero.
    data class Spark(var x: Float, var y: Float, val vx: Float, val vy: Float, var life: Float, val color: Int)

    private val store = PlinkoProgressStore(storage, now)
    val board = PlinkoRules.Board()
    val balls = mutableListOf<Ball>()
    val sparks = mutableListOf<Spark>()
    val floatTexts = mutableListOf<FloatText>()
    // Pre-incremented in newBall, so the first ball is numbered 1.
    private var ballSerial = 0L

    var cash = 0.0
        private set
    var lifetimeEarned = 0.0
        private set
    // Indexed by Upgrade.ordinal and replaced as a whole on every change.
    var levels = List(UPGRADES) { 0 }
        private set
    var activeSeconds = 0.0
        private set
    var sessionGrossCoins = 0.0
        private set
    var sessionActiveSeconds = 0.0
        private set
    var totalDropped = 0L
        private set
    var totalCollected = 0L
        private set
    var offlineAward = 0.0
        private set
    // Set to 0.20 on each collection and decays to zero by one step per tick.
    var pulse = 0f
        private set
    var shopOpen = false
        private set
    private var spawnClock = 0.0
    private var goldClock = 0.0
    private var greenClock = 0.0
    // A value of -1 means no pin has been chosen yet; pinKind never matches it.
    private var goldPin = -1
    private var greenPin = -1
    private var saveClock = 0.0
    private var soundCooldown = 0f
    // Real time not yet consumed by fixed simulation steps.
    private var accumulator = 0.0
    private var foreground = true
    // Latches A, X, L and R so a held button fires only once until it is released.
    private val heldActions = mutableSetOf<Action>()
    var selected = 0
        private set
    private var menuAxis = 0
    private var menuRepeat = 0f
    // The hit target and the coordinates where the pointer went down; contactShop records whether
    // the shop was open at that moment.
    private var contact: Triple<PlinkoArt.Hit, Float, Float>? = null
    private var contactShop = false

    var buyQuantity = 1
        private set
    var notice = "COINS DROP AUTOMATICALLY"
        private set
    var noticeTime = 3f
        private set
    var progressSaved = true
        private set
    private var inlineStore = false

    // Stick and button navigation, selection and buying apply only while this is true.
    val usesMenuTouch: Boolean get() = shopOpen || inlineStore

    init { restore(); status = "Automatic drops. Open the store to buy upgrades." }

    fun level(upgrade: Upgrade) = levels[upgrade.ordinal]
    fun price(upgrade: Upgrade, quantity: Int = buyQuantity) = PlinkoRules.price(upgrade, level(upgrade), quantity)
    val baseValue get() = PlinkoRules.baseValue(level(Upgrade.BALL_VALUE))
    val spawnInterval get() = PlinkoRules.spawnInterval(level(Upgrade.SPAWN_RATE))
    // Time left until the next automatic drop, never negative.
    val spawnRemaining get() = (spawnInterval - spawnClock).coerceAtLeast(0.0)
    val multipliers get() = PlinkoRules.multipliers(level(Upgrade.BUCKET_MULTIPLIER))
    // Each pin cycle is active for the first PIN_ACTIVE_SECONDS of its period and then rests.
    val goldActive get() = level(Upgrade.GOLD_PIN) > 0 && goldClock < PIN_ACTIVE_SECONDS
    val greenActive get() = level(Upgrade.GREEN_PIN) > 0 && greenClock < PIN_ACTIVE_SECONDS
    val goldRemaining get() = remaining(Upgrade.GOLD_PIN, goldClock)
    val greenRemaining get() = remaining(Upgrade.GREEN_PIN, greenClock)
    fun maxed(upgrade: Upgrade) = PlinkoRules.maxed(upgrade, level(upgrade))
    fun canBuy(upgrade: Upgrade) = PlinkoRules.purchaseAvailable(upgrade, level(upgrade), buyQuantity) && cash >= price(upgrade)
    // Gold is checked first, so gold wins if both indices ever match.
    fun pinKind(index: Int) = when {
        index == goldPin && goldActive -> PinKind.GOLD
        index == greenPin && greenActive -> PinKind.GREEN
        else -> PinKind.NORMAL
    }

    // While active, counts down to the end of the active window; while resting, counts to the end
    // of the whole period. For example, with a 10 s rest and a clock of 7, total is 15 and 8
    // seconds remain.
    private fun remaining(upgrade: Upgrade, clock: Double): Double =
        if (level(upgrade) == 0) 0.0 else {
            val total = if (clock < PIN_ACTIVE_SECONDS)
                PIN_ACTIVE_SECONDS
            else
                PIN_ACTIVE_SECONDS + PlinkoRules.restSeconds(level(upgrade))
            (total - clock).coerceAtLeast(0.0)
        }

    // Picks uniformly among all pin indices except excluding, so the gold and green pins never
    // share an index; -1 excludes nothing.
    private fun choosePin(excluding: Int) = board.pins.indices.filter { it != excluding }.random(random)

    // Replaces the in-memory state with the stored snapshot. Pin indices are chosen only when they
    // are still unset, so returning to the foreground keeps pins that were already placed; the pin
    // and spawn clocks are not stored.
    private fun restore() {
        val saved = store.load()
        cash = saved.cash
        lifetimeEarned = saved.lifetimeEarned
        levels = saved.levels.toList()
        buyQuantity = saved.purchaseQuantity
        activeSeconds = saved.activeSeconds
        sessionGrossCoins = saved.sessionGrossCoins
        sessionActiveSeconds = saved.sessionActiveSeconds
        offlineAward = saved.offlineAward
        if (level(Upgrade.GOLD_PIN) > 0 && goldPin < 0) goldPin = choosePin(greenPin)
        if (level(Upgrade.GREEN_PIN) > 0 && greenPin < 0) greenPin = choosePin(goldPin)
        // offlineAward is only shown here; this code never adds it to cash itself.
        if (offlineAward > 0) say("WELCOME BACK +${PlinkoArt.format(offlineAward)}", 5f)
    }

    // Every call resets saveClock, so a failed write is retried after another SAVE_SECONDS. The
    // warning appears only when saving goes from success to failure, so repeated failures do not
    // repeat it.
    private fun save() {
        val written = store.save(
            PlinkoProgressSnapshot(
                cash,
                lifetimeEarned,
                levels.toList(),
                buyQuantity,
                activeSeconds,
                sessionGrossCoins,
                sessionActiveSeconds,
            ),
        )
        if (!written && progressSaved) say("COULD NOT SAVE PROGRESS", 4f)
        progressSaved = written
        saveClock = 0.0
    }

    // The guard makes repeated calls harmless. Saving happens before input is cleared.
    fun onBackground() {
        if (!foreground) return
        save(); foreground = false; cancelInput()
    }

    // Reloads the stored state, which may carry a new offline award, and restarts the autosave
    // interval.
    fun onForeground() {
        if (foreground) return
        restore(); foreground = true; saveClock = 0.0; cancelInput()
    }

    // Every notice is mirrored into the base status text.
    private fun say(text: String, seconds: Float = 2f) {
        notice = text
        noticeTime = seconds
        status = text
    }

    // On refusal, the message is chosen in this order: maxed, then a ×10 purchase that is no
    // longer available, then insufficient coins.
    fun buy(upgrade: Upgrade): Boolean {
        if (!foreground || !canBuy(upgrade)) {
            say(
                when {
                    maxed(upgrade) -> "UPGRADE COMPLETE"
                    buyQuantity == 10 && !PlinkoRules.purchaseAvailable(upgrade, level(upgrade), 10) ->
                        "USE X1 FOR FINAL LEVELS"
                    else -> "NOT ENOUGH COINS"
                },
            )
            return false
        }
        val cost = price(upgrade)
        val old = level(upgrade)
        // The clamp keeps floating-point rounding from leaving a tiny negative balance.
        cash = (cash - cost).coerceAtLeast(0.0)
        // Raises only the bought upgrade, by the full buy quantity.
        levels = levels.mapIndexed { i, value -> if (i == upgrade.ordinal) value + buyQuantity else value }
        // The first purchase of a pin upgrade starts its cycle immediately in the active phase, on
        // a pin away from the other special pin.
        if (old == 0 && upgrade == Upgrade.GOLD_PIN) {
            goldClock = 0.0; goldPin = choosePin(greenPin); feedback = FEEDBACK_GOLD_PIN
        }
        if (old == 0 && upgrade == Upgrade.GREEN_PIN) {
            greenClock = 0.0; greenPin = choosePin(goldPin)
        }
        feedback = FEEDBACK_PURCHASE
        say("${upgrade.title} +$buyQuantity")
        save()
        return true
    }

    // Only 1 and 10 are accepted, and choosing the current value neither plays feedback nor saves.
    fun setBuyQuantity(quantity: Int) {
        if (quantity !in listOf(1, 10) || buyQuantity == quantity) return
        buyQuantity = quantity
        feedback = FEEDBACK_QUANTITY
        save()
    }

    private fun toggleQuantity() = setBuyQuantity(if (buyQuantity == 1) 10 else 1)

    // Frames are clamped to 0.25 s, so at most 30 steps of 1/120 s run per frame; non-finite, zero
    // or negative dt is ignored. The 1e-9 slack keeps rounding from dropping a step that is due.
    override fun update(dt: Float, input: Input) {
        if (!foreground || !dt.isFinite() || dt <= 0f) return
        accumulator += dt.coerceAtMost(0.25f)
        val step = STEP
        while (accumulator + 1e-9 >= step) {
            accumulator -= step
            tick(input)
        }
    }

    // Order per step: timers and effects decay, menu navigation, pin cycles, spawning, ball
    // motion, then autosave.
    private fun tick(input: Input) {
        val dt = STEP.toFloat()
        activeSeconds += STEP
        sessionActiveSeconds += STEP
        elapsed += dt
        saveClock += STEP
        noticeTime = (noticeTime - dt).coerceAtLeast(0f)
        pulse = (pulse - dt).coerceAtLeast(0f)
        soundCooldown = (soundCooldown - dt).coerceAtLeast(0f)
        sparks.forEach { it.x += it.vx * dt; it.y += it.vy * dt; it.life -= dt }
        sparks.removeAll { it.life <= 0f }
        floatTexts.forEach { it.life -= dt }
        floatTexts.removeAll { it.life <= 0f }

        // Holding the stick past ±0.55 moves the selection at once, waits 0.35 s, then repeats
        // every 0.16 s while the same direction is held.
        if (usesMenuTouch) {
            val axis = when {
                input.stickY < -0.55f -> -1
                input.stickY > 0.55f -> 1
                else -> 0
            }
            menuRepeat -= dt
            if (axis != 0 && (axis != menuAxis || menuRepeat <= 0f)) {
                // The selection wraps around, so moving up from 0 gives 4.
                selected = (selected + axis + UPGRADES) % UPGRADES
                menuRepeat = if (axis == menuAxis) 0.16f else 0.35f
            }
            menuAxis = axis
        }

        if (level(Upgrade.GOLD_PIN) > 0) {
            goldClock += STEP
            val period = PIN_ACTIVE_SECONDS + PlinkoRules.restSeconds(level(Upgrade.GOLD_PIN))
            // Subtracting the period rather than zeroing keeps any overshoot, and the gold pin
            // then moves to a new index.
            if (goldClock + 1e-9 >= period) {
                goldClock = (goldClock - period).coerceAtLeast(0.0)
                goldPin = choosePin(greenPin)
                feedback = FEEDBACK_GOLD_PIN
            }
        }
        if (level(Upgrade.GREEN_PIN) > 0) {
            greenClock += STEP
            val period = PIN_ACTIVE_SECONDS + PlinkoRules.restSeconds(level(Upgrade.GREEN_PIN))
            if (greenClock + 1e-9 >= period) {
                greenClock = (greenClock - period).coerceAtLeast(0.0)
                greenPin = choosePin(goldPin)
            }
        }

        spawnClock += STEP
        // A loop rather than an if, so several balls drop in one step if the interval is shorter
        // than a step.
        while (spawnClock + 1e-9 >= spawnInterval) {
            spawnClock -= spawnInterval
            spawn()
        }

        // Iterates over a copy because green pins add twin balls during arrive; those twins start
        // moving on the next step.
        balls.toList().forEach { ball ->
            if (ball.settled) {
                ball.settleRemaining -= dt
                if (ball.settleRemaining <= 0f) ball.dead = true
                return@forEach
            }
            ball.age += dt
            if (ball.age + 1e-6f >= ball.duration) {
                ball.age = ball.duration
                arrive(ball)
            }
        }
        // Dead balls are removed after the loop, not while iterating.
        balls.removeAll { it.dead }
        if (saveClock >= SAVE_SECONDS) save()
    }

    // The new ball starts stationary, with start point equal to target, until onward gives it a
    // hop.
    private fun newBall(x: Float, y: Float, row: Int, lane: Int, value: Double, golden: Boolean = false) =
        Ball(++ballSerial, row, lane, value, golden, fromX = x, fromY = y, toX = x, toY = y).also { balls += it }

    // x falls in [20, 340) and maps to an even top lane. For example, x=150 gives (110/56)=1.96,
    // rounded to 2, so lane 4; x=20 rounds to 0, so lane 0.
    private fun spawn() {
        val x = 20f + random.nextFloat() * 320f
        val lane = (((x - 40f) / 56f).roundToInt().coerceIn(0, 5)) * 2
        val ball = newBall(x, 42f, 0, lane, baseValue)
        totalDropped++
        onward(ball, 0, lane, 0f)
    }

    // The hop starts from the ball's current drawn position. Duration solves distance = vy·t +
    // ½·900·t². For example, vy=-55 and a 40-unit drop give (√75025 + 55)/900 ≈ 0.366 s, and y
    // then lands at fromY+40. Upward targets count as zero distance, and the result is at least
    // 0.04 s.
    private fun travel(ball: Ball, x: Float, y: Float, vy: Float) {
        ball.fromX = ball.x; ball.fromY = ball.y; ball.toX = x; ball.toY = y; ball.launchVy = vy
        val distance = (y - ball.fromY).coerceAtLeast(0f)
        val gravity = 900f
        ball.duration = ((sqrt(vy * vy + 2f * gravity * distance) - vy) / gravity).coerceAtLeast(0.04f)
        ball.age = 0f
    }

    // Rows at or past ROWS send the ball to a bucket picked at random from those reachable from
    // its lane, at y=470. Otherwise it aims 12 units above the next pin, and the default -55 gives
    // a small upward bounce.
    private fun onward(ball: Ball, row: Int, lane: Int, vy: Float = -55f) {
        ball.row = row; ball.lane = lane
        if (row >= ROWS) {
            ball.bucket = PlinkoRules.terminalBuckets(lane).random(random)
            travel(ball, PlinkoRules.bucketX(ball.bucket), 470f, vy)
            return
        }
        // Throws IllegalStateException if the lattice has no pin at this row and lane.
        val pin = checkNotNull(board.at(row, lane)) { "Invalid Plinko lattice row=$row lane=$lane" }
        travel(ball, pin.x, pin.y - 12f, vy)
    }

    // A ball that reached a bucket is paid; otherwise the pin it hit applies its effect and sends
    // it to the next row.
    private fun arrive(ball: Ball) {
        if (ball.row >= ROWS) {
            collect(ball)
            return
        }
        val index = board.pins.indexOfFirst { it.row == ball.row && it.lane == ball.lane }
        val pin = board.pins[index]
        val kind = pinKind(index)
        burst(pin.x, pin.y, when (kind) {
            PinKind.GOLD -> COLOR_GOLD
            PinKind.GREEN -> COLOR_GREEN
            else -> COLOR_PEG
        })
        // A ball is marked golden only once. Gold and green hits skip the pin sound and leave its
        // cooldown untouched.
        if (kind == PinKind.GOLD && !ball.golden) {
            ball.golden = true
            floating(pin.x, pin.y, "3X", COLOR_GOLD)
            feedback = FEEDBACK_GOLD_PIN
        } else if (kind != PinKind.GREEN && soundCooldown <= 0f) {
            // The pin sound cycles through 8 voices by row plus half-lane, and the 0.035 s
            // cooldown limits how often it plays.
            feedback = PlinkoSoundCatalog.pin((pin.row + pin.lane / 2) % 8)
            soundCooldown = 0.035f
        }
        // Both halves carry the split value; the twin branches one way and the original the other,
        // so they never follow the same path.
        if (kind == PinKind.GREEN) {
            ball.value = PlinkoRules.splitValue(ball.value)
            val twin = newBall(ball.x, ball.y, ball.row, ball.lane, ball.value, ball.golden)
            onward(twin, ball.row + 1, PlinkoRules.branch(ball.lane, 1))
            onward(ball, ball.row + 1, PlinkoRules.branch(ball.lane, -1))
            feedback = FEEDBACK_SPLIT
        } else {
            onward(ball, ball.row + 1, PlinkoRules.branch(ball.lane, if (random.nextBoolean()) -1 else 1))
        }
    }

    // The settled guard makes payment happen at most once per ball.
    private fun collect(ball: Ball) {
        if (ball.settled) return
        val multiplier = multipliers[ball.bucket]
        val reward = PlinkoRules.payout(ball.value, multiplier, ball.golden)
        cash = PlinkoRules.add(cash, reward)
        lifetimeEarned = PlinkoRules.add(lifetimeEarned, reward)
        sessionGrossCoins = PlinkoRules.add(sessionGrossCoins, reward)
        totalCollected++
        ball.settled = true; ball.toY = 470f
        pulse = 0.20f
        floating(ball.x, 455f, "+${PlinkoArt.format(reward)}", COLOR_GOLD)
        burst(ball.x, 466f, COLOR_GOLD)
        // The bucket sound is chosen by the multiplier truncated to an integer.
        feedback = PlinkoSoundCatalog.bucket(multiplier.toInt())
    }

    // Adds four sparks in random directions (6.283 is one full turn) with speeds of 18–48 and
    // lives of 0.25–0.45 s, then drops the oldest beyond 72.
    private fun burst(x: Float, y: Float, color: Int) {
        repeat(4) {
            val angle = random.nextFloat() * 6.283f
            val speed = 18f + random.nextFloat() * 30f
            sparks += Spark(x, y, cos(angle) * speed, sin(angle) * speed, 0.25f + random.nextFloat() * 0.20f, color)
        }
        while (sparks.size > 72) sparks.removeAt(0)
    }

    // Keeps at most 12 labels and discards the oldest first.
    private fun floating(x: Float, y: Float, text: String, color: Int) {
        floatTexts += FloatText(x, y, text, 1f, color)
        if (floatTexts.size > 12) floatTexts.removeAt(0)
    }

    // A opens the shop, or buys the selected upgrade when menu input is active. UP and DOWN reset
    // the stick repeat so a held stick does not step again immediately.
    override fun press(action: Action) {
        when (action) {
            Action.A -> {
                if (!heldActions.add(action)) return
                if (usesMenuTouch) buy(Upgrade.entries[selected]) else shopOpen = true
            }
            Action.B -> { shopOpen = false; contact = null }
            Action.UP, Action.DOWN -> if (usesMenuTouch) {
                val delta = if (action == Action.UP) -1 else 1
                selected = (selected + delta + UPGRADES) % UPGRADES
                menuAxis = delta; menuRepeat = 0.35f
            }
            Action.LEFT -> if (usesMenuTouch) setBuyQuantity(1)
            Action.RIGHT -> if (usesMenuTouch) setBuyQuantity(10)
            Action.X, Action.L, Action.R -> {
                if (!usesMenuTouch) return
                if (!heldActions.add(action)) return
                toggleQuantity()
            }
            else -> Unit
        }
    }

    // Releasing a button unlatches it so its next press fires again.
    override fun release(action: Action) {
        heldActions.remove(action)
    }

    // Clears latches, any pending pointer contact and the stick repeat, so input held across a
    // pause does not carry over.
    override fun cancelInput() {
        heldActions.clear(); contact = null; menuAxis = 0; menuRepeat = 0f
    }

    // The layout is rebuilt from the current size, and a contact is recorded only if the press
    // lands on a target.
    fun pointerDown(x: Float, y: Float, width: Float, height: Float) {
        contact = null
        PlinkoArt.Layout(width, height).hit(x, y, shopOpen)?.let {
            contact = Triple(it, x, y)
            contactShop = shopOpen
        }
    }

    // Moving more than 12 units, or onto a different target, abandons the press, so only taps in
    // place activate.
    fun pointerMove(x: Float, y: Float, width: Float, height: Float) {
        val held = contact ?: return
        if (hypot((x - held.second).toDouble(), (y - held.third).toDouble()).toFloat() > 12f ||
            PlinkoArt.Layout(width, height).hit(x, y, shopOpen) != held.first
        ) contact = null
    }

    // Acts only if the release lands on the same target as the press and the shop was not opened
    // or closed in between.
    fun pointerUp(x: Float, y: Float, width: Float, height: Float) {
        val held = contact
        contact = null
        if (held == null || contactShop != shopOpen ||
            PlinkoArt.Layout(width, height).hit(x, y, shopOpen) != held.first
        ) return
        when (held.first) {
            PlinkoArt.Hit.STORE -> shopOpen = true
            PlinkoArt.Hit.CLOSE -> shopOpen = false
            PlinkoArt.Hit.QUANTITY -> toggleQuantity()
            else -> {
                // The remaining hits are upgrade slots, mapped by their offset from UPGRADE0; the
                // slot also becomes the selection.
                selected = held.first.ordinal - PlinkoArt.Hit.UPGRADE0.ordinal
                buy(Upgrade.entries[selected])
            }
        }
    }

    fun pointerCancel() {
        contact = null
    }

    override fun tap(x: Float, y: Float) = Unit

    // Plain rendering uses a fixed 360×640 layout.
    override fun render(p: Painter) = renderGameplay(p, 360f, 640f)

    override fun renderGameplay(p: Painter, width: Float, height: Float) {
        // Updated on every draw, so usesMenuTouch follows the most recently rendered layout.
        inlineStore = PlinkoArt.Layout(width, height).inlineStore
        PlinkoArt.render(this, p, width, height)
    }

    companion object {
        // Fixed simulation step: one tick at 120 Hz.
        private const val STEP = 0.008333333333333333
        private const val UPGRADES = 5
        /**
         * Number of pin rows before a ball heads for a bucket.
         */
        private const val ROWS = 8
        private const val PIN_ACTIVE_SECONDS = 5.0
        /**
         * Interval between automatic saves, counted in simulated seconds.
         */
        private const val SAVE_SECONDS = 3.0
        private const val FEEDBACK_GOLD_PIN = 808
        private const val FEEDBACK_SPLIT = 812
        private const val FEEDBACK_PURCHASE = 816
        private const val FEEDBACK_QUANTITY = 819
        /**
         * Colors are packed ARGB values.
         */
        private const val COLOR_GOLD = 0xFFBB842F.toInt()
        private const val COLOR_GREEN = 0xFF78B84A.toInt()
        private const val COLOR_PEG = 0xFF548B55.toInt()
    }
}
