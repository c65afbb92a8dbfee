/*
 * Draws round screens on a 360-unit square: a striped background with titles, a card preview and a
 * button row. The buttons come from hit targets at fixed positions, so drawing and touch areas
 * agree when buttons is given these same targets.
 */
package com.dalmefen.retrogames

object TableturfRoundPresentation {
    fun background(p: Painter, title: String, subtitle: String = "") {
        p.rect(0f, 0f, 360f, 360f, 0xFF56309B.toInt())
        for (i in 0 until 8) {
            p.rect(i * 58f - 30f, 0f, 25f, 360f, 0x14252341)
        }
        // Text size shrinks with length and is capped at 21; a 40-character title gets 240 / 23.4,
        // about 10.3.
        p.text(title, 180f, 54f, minOf(21f, 240f / (title.length * 0.56f + 1f)), Palette.white, true)
        if (subtitle.isNotEmpty()) {
            p.text(subtitle, 180f, 80f, minOf(16f, 260f / (subtitle.length * 0.54f + 1f)), Palette.white, true)
        }
    }

    /**
     * Every target is 44 units tall.
     */
    fun target(label: String, x: Float, y: Float, w: Float = 100f, action: () -> Unit) =
        HitTarget(x, y, w, 44f, label, action)

    fun previous(action: () -> Unit) = target("‹", 32f, 136f, 60f, action)

    fun next(action: () -> Unit) = target("›", 268f, 136f, 60f, action)

    fun back(label: String = "Back", action: () -> Unit) = target(label, 110f, 274f, 140f, action)

    /**
     * Only the target at index focus is highlighted; an out-of-range focus highlights none.
     */
    fun buttons(p: Painter, targets: List<HitTarget>, focus: Int = 0) {
        targets.forEachIndexed { index, target ->
            OriginalTableturfDeckPresentation.button(
                p,
                target.label,
                target.x,
                target.y,
                target.w,
                target.h,
                index == focus
            )
        }
    }

    fun card(p: Painter, card: TurfCard?) {
        // A null card shows a placeholder instead of its art and stats.
        if (card == null) {
            p.text("Empty slot", 180f, 159f, 20f, Palette.white, true)
            return
        }
        p.image(card.texture, 113f, 94f, 80f, 112.5f)
        OriginalTableturfDeckPresentation.pattern(p, card, 199f, 110f, 58f, 70f)
        p.text(
            "${card.cells.size} ink · ${card.cost} SP",
            220f,
            200f,
            11f,
            Palette.white,
            true
        )
    }
}
