/*
 * Draws a Plinko game screen through a Painter and maps touch points back to its controls. render
 * builds a Layout from the pixel size and pushes a scale of Layout.unit, so everything after it is
 * drawn in logical units. It then draws the background, board, cash readout, store or store
 * button, pin legend and notice, each later layer over the earlier ones. Layout.box gives the same
 * control rectangles in logical units for drawing, and Layout.target and Layout.hit give them in
 * pixels for input. Text comes from a built-in 5x7 bitmap font, and numbers are shortened by
 * format.
 */
package com.dalmefen.retrogames

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

internal object PlinkoArt {
    /**
     * Colors are ARGB; toInt on these Long literals keeps the low 32 bits, so colors with the top
     * bit set become negative Ints with the same bits.
     */
    const val CORAL = 0xFF9D5C40.toInt()
    const val BACK = 0xFFD8E0AD.toInt()
    const val INK = 0xFF293C31.toInt()
    const val PANEL = 0xFFF4E6B8.toInt()
    const val DIM = 0xFF7E8968.toInt()
    const val GOLD = 0xFFBB842F.toInt()
    const val CYAN = 0xFF548B55.toInt()
    private const val RAIL = 0xFF718458.toInt()
    /**
     * Declaration order matters: hit returns the first matching entry in this order, and UPGRADE0
     * to UPGRADE4 are reached by ordinal offset from PlinkoRules.Upgrade ordinals.
     */
    enum class Hit { STORE, CLOSE, QUANTITY, UPGRADE0, UPGRADE1, UPGRADE2, UPGRADE3, UPGRADE4 }

    /**
     * These names carry the same "plinko-gbc-" prefix that sprite adds, so each sprite name used
     * below must appear in this list's source words.
     */
    val textureNames = listOf("coin", "pin", "gold-pin", "green-pin", "ball", "gold-ball", "bucket", "store")
        .map { "plinko-gbc-$it" }

    // 5x7 bitmap font: seven rows per glyph, two hex digits per row, bit 4 is the leftmost column.
    private val glyphs = mapOf(
        'A' to "0E11111F111111", 'B' to "1E11111E11111E", 'C' to "0E11101010110E",
        'D' to "1E11111111111E", 'E' to "1F10101E10101F", 'F' to "1F10101E101010",
        'G' to "0E11101711110F", 'H' to "1111111F111111", 'I' to "0E04040404040E",
        'J' to "0702020212120C", 'K' to "11121418141211", 'L' to "1010101010101F",
        'M' to "111B1515111111", 'N' to "11191513111111", 'O' to "0E11111111110E",
        'P' to "1E11111E101010", 'Q' to "0E11111115120D", 'R' to "1E11111E141211",
        'S' to "0F10100E01011E", 'T' to "1F040404040404", 'U' to "1111111111110E",
        'V' to "11111111110A04", 'W' to "1111111515150A", 'X' to "11110A040A1111",
        'Y' to "11110A04040404", 'Z' to "1F01020408101F", '0' to "0E11131519110E",
        '1' to "040C040404040E", '2' to "0E11010204081F", '3' to "1E01010E01011E",
        '4' to "02060A121F0202", '5' to "1F10101E01011E", '6' to "0E10101E11110E",
        '7' to "1F010204080808", '8' to "0E11110E11110E", '9' to "0E11110F01010E",
        '$' to "040F140E051E04", '+' to "0004041F040400",
        '-' to "0000001F000000", '.' to "00000000000C0C", ':' to "000C0C000C0C00",
        '/' to "01010204081010", '%' to "191A0204080B13", '!' to "04040404040004",
        '?' to "0E110204040004", '>' to "10080402040810", '<' to "01020408040201",
        '=' to "00001F001F0000", '(' to "02040808080402", ')' to "08040202020408",
    ).mapValues { (_, rows) -> rows.chunked(2).map { it.toInt(16) } }

