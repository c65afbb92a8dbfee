/*
 * Draws the hopping minigame into a Painter in three layers: background and enemy sprites, then
 * characters through a caller-supplied lambda, then an optional time-and-score HUD. All of this
 * goes through renderScene. render and renderViewport convert a 360-unit square game space into a
 * 1280 by 960 actor space that is centered on zero, with y flipped. renderNative and
 * renderNativeScene take world positions that are already in that space. textureNames lists the
 * textures the drawing code requests, including one glyph texture per supported character.
 */
package com.dalmefen.retrogames

import kotlin.math.floor

object HoppingPresentation {
    /**
     * Glyph names use the character code, so 'A' becomes hopping-glyph-65. This matches the name
     * that text builds, and the character set must stay identical in both places.
     */
    val textureNames: List<String> = buildList {
        addAll(RecoveredRaidersResult.textureNames + robot.textureNames + squid.textureNames + coin.textureNames + enemy.textureNames + gold.textureNames + OriginalRaidersCountdown.textureNames)
        addAll(listOf("raiders-hopping-background", "hopping-bot", "hopping-squid", "hopping-fish", "hopping-flyer", "hopping-gem", "hopping-wall-left", "hopping-wall-right", "hopping-floor"))
        addAll("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-./+!".map { "hopping-glyph-${it.code}" })
    }
    /**
     * Each of these getters calls RaidersActor.bank on every access instead of storing the result.
     */
    private val robot get() = RaidersActor.bank("Trampoline_Robot")
    private val coin get() = RaidersActor.bank("Trampoline_RedIkura")
    private val squid get() = RaidersActor.bank("Trampoline_Ika")
    private val enemy get() = RaidersActor.bank("Trampoline_Sake")
    private val gold get() = RaidersActor.bank("Trampoline_GoldIkura")
    fun render(p: Painter, x: Float, y: Float, squidX: Float, squidY: Float, enemies: List<HoppingGame.Enemy>, seconds: Float, score: Int) = renderViewport(p, 360f, 360f, x, y, squidX, squidY, enemies, seconds, score)

    /**
     * Maps game x 0..360 to -640..640 and game y 0..360 to 480..-480. For example, x=180, y=90
     * becomes (0, 240). The velocities are passed as zero, so renderActors always picks the
     * Landing pose and squid JumpType 1.
     */
    fun renderViewport(p: Painter, width: Float, height: Float, x: Float, y: Float, squidX: Float, squidY: Float, enemies: List<HoppingGame.Enemy>, seconds: Float, score: Int) = renderScene(p, width, height, enemies, seconds, score) { renderActors(p, width, height, (x * 1280f / 360f) - 640f, 480f - (y * 960f / 360f), 0f, 0f, (squidX * 1280f / 360f) - 640f, 480f - (squidY * 960f / 360f), 0f) }

    /**
     * The default frame count clamps negative seconds to zero, and the tiny epsilon keeps values
     * such as 1.5 s from truncating to 89 instead of 90 after float rounding.
     */
    private fun renderScene(
        p: Painter,
        width: Float,
        height: Float,
        enemies: List<HoppingGame.Enemy>,
        seconds: Float,
        score: Int,
        frames: Int = (seconds.coerceAtLeast(0f) * 60f + 0.0001f).toInt(),
        showHud: Boolean = true,
        actors: () -> Unit,
    ) {
        // Scales from the 360-unit design space to the viewport, so a width of 720 gives sx 2.
        val sx = width / 360f
        val sy = height / 360f
        // The black fill is drawn first, so anything the background image leaves transparent shows
        // as black.
        p.rect(0f, 0f, width, height, 0xff000000.toInt())
        p.image("raiders-hopping-background", 0f, 0f, width, height)
        fun image(name: String, x: Float, y: Float, w: Float, h: Float, mirror: Boolean = false) =
            if (mirror) p.imageMirrored(name, x * sx, y * sy, w * sx, h * sy)
            else p.image(name, x * sx, y * sy, w * sx, h * sy)
        enemies.forEach {
            // A gem flag wins over height. Non-gems above y 250 use the flyer sprite, and all
            // others use the fish sprite.
            val name = when { it.gem -> "hopping-gem"; it.y < 250f -> "hopping-flyer"; else -> "hopping-fish" }
            val w = if (it.gem) 20.25f else 37.125f
            val h = if (it.gem) 19.125f else if (it.y < 250f) 27f else 29.25f
            // Sprites are centered on the enemy position. Non-gem enemies are mirrored while
            // moving right.
            image(name, it.x - w / 2f, it.y - h / 2f, w, h, !it.gem && it.vx > 0f)
        }
        // Actors are drawn after enemies so characters appear above them, and the HUD is drawn
        // last.
        actors()
        if (showHud) OriginalRaidersHud.timeAndScore(p, width, height, seconds, score, frames = frames)
    }

