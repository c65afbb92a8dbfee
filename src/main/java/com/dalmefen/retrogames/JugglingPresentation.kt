/*
 * Draws the juggling scene in a fixed order: black fill, background, an optional crowd callback,
 * the perfect-clear text, coins and balls in layers, the two actors, and then hearts and score.
 * textureNames gathers the textures these calls use, including those of every actor bank in
 * RecoveredRaidersActors.source. Paddle positions arrive as 0 to 360 units and are mapped into a
 * 1280-wide space centred on zero before display positioning.
 */
package com.dalmefen.retrogames

internal object JugglingPresentation {
    val textureNames = buildList {
        addAll(RecoveredRaidersResult.textureNames)
        addAll(OriginalRaidersCountdown.textureNames)
        add("raiders-juggling-background")
        add("juggling-bot")
        add("juggling-font")
        add("juggling-heart")
        add("juggling-heart-empty")
        addAll(RecoveredRaidersActors.source.keys.flatMap { RaidersActor.bank(it).textureNames })
        // Glyph names use the character code, so 'S' gives "hopping-glyph-83" and '0' gives
        // "hopping-glyph-48".
        addAll("SCORE0123456789".map { "hopping-glyph-${it.code}" })
    }

    /**
     * Each character takes one size-by-size cell, and centring moves the start left by half the
     * total width. For example, "AB" at size 10 and x 100 starts at 90. Characters outside 0-9 and
     * A-Z draw nothing but still use up a cell, because the index keeps advancing.
     */
    fun text(p: Painter, text: String, x: Float, y: Float, size: Float, centered: Boolean = false) {
        val start = if (centered) x - text.length * size / 2f else x
        val chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        text.uppercase().forEachIndexed { index, char ->
            val glyph = chars.indexOf(char)
            // The font sheet is a grid 10 glyphs wide with a 9-pixel pitch, and 8x8 is cut from
            // each cell. 'C' is index 12, so it reads from column 2, row 1, which is source (18,
            // 9).
            if (glyph >= 0) p.imageRegion(
                "juggling-font", index * size + start, y, size, size,
                (glyph % 10) * 9f, (glyph / 10) * 9f, 8f, 8f
            )
        }
    }

    /**
     * Uses a 360x360 viewport and leaves every optional argument at its default.
     */
    fun render(p: Painter, left: Float, right: Float, balls: List<JugglingGame.Ball>, lives: Int, score: Int) =
        renderViewport(p, 360f, 360f, left, right, balls, lives, score)

    fun renderViewport(
        p: Painter, width: Float, height: Float, left: Float, right: Float, balls: List<JugglingGame.Ball>,
        lives: Int, score: Int, leftToss: Int = 24, rightToss: Int = 16, leftMoveFrame: Float = 0f, rightMoveFrame: Float = 0f,
        leftUseMove: Boolean = false, rightUseMove: Boolean = false, showHud: Boolean = true,
        perfectClear: Boolean = false, crowd: ((Painter, Float, Float) -> Unit)? = null
    ) {
        p.rect(0f, 0f, width, height, 0xFF000000.toInt())
        p.image("raiders-juggling-background", 0f, 0f, width, height)
        crowd?.invoke(p, width, height)
        RecoveredJugglingPerfectText.render(p, width, height, perfectClear)
        // Common coins first, then rare coins, then balls on top.
        for (layer in 0..2) balls.filter { (if (!it.gem) 2 else if (it.rare) 1 else 0) == layer }.forEach { ball ->
            val (x, y) = RecoveredJugglingPhysics.displayPosition(
                ball.sourceX, ball.sourceY, if (ball.gem) RecoveredJugglingCoins.BODY_SIZE else 160f, if (ball.gem) RecoveredJugglingCoins.BODY_SIZE else 160f
            )
            // Rare coins use Variation frame 1 and common coins use frame 0. Balls pick their look
            // from type and animate with spinFrame.
            if (ball.gem) RaidersActor.bank("Twin_Coin").render(p, width, height, x, y, RaidersActor.Clip("Variation", if (ball.rare) 1f else 0f))
            else RaidersActor.bank("Twin_Ball").render(p, width, height, x, y,
                RaidersActor.Clip("Type", ball.type.toFloat()), RaidersActor.Clip("LoopToss", ball.spinFrame))
        }
        // Maps 0..360 onto -640..640, so 180 gives 0 and 0 gives -640.
        val (robotX, robotY) = RecoveredJugglingPhysics.displayPosition(
            left / 360f * 1280f - 640f, RecoveredJugglingPhysics.ROBOT_Y, 160f, 155f
        )
        val (ikaX, ikaY) = RecoveredJugglingPhysics.displayPosition(
            right / 360f * 1280f - 640f, RecoveredJugglingPhysics.IKA_Y, 85f, 90f
        )
        // The Move clip replaces the Toss clip only when its flag is set; the Toss frames default
        // to 24 and 16.
        val leftClip = if (leftUseMove) RaidersActor.Clip("Move", leftMoveFrame) else RaidersActor.Clip("Toss", leftToss.toFloat())
        val rightClip = if (rightUseMove) RaidersActor.Clip("Move", rightMoveFrame) else RaidersActor.Clip("Toss", rightToss.toFloat())
        RaidersActor.bank("Twin_Ika").render(p, width, height, ikaX, ikaY, rightClip)
        // The robot is drawn after Ika, so it overlaps her.
        RaidersActor.bank("Twin_Robot").render(p, width, height, robotX, robotY, leftClip)
        // With zero or negative lives, one heart shows at frame 15. Otherwise the count is capped
        // at 5 hearts at frame 0, so 7 lives show 5.
        if (showHud) renderHud(p, width, height, score, if (lives <= 0) listOf(15f) else List(lives.coerceIn(0, 5)) { 0f })
    }

    private fun renderViewportImage(p: Painter, sx: Float, sy: Float, name: String, x: Float, y: Float, w: Float, h: Float) {
        p.image(name, x * sx, y * sy, w * sx, h * sy)
    }

    /**
     * Hearts sit 40 units apart from -110 at height 456, so the third heart is at -30.
     */
    internal fun renderHud(p: Painter, width: Float, height: Float, score: Int, heartFrames: List<Float>) {
        heartFrames.forEachIndexed { i, frame ->
            RaidersActor.bank("Twin_Heart").render(p, width, height,
                -110f + i * 40f, 456f, RaidersActor.Clip("In", frame))
        }
        OriginalRaidersHud.score(p, width, height, score)
    }
}