    /**
     * Floors and shortens a value with a thousands suffix, e.g. 1234.0 becomes 1.234 with index 1,
     * then (12.34 truncated to 12) / 10 gives "1.2K"; 150000.0 gives "150K"; 2000.0 gives "2.0"
     * minus ".0", so "2K". Negative input shows as 0.
     */
    fun format(value: Double): String {
        if (!value.isFinite() || value >= 1E300) return "MAX"
        val clean = value.coerceAtLeast(0.0)
        val suffixes = listOf("", "K", "M", "B", "T", "Q", "E")
        var amount = clean
        var index = 0
        // Division stops at the last suffix "E", so amounts past that keep growing instead of
        // gaining a new suffix.
        while (amount >= 1_000.0 && index < suffixes.lastIndex) { amount /= 1_000.0; index++ }
        // Reached only when the value is at least 1E24; it prints the floor of log10, e.g. 2.5E25
        // gives "25 DIGITS".
        if (amount >= 1_000_000.0) return "${floor(log10(clean)).toInt()} DIGITS"
        // Values below 1000 and scaled amounts of 100 or more show as floored integers; others
        // keep one truncated decimal.
        val text = if (index == 0 || amount >= 100.0) floor(amount).toLong().toString()
        else ((amount * 10.0).toLong() / 10.0).toString().removeSuffix(".0")
        return text + suffixes[index]
    }

    /**
     * Each glyph takes 5 columns plus a 1-column gap, so a string takes 6 cells per character
     * minus the final gap, at size/7 per cell: "AB" at size 7 is 11 wide, and an empty string is
     * 0.
     */
    fun textWidth(s: String, size: Float) = max(0, s.length * 6 - 1) * size / 7f

    /**
     * y is the bottom of the glyphs, which span from y - size down to y. Characters with no glyph,
     * including space, draw nothing but still take their 6-cell slot.
     */
    fun text(p: Painter, s: String, x: Float, y: Float, size: Float = 10f, color: Int = INK, center: Boolean = false) {
        val cell = size / 7f
        val cursor = x - if (center) textWidth(s, size) / 2f else 0f
        for ((index, ch) in s.uppercase().withIndex()) {
            val rows = glyphs[ch]
            if (rows != null) {
                for (row in rows.indices) for (column in 0..4) {
                    // Tests bit 4 - column, so column 0 reads the highest of the five bits.
                    if (rows[row] and (1 shl (4 - column)) != 0) {
                        // Both edges are rounded and the size is taken from their difference, so
                        // neighbouring cells meet without gaps or overlap; max(1f, ...) keeps very
                        // small text visible.
                        val left = kotlin.math.round(cursor + (index * 6 + column) * cell)
                        val top = kotlin.math.round(y - size + row * cell)
                        val right = kotlin.math.round(cursor + (index * 6 + column + 1) * cell)
                        val bottom = kotlin.math.round(y - size + (row + 1) * cell)
                        p.rect(left, top, max(1f, right - left), max(1f, bottom - top), color)
                    }
                }
            }
        }
    }

    data class Box(val x: Float, val y: Float, val width: Float, val height: Float) {
        val centerX get() = x + width / 2f
        val centerY get() = y + height / 2f
        /**
         * The right and bottom edges are excluded, so two touching boxes never both contain a
         * point.
         */
        fun contains(ox: Float, oy: Float) = ox >= x && oy >= y && ox < x + width && oy < y + height
        /**
         * Turns a logical-unit box into pixels by multiplying every field by the layout's unit.
         */
        fun scaled(unit: Float) = Box(x * unit, y * unit, width * unit, height * unit)
    }