    /** Draws the background and enemies, then coins and characters, then the HUD. */
    internal fun renderNative(p: Painter, width: Float, height: Float, world: RecoveredHoppingWorld, enemies: List<HoppingGame.Enemy>, coins: RecoveredHoppingCoins, frames: Int, score: Int, showHud: Boolean = true) =
        renderScene(p, width, height, enemies, frames / 60f, score, frames, showHud) {
            // Floors to a multiple of 5 measured from -640. For example, 7 becomes 5 and -3
            // becomes -5.
            fun snapX(value: Float) = floor((value + 640f) / 5f) * 5f - 640f
            fun snapY(value: Float) = floor((value + 480f) / 5f) * 5f - 480f
            coins.pool.filter { it.active }.forEach {
                // The coin's In clip frame stops advancing once age reaches 5.
                coin.render(p, width, height, floor((it.x + 640f) / 5f) * 5f - 640f, floor((it.y + 480f) / 5f) * 5f - 480f, RaidersActor.Clip("In", it.age.coerceAtMost(5).toFloat()))
            }
            val s = world.robot; val q = world.squid; val animation = world.animation
            // With an animation, the world's own clips and squid scale are used. Without one,
            // poses are derived from velocity in renderActors.
            if (animation != null) {
                squid.renderScaled(p, width, height, snapX(q.x), snapY(q.y), q.scale, q.scale, *animation.squidClips())
                // A gold robot is drawn at 1.4 times size.
                val robotScale = if (s.gold) 1.4f else 1f
                robot.renderScaled(p, width, height, snapX(s.x), snapY(s.y), robotScale, robotScale, *animation.robotClips())
            } else renderActors(p, width, height, s.x, s.y, s.vx, s.vy, q.x, q.y, q.vy)
        }

    /** Draws the live scene: robot, squid, gold, enemies, coins, then floating text. */
    internal fun renderNativeScene(p: Painter, width: Float, height: Float, scene: RecoveredHoppingScene, score: Int, showHud: Boolean = true) =
        renderScene(p, width, height, emptyList(), scene.timer.frames / 60f, score, scene.timer.frames, showHud) {
            val world = scene.world
            // checkNotNull throws IllegalStateException when the world has no animation, so this
            // path requires one.
            val s = world.robot; val q = world.squid; val animation = checkNotNull(world.animation)
            val botScale = if (s.gold) 1.4f else 1f
            // Positions here go through RecoveredRaidersDisplay.position with per-actor size
            // arguments and scale, instead of the 5-unit snapping used by renderNative.
            val bot = RecoveredRaidersDisplay.position(s.x, s.y, 160f, 155f, botScale, botScale)
            robot.renderScaled(p, width, height, bot.first, bot.second, botScale, botScale, *animation.robotClips())
            val squidPosition = RecoveredRaidersDisplay.position(q.x, q.y, 120f, 120f, q.scale, q.scale)
            squid.renderScaled(p, width, height, squidPosition.first, squidPosition.second, q.scale, q.scale, *animation.squidClips())
            val currentGold = scene.gold.state
            // Gold is drawn after both characters, and only while its state is visible.
            if (currentGold.visible) gold.render(p, width, height, currentGold.displayX, currentGold.displayY, RaidersActor.Clip("Loop", scene.gold.clock.frame))
            scene.enemies.filter { it.visible }.forEach { actor ->
                val position = actor.state.actor
                val display = RecoveredRaidersDisplay.position(position.x, position.y, 30f, 40f)
                enemy.render(p, width, height, display.first, display.second, *actor.animation.clips())
            }
            scene.coins.pool.filter { it.active }.forEach {
                val display = RecoveredRaidersDisplay.position(it.x, it.y, 30f, 40f)
                coin.render(p, width, height, display.first, display.second, RaidersActor.Clip("In", it.clock.frame))
            }
            // Floating text is the last thing drawn by the actors lambda, so only the HUD covers
            // it.
            scene.floatText.render(p, width, height)
        }

    private fun renderActors(p: Painter, width: Float, height: Float, x: Float, y: Float, vx: Float, vy: Float, sx: Float, sy: Float, svy: Float) {
        fun sameCellX(value: Float) = floor((value + 640f) / 5f) * 5f - 640f
        fun sameCellY(value: Float) = floor((value + 480f) / 5f) * 5f - 480f
        // JumpType is 1 while the squid's vertical velocity is zero or falling, and 0 while it is
        // rising.
        squid.render(p, width, height, sameCellX(sx), sameCellY(sy), RaidersActor.Clip("TypeGold", 0f), RaidersActor.Clip("JumpType", if (svy <= 0f) 1f else 0f))
        // Vertical motion takes priority over horizontal motion. Landing uses clip frame 6, and
        // every other pose uses frame 0.
        val pose = when { vy > 0f -> "JumpUp"; vy < 0f -> "JumpDown"; vx != 0f -> "Move"; else -> "Landing" }
        robot.render(p, width, height, sameCellX(x), sameCellY(y), RaidersActor.Clip("Damage", 24f), RaidersActor.Clip("TypeGold", 0f), RaidersActor.Clip("TypeTexture", 0f), RaidersActor.Clip(pose, if (pose == "Landing") 6f else 0f))
    }

    fun text(p: Painter, text: String, x: Float, y: Float, size: Float, centered: Boolean = false, yellow: Boolean = false, red: Boolean = false) {
        // Each glyph is size wide, so centering shifts the start left by half the total width. For
        // example, "GO" at size 10 centered on 100 starts at 90.
        val start = x - if (centered) text.length * size / 2f else 0f
        text.uppercase().forEachIndexed { i, c ->
            if (c in "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-./+!") {
                // The glyph's bottom edge sits at y. red zeroes both middle tint arguments and
                // yellow zeroes only the last of them.
                p.imageTintedRotated("hopping-glyph-${c.code}", start + i * size, y - size, size, size, 0f, 1f, if (red) 0f else 1f, if (yellow || red) 0f else 1f, 1f)
            }
        }
    }
}
