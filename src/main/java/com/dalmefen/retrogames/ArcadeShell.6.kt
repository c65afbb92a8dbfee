package com.dalmefen.retrogames

// This file shows one part of the ArcadeShell class: the flappy, showcase and generic menu drawing,
// with their footers and hit targets.
// Members used here and declared in other parts:
//   fun back()
//   private fun menuText(p: Painter, s: String, x: Float, y: Float, size: Float, color: Int, flag: Boolean)
//     (the last parameter has a default value and is left out in the calls below)
//   private fun raidersMenu(p: Painter, title: String, options: List<Pair<String, () -> Unit>>, includeBack: Boolean)
//   private fun mapleMenu(p: Painter, title: String, options: List<Pair<String, () -> Unit>>, includeBack: Boolean)
//   private fun classicMenu(p: Painter, title: String, options: List<Pair<String, () -> Unit>>, includeBack: Boolean)
//   private fun beatz2Menu(p: Painter, title: String, options: List<Pair<String, () -> Unit>>, includeBack: Boolean)
class ArcadeShell(
    private val id: GameId,
    private val wear: Boolean,
) {
    /**
     * Only the listed games open on HOME. Every other game starts on OPTIONS.
     */
    private var screen = if (id in setOf(GameId.RAIDERS, GameId.MAPLE, GameId.PACMAN, GameId.MSPACMAN, GameId.GALAGA, GameId.GALAGA88, GameId.PENGO)) Screen.HOME else Screen.OPTIONS
    private var width = 1f
    private var height = 1f
    private val targets: MutableList<HitTarget> = mutableListOf()
    private var selected = 0
    private var menuPage = 0
    private var menuPageCount = 1

    private fun flappyMenu(
        p: Painter,
        title: String,
        options: List<Pair<String, () -> Unit>>,
        includeBack: Boolean,
        overGame: Boolean = false,
    ) {
        // This fits a 400x400 menu square, centred. For an 800x600 screen, scale is 1.5, left is
        // 100 and top is 0.
        val scale = minOf(width, height) / 400f
        val left = (width - scale * 400f) / 2f
        val top = (height - 400f * scale) / 2f
        if (overGame) {
            p.rect(0f, 0f, width, height, -1727253445)
        } else {
            p.image("flappy-original-bg_day", 0f, 0f, width, height)
            p.imageRegion("flappy-original-land", 0f, height - scale * 28f, width, scale * 28f, 0f, 0f, 336f, 24f)
        }
        // HOME fits five rows 46 apart. Other screens fit four rows 54 apart.
        val capacity = if (screen == Screen.HOME) 5 else 4
        // This is ceiling division, and the floor of 1 keeps an empty list at one page. For
        // example, 9 options with capacity 4 give (9+3)/4 = 3 pages. Without the floor, coerceIn
        // below would get a max of -1.
        menuPageCount = maxOf(1, (options.size + capacity - 1) / capacity)
        // This clamps a page left over from a longer list, so drop() never skips every option.
        menuPage = menuPage.coerceIn(0, menuPageCount - 1)
        p.push(left, top, scale)
        p.rect(73f, 86f, 258f, 249f, 1715680555)
        p.rect(69f, 81f, 258f, 249f, -11257785)
        p.rect(73f, 85f, 250f, 241f, -923218)
        p.rect(80f, 91f, 236f, 4f, -1847)
        if (title == id.title) {
            p.image("flappy-original-title", 111f, 29f, 178f, 48f)
        } else {
            p.rect(82f, 42f, 236f, 38f, -11257785)
            // The title size is capped at 22 and shrunk to fit. For a 20-character title, 221 /
            // (20 * 0.68) gives about 16.3.
            val font = minOf(22f, 221f / (title.length.coerceAtLeast(1) * 0.68f))
            menuText(p, title, 200f, 69f, font, -1847)
        }
        options.drop(menuPage * capacity).take(capacity).forEachIndexed { index, (label, action) ->
            val y = if (screen == Screen.HOME) index * 46f + 99f else index * 54f + 102f
            // The focused index counts every target added so far in this draw, footers included,
            // so it must be read before this row's target is added.
            val focused = selected == targets.size
            p.rect(92f, y + 4f, 216f, 42f, -6725053)
            p.rect(92f, y, 216f, 42f, if (focused) -469158 else -2128059)
            p.rect(96f, y + 4f, 208f, 34f, if (focused) -6010332 else -3578069)
            p.rect(96f, y + 4f, 208f, 3f, -742558)
            val icon = when (label) {
                "Resume", "Restart", "Play" -> "flappy-original-button_resume"
                "Records", "Local records" -> "flappy-original-button_score"
                "Main menu" -> "flappy-original-button_menu"
                else -> null
            }
            if (icon == "flappy-original-button_resume") {
                p.image(icon, 102f, y + 12f, 16f, 17f)
            }
            val font = minOf(17f, 190f / (label.length.coerceAtLeast(1) * 0.68f))
            menuText(p, label, 200f, y + 27f, font, -11257785)
            // Drawing is inside push(), but hit targets are not. Each row's rectangle is mapped
            // back to screen coordinates by hand.
            targets.add(HitTarget(left + 92f * scale, top + y * scale, scale * 216f, scale * 42f, label, action))
        }

        // Footer buttons are drawn in the 400x400 menu space; their hit targets are in screen space.
        fun footer(label: String, x: Float, w: Float, action: () -> Unit) {
            p.rect(x, 335f, w, 32f, -11257785)
            p.rect(x + 3f, 338f, w - 6f, 26f, -2392520)
            p.rect(x + 6f, 341f, w - 12f, 20f, -3578069)
            menuText(p, label, x + w / 2f, 356f, minOf(13f, (w - 12f) / (label.length.coerceAtLeast(1) * 0.68f)), -11257785)
            targets.add(HitTarget(left + x * scale, top + 335f * scale, w * scale, 32f * scale, label, action))
        }
        if (menuPageCount > 1) {
            footer("PREV", 90f, 68f) {
                // Adding menuPageCount before the modulo keeps the result non-negative. With 3
                // pages, page 0 wraps to 2.
                menuPage = (menuPage + menuPageCount - 1) % menuPageCount
                selected = 0
            }
            // The middle slot appears only when there is a back action or the game is paused. On
            // pause it returns to HOME at page 0.
            if (includeBack || screen == Screen.PAUSE) {
                footer(if (includeBack) "BACK" else "MENU", 166f, 68f) {
                    if (includeBack) {
                        back()
                    } else {
                        screen = Screen.HOME
                        menuPage = 0
                    }
                }
            }
            footer("NEXT", 242f, 68f) {
                menuPage = (menuPage + 1) % menuPageCount
                selected = 0
            }
        } else if (includeBack) {
            // With a single page, BACK is centred: 154 + 92/2 = 200.
            footer("BACK", 154f, 92f) { back() }
        }
        p.pop()
    }

    private fun showcaseMenu(
        p: Painter,
        title: String,
        options: List<Pair<String, () -> Unit>>,
        includeBack: Boolean,
    ) {
        val scale = minOf(width, height) / 400f
        val left = (width - scale * 400f) / 2f
        val top = (height - scale * 400f) / 2f
        val home = screen == Screen.HOME
        val capacity = 4
        menuPageCount = maxOf(1, (options.size + capacity - 1) / capacity)
        menuPage = menuPage.coerceIn(0, menuPageCount - 1)
        p.push(left, top, scale)
        val c = NativeMenuArt.colors(id)
        val titleSize = minOf(25f, 310f / (title.length.coerceAtLeast(1) * 0.65f))
        menuText(p, title, 200f, 57f, titleSize, c.ink)
        NativeMenuArt.showcase(p, id, 400f, 400f)
        val rowY = if (home) 158f else 163f
        val rowH = 36f
        val gap = 5f
        options.drop(menuPage * capacity).take(capacity).forEachIndexed { index, (label, action) ->
            val y = rowY + index * (rowH + gap)
            // On wear, row width comes from the layout at this row's y, capped at 310.
            val w = if (wear) minOf(310f, PresentationLayout(400f, 400f, true).rowWidth(y, rowH)) else 310f
            val x = (400f - w) / 2f
            NativeMenuArt.row(
                p,
                id,
                label,
                x,
                y,
                w,
                rowH,
                selected == targets.size,
                index == 0 && home,
                menuPage * capacity + index,
            ) { text, x0, y0, size, color ->
                menuText(p, text, x0, y0, size, color)
            }
            targets.add(HitTarget(left + x * scale, top + y * scale, w * scale, rowH * scale, label, action))
        }
        val footerY = 337f
        val footerWidth = if (wear) PresentationLayout(400f, 400f, true).rowWidth(footerY, 33f) else 310f
        // This counts footer buttons: PREV and NEXT when paged, plus BACK if requested. They share
        // footerWidth in a single row.
        val count = (if (menuPageCount > 1) 2 else 0) + (if (includeBack) 1 else 0)
        if (count > 0) {
            val gapW = 4f
            // For example, a width of 310 split among 3 buttons with 4-unit gaps gives (310 - 8) /
            // 3, about 100.7 each.
            val w = (footerWidth - (count - 1) * gapW) / count
            var x = (400f - footerWidth) / 2f

            // Each footer button advances x so the next one follows it on the same row.
            fun foot(label: String, visible: String, action: () -> Unit) {
                // The focus test has to come before the add below, and footers take the indexes
                // that follow the rows.
                val focused = selected == targets.size
                p.rect(x, footerY, w, 33f, if (focused) c.accent else c.edge, 4f)
                p.rect(x + 2f, footerY + 2f, w - 4f, 29f, c.panel, 3f)
                menuText(p, visible, x + w / 2f, footerY + 21f, minOf(12f, (w - 6f) / (visible.length * 0.68f)), c.ink)
                targets.add(HitTarget(left + x * scale, top + footerY * scale, w * scale, 33f * scale, label, action))
                x += w + gapW
            }
            if (menuPageCount > 1) {
                foot("Previous", "PREV") {
                    menuPage = (menuPage + menuPageCount - 1) % menuPageCount
                    selected = 0
                }
            }
            if (includeBack) {
                foot("Back", "BACK") { back() }
            }
            if (menuPageCount > 1) {
                // The hit-target label carries the page position, while the button shows only
                // NEXT.
                foot("Next ${menuPage + 1}/$menuPageCount", "NEXT") {
                    menuPage = (menuPage + 1) % menuPageCount
                    selected = 0
                }
            }
        }
        p.pop()
    }

    private fun menu(
        p: Painter,
        title: String,
        options: List<Pair<String, () -> Unit>>,
        includeBack: Boolean = false,
    ) {
        // The first matching game style wins. Only games that match none of them reach the generic
        // layouts below.
        if (RecoveredRaidersMenu.applies(id)) {
            raidersMenu(p, title, options, includeBack)
            return
        }
        if (OriginalMapleMenu.applies(id)) {
            mapleMenu(p, title, options, includeBack)
            return
        }
        if (ClassicPortMenu.applies(id)) {
            classicMenu(p, title, options, includeBack)
            return
        }
        if (id == GameId.BEATZ2) {
            beatz2Menu(p, title, options, includeBack)
            return
        }
        if (id == GameId.FLAPPY) {
            flappyMenu(p, title, options, includeBack)
            return
        }
        // Screens other than HOME and SETTINGS use the paged list layout in raw screen
        // coordinates. Back becomes one more paged row instead of a footer.
        if (screen != Screen.HOME && screen != Screen.SETTINGS) {
            val layout = PresentationLayout(width, height, wear)
            val back: List<Pair<String, () -> Unit>> = if (includeBack) listOf("Back" to { back() }) else emptyList()
            val choices = options + back
            // Capacity here comes from the layout, and the count includes the appended Back row.
            menuPageCount = maxOf(1, (choices.size + layout.capacity - 1) / layout.capacity)
            menuPage = menuPage.coerceIn(0, menuPageCount - 1)
            val titleSize = minOf(25f, width * (if (wear) 0.62f else 0.88f) / (maxOf(1, title.length) * 0.69f))
            NativeMenuArt.heading(p, id, title, width, layout.headerY, titleSize) { label, x, y, size, color ->
                menuText(p, label, x, y, size, color)
            }
            choices.drop(menuPage * layout.capacity).take(layout.capacity).forEachIndexed { index, (label, action) ->
                val y = layout.listTop + index * (layout.rowHeight + layout.rowGap)
                val w = layout.rowWidth(y, layout.rowHeight)
                // Rows squeezed too narrow by the screen shape are skipped.
                if (w > 12f) {
                    val x = (width - w) / 2f
                    NativeMenuArt.row(
                        p,
                        id,
                        label,
                        x,
                        y,
                        w,
                        layout.rowHeight,
                        selected == targets.size,
                        false,
                        index + menuPage * layout.capacity,
                    ) { text, x0, y0, size, color ->
                        menuText(p, text, x0, y0, size, color)
                    }
                    // There is no push() in this branch, so the targets use drawing coordinates as
                    // they are.
                    targets.add(HitTarget(x, y, w, layout.rowHeight, label, action))
                }
            }
            if (menuPageCount > 1) {
                val y = layout.footerY
                val available = layout.rowWidth(y, 38f)
                val w = (available - 8f) / 2f
                // When both halves are too narrow, neither PREV nor NEXT is drawn or given a
                // target.
                if (w > 12f) {
                    val previousX = (width - available) / 2f
                    NativeMenuArt.row(p, id, "PREV", previousX, y, w, 38f, selected == targets.size, false, -1) { text, x0, y0, size, color ->
                        menuText(p, text, x0, y0, size, color)
                    }
                    targets.add(HitTarget(previousX, y, w, 38f, "Previous") {
                        menuPage = (menuPage + menuPageCount - 1) % menuPageCount
                        selected = 0
                    })
                    // PREV ends at width/2 - 4 and NEXT starts at width/2 + 4, leaving an 8-unit
                    // gap centred on the screen.
                    val nextX = width / 2f + 4f
                    val next = "Next ${menuPage + 1}/$menuPageCount"
                    NativeMenuArt.row(p, id, "NEXT", nextX, y, w, 38f, selected == targets.size, false, -1) { text, x0, y0, size, color ->
                        menuText(p, text, x0, y0, size, color)
                    }
                    targets.add(HitTarget(nextX, y, w, 38f, next) {
                        menuPage = (menuPage + 1) % menuPageCount
                        selected = 0
                    })
                    menuText(
                        p,
                        "${menuPage + 1}/$menuPageCount",
                        width / 2f,
                        minOf(height - 13f, y + 57f),
                        12f,
                        NativeMenuArt.colors(id).ink,
                    )
                }
            }
            return
        }
        // HOME and SETTINGS fall through to the showcase layout.
        showcaseMenu(p, title, options, includeBack)
    }
}