    /**
     * Replaces the alpha byte and keeps the RGB, e.g. opacity 0.35 gives 89 (0.35 * 255 = 89.25,
     * truncated).
     */
    private fun alpha(color: Int, opacity: Float): Int =
        (opacity.coerceIn(0f, 1f) * 255f).toInt().shl(24) or (color and 0x00FFFFFF)
    /**
     * Draws a full-size border rectangle, insets the fill by 2 on each side, then adds a 2-unit
     * translucent white highlight strip 4 units in from the top and sides.
     */
    private fun frame(p: Painter, b: Box, fill: Int, border: Int = INK) {
        p.rect(b.x, b.y, b.width, b.height, border)
        p.rect(b.x + 2f, b.y + 2f, b.width - 4f, b.height - 4f, fill)
        p.rect(b.x + 4f, b.y + 4f, b.width - 8f, 2f, alpha(0xFFFFFF, 0.35f))
    }
    /**
     * x and y are the sprite's center, not its corner.
     */
    private fun sprite(p: Painter, name: String, x: Float, y: Float, size: Float) {
        p.image("plinko-gbc-$name", x - size / 2f, y - size / 2f, size, size)
    }
    // Lays the screen out in a 360-unit logical space: compact is near-square, sidePanel is wide landscape.
    class Layout(width: Float, height: Float) {
        /**
         * Scales so the shorter side is 360 logical units; the floor stops division by zero for an
         * empty surface. E.g. 720x1280 gives unit 2, w 360, h 640.
         */
        val unit = min(width / 360f, height / 360f).coerceAtLeast(0.001f)
        val w = width / unit
        val h = height / unit
        /**
         * The two tests split the aspect ratio into three modes: h/w below 0.8 is sidePanel, 0.8
         * to 1.65 is compact, and above 1.65 is a tall layout with the store inline under the
         * board.
         */
        val compact = h / w in 0.8f..1.65f
        val sidePanel = w / h > 1.25f
        val inlineStore = !compact
        val panelWidth = if (sidePanel) min(240f, w * 0.35f) else if (compact) 224f else w - 32f
        val panelX = if (sidePanel) w - panelWidth - 18f else (w - panelWidth) / 2f
        val rowHeight = if (compact || sidePanel) 48f else 46f
        val rowGap = if (compact) 2f else 4f
        /**
         * In the tall layout five upgrade rows plus 22 units end at the bottom, e.g. h 640 gives
         * 640 - 5 * 50 - 22 = 368, and boardBottom then sits 50 above that.
         */
        val panelTop = if (compact) h / 2f - 112f else if (sidePanel) 70f else h - (5 * (rowHeight + rowGap)) - 22f
        val boardLeft = if (compact) 52f else 24f
        val boardRight = (if (sidePanel) panelX else w) - if (sidePanel) 24f else boardLeft
        val boardTop = if (compact) 65f else 64f
        val boardBottom = if (compact) h - 70f else if (sidePanel) h - 48f else panelTop - 50f

        /**
         * Maps world x from 12..348 onto boardLeft..boardRight, and y below maps world y from
         * 30..490 onto boardTop..boardBottom.
         */
        fun x(worldX: Float) = boardLeft + (worldX - 12f) / 336f * (boardRight - boardLeft)
        fun y(worldY: Float) = boardTop + (worldY - 30f) / 460f * (boardBottom - boardTop)
        val boardCenter get() = (boardLeft + boardRight) / 2f
        val boardWidth get() = boardRight - boardLeft

        /**
         * Returns null for any control not shown in the current mode and shop state; upgrade rows
         * stack down from panelTop by their offset from UPGRADE0.
         */
        private fun logicalTarget(hit: Hit, shopOpen: Boolean): Box? = when (hit) {
            Hit.STORE -> if (compact && !shopOpen) Box(w / 2f - 44f, h - 63f, 88f, 42f) else null
            Hit.CLOSE -> if (compact && shopOpen) Box(w / 2f - 80f, h / 2f - 156f, 74f, 40f) else null
            Hit.QUANTITY -> if (inlineStore || shopOpen) {
                if (compact) Box(w / 2f + 6f, h / 2f - 156f, 74f, 40f)
                else Box(panelX + panelWidth - 86f, panelTop - 43f, 86f, 36f)
            } else null
            else -> if (inlineStore || shopOpen) Box(
                panelX, panelTop + (hit.ordinal - Hit.UPGRADE0.ordinal) * (rowHeight + rowGap), panelWidth, rowHeight
            ) else null
        }

        /**
         * Pixel-space box for input; drawing code uses box instead because it already runs inside
         * the unit-scaled transform.
         */
        fun target(hit: Hit, shopOpen: Boolean): Box? = logicalTarget(hit, shopOpen)?.scaled(unit)

        /**
         * Takes pixel coordinates and returns the first visible control containing them, or null.
         */
        fun hit(x: Float, y: Float, shopOpen: Boolean): Hit? =
            Hit.entries.firstOrNull { target(it, shopOpen)?.contains(x, y) == true }

        fun box(hit: Hit, shopOpen: Boolean): Box? = logicalTarget(hit, shopOpen)
    }

    fun render(g: PlinkoGame, p: Painter, width: Float, height: Float) {
        val l = Layout(width, height)
        // try/finally pops the scale even if a drawing step throws, so the Painter's transform
        // stack stays balanced.
        p.push(0f, 0f, l.unit); try {
        p.rect(0f, 0f, l.w, l.h, BACK)
        // Left and right rails are dashes 8 long every 16, offset by 8 from each other.
        for (i in 0..(l.h / 16f).toInt()) { p.rect(0f, i * 16f, 4f, 8f, RAIL); p.rect(l.w - 4f, 8f + i * 16f, 4f, 8f, RAIL) }
        board(g, p, l)

        // Coin icon and cash readout above the board.
        val centerX = l.boardCenter
        sprite(p, "coin", centerX - 38f, if (l.compact) 36f else 24f, 23f)
        text(p, format(g.cash), centerX - 20f, if (l.compact) 43f else 31f, 15f, INK, false)
        if (l.sidePanel) text(p, "BALL ${format(g.baseValue)} / ${decimal(g.spawnInterval)}S", centerX, 49f, 8f, DIM, true)
        // Compact layouts show a store button until the store overlay is opened.
        if (l.inlineStore || g.shopOpen) store(g, p, l) else {
            // This branch runs only in compact mode with the shop closed, which is the one case
            // where STORE has a box, so the !! holds.
            val store = l.box(Hit.STORE, false)!!
            frame(p, store, PANEL)
            sprite(p, "store", store.x + 20f, store.centerY, 28f)
            text(p, "STORE", store.x + 39f, store.centerY + 4f, size = 9f)
        }
        if (!g.shopOpen) legend(g, p, l)
        notice(g, p, l)
        } finally { p.pop() }
    }

    /**
     * Rounds to one decimal and keeps a trailing ".0", e.g. 1.24 becomes "1.2" and 2.0 stays
     * "2.0".
     */
    private fun decimal(value: Double): String = ((value * 10.0).roundToInt() / 10.0).toString()

    /**
     * Draw order sets layering: plate, pins, six buckets with labels, balls, sparks, then floating
     * texts on top.
     */
    private fun board(g: PlinkoGame, p: Painter, l: Layout) {
        val plate = Box(l.boardLeft - 7f, l.boardTop - 5f, l.boardWidth + 14f, l.boardBottom - l.boardTop + 12f)
        frame(p, plate, 0xFFAABD82.toInt(), RAIL)
        g.board.pins.forEachIndexed { index, pin ->
            val kind = g.pinKind(index); val name = when (kind) {
                PlinkoRules.PinKind.GOLD -> "gold-pin"
                PlinkoRules.PinKind.GREEN -> "green-pin"
                else -> "pin"
            }
            // Plain pins draw at 8 units, gold and green pins at 13.
            sprite(p, name, l.x(pin.x), l.y(pin.y), if (name == "pin") 8f else 13f)
        }
        repeat(6) { bucket ->
            val cx = l.x(PlinkoRules.bucketX(bucket)); val by = l.y(466f)
            // Caps each bucket so six of them fit across the board width.
            val bucketSize = min(42f, l.boardWidth / 6f - 1f)
            sprite(p, "bucket", cx, by, bucketSize)
            val label = "X${format(g.multipliers[bucket])}"; val labelSize = if (l.compact) 8f else 9f
            // A panel-colored strip 2 units wider than the label on each side keeps the multiplier
            // readable over the bucket sprite.
            p.rect(cx - textWidth(label, labelSize) / 2f - 2f, l.boardBottom - 9f, textWidth(label, labelSize) + 4f, 12f, PANEL)
            text(p, label, cx, l.boardBottom + 1f, labelSize, INK, true)
        }
        g.balls.forEach { ball ->
            val x = l.x(ball.x); val y = l.y(ball.y); sprite(p, if (ball.golden) "gold-ball" else "ball", x, y, if (ball.golden) 13f else 10f)
        }
        g.sparks.forEach { spark ->
            p.rect(l.x(spark.x), l.y(spark.y), 2f, 2f, alpha(spark.color, (spark.life / 0.45f).coerceIn(0f, 1f)))
        }
        g.floatTexts.forEach { float ->
            text(p, float.text, l.x(float.x), l.y(float.y) - (1f - float.life) * 13f, 8f,
                alpha(float.color, min(1f, float.life * 2f)), true)
        }
    }

    private fun legend(g: PlinkoGame, p: Painter, l: Layout) {
        // Gold sits left of the board center and green right. Before the upgrade is bought the
        // label is just "3X" or "SPLIT"; after, it counts seconds rounded up, e.g. 2.3 remaining
        // gives "3X 3S" when active or "3X IN 3S" when not.
        val y = if (l.compact) 57f else if (l.sidePanel) l.boardBottom + 24f else l.boardTop - 8f
        val spacing = if (l.compact) 64f else min(100f, l.boardWidth * 0.28f)
        listOf(true, false).forEach { gold ->
            val active = if (gold) g.goldActive else g.greenActive
            val ready = g.level(if (gold) PlinkoRules.Upgrade.GOLD_PIN else PlinkoRules.Upgrade.GREEN_PIN) > 0
            val centerX = l.boardCenter + if (gold) -spacing else spacing
            sprite(p, if (gold) "gold-pin" else "green-pin", centerX - 27f, y - 3f, 13f)
            val label = if (!ready) {
                if (gold) "3X" else "SPLIT"
            } else "${if (gold) "3X" else "SPLIT"} ${if (active) "" else "IN "}${
                ceil(if (gold) g.goldRemaining else g.greenRemaining).toInt()
            }S"
            text(p, label, centerX - 17f, y + 1f, 7f, if (active) INK else DIM, false)
        }
    }

    /**
     * Compact mode draws the store as an overlay with a back button; the other modes draw it as a
     * titled panel. It runs only when inlineStore or shopOpen is true, which is exactly when
     * QUANTITY and the upgrade rows have boxes.
     */
    private fun store(g: PlinkoGame, p: Painter, l: Layout) {
        if (l.compact) {
            frame(p, Box(l.panelX - 7f, l.h / 2f - 160f, l.panelWidth + 14f, 316f), PANEL, RAIL)
            val close = l.box(Hit.CLOSE, true)!!; frame(p, close, BACK)
            text(p, "< BACK", close.centerX, close.centerY + 4f, 9f, INK, true)
        } else {
            text(p, "UPGRADES", l.panelX, l.panelTop - 18f, 11f, INK)
        }
        val quantity = l.box(Hit.QUANTITY, g.shopOpen)!!

        frame(p, quantity, BACK); text(p, "BUY X${g.buyQuantity}", quantity.centerX, quantity.centerY + 4f, 9f, INK, true)
        PlinkoRules.Upgrade.entries.forEach { upgrade ->
            val button = l.box(Hit.entries[Hit.UPGRADE0.ordinal + upgrade.ordinal], g.shopOpen)!!
            val affordable = g.canBuy(upgrade); val ink = if (affordable) INK else DIM
            // The selected upgrade gets a gold border, and upgrades that cannot be bought get a
            // paler fill and dim ink.
            frame(p, button, if (affordable) PANEL else 0xFFCDD0AD.toInt(), if (g.selected == upgrade.ordinal) GOLD else RAIL)
            val icon = when (upgrade) {
                PlinkoRules.Upgrade.BALL_VALUE -> "ball"; PlinkoRules.Upgrade.SPAWN_RATE -> "coin"; PlinkoRules.Upgrade.BUCKET_MULTIPLIER -> "bucket"
                PlinkoRules.Upgrade.GOLD_PIN -> "gold-pin"; else -> "green-pin"
            }
            sprite(p, icon, button.x + 19f, button.centerY, 25f)
            text(p, upgrade.title, button.x + 37f, button.y + 14f, 9f, ink)
            text(p, "LV ${g.level(upgrade)}", button.x + 37f, button.y + 29f, 8f, ink)
            val priceText = if (g.maxed(upgrade)) "MAX" else format(g.price(upgrade))
            // Right-aligns the price 9 units inside the row's right edge.
            text(p, priceText, button.x + button.width - 9f - textWidth(priceText, 8f), button.y + 29f, 8f, ink)
            // Only rows at least 300 units wide have room for the extra description after the
            // title column.
            if (button.width >= 300f) {
                val description = when (upgrade) {
                    PlinkoRules.Upgrade.GOLD_PIN -> "3X PAY / 5S"
                    PlinkoRules.Upgrade.GREEN_PIN -> "SPLIT / 5S"
                    else -> upgrade.detail.uppercase()
                }
                text(p, description, button.x + 133f, button.y + 29f, 7f, ink)
            }
        }
        // The compact store shows the pin hint only while no notice occupies that spot.
        if (l.compact && g.noticeTime <= 0f) text(p, "GOLD 3X / GREEN SPLITS / 5S", l.w / 2f, l.h / 2f + 150f, 6.5f, DIM, true)
    }

    private fun notice(g: PlinkoGame, p: Painter, l: Layout) {
        // Nothing is drawn once the notice time has run out or the text is blank.
        if (g.noticeTime <= 0f || g.notice.isBlank()) return

        // Inside the compact store overlay the notice is drawn smaller near the bottom of the panel.
        val overlayStore = l.compact && g.shopOpen
        val noticeWidth = if (overlayStore) 180f else min(300f, l.boardWidth - 12f)
        val noticeSize = if (overlayStore) 6f else 8f
        // Characters per line at 6 cells each: 300 wide at size 8 gives 288 * 7 / 48 = 42, and the
        // overlay's 180 at size 6 gives 32; never fewer than 12.
        val maxChars = max(12, ((noticeWidth - 12f) * 7f / (noticeSize * 6f)).toInt())
        val lines = mutableListOf<String>(); var current = ""
        g.notice.uppercase().split(' ').forEach { word ->
            if (current.isNotEmpty() && current.length + 1 + word.length > maxChars) { lines += current; current = "" }
            current += if (current.isEmpty()) word else " $word"
        }
        if (current.isNotEmpty()) lines += current
        // Only the first two lines are shown; the rest is dropped.
        val shown = lines.take(2)
        val centerX = if (overlayStore) l.w / 2f else l.boardCenter
        val top = if (overlayStore) l.h / 2f + 137f else l.boardTop + 5f
        // Each line takes its size plus 2 units, with 5 units of padding, and the backing panel is
        // sized to match.
        val height = shown.size * (noticeSize + 2f) + 5f
        p.rect(centerX - noticeWidth / 2f, top, noticeWidth, height, PANEL)
        shown.forEachIndexed { index, line ->
            text(p, line, centerX, top + noticeSize + 2f + index * (noticeSize + 2f), noticeSize, INK, true)
        }
    }
}
