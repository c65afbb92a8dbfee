/*
 * Edits a 15-position draft of card numbers for one library slot, switching between a deck grid, a
 * 162-card collection browser and a finish menu. Input arrives as button actions through press or
 * as touch points through tap, and many taps and round targets route back through press so both
 * paths behave the same. Every path changes the shared state (draft, cursors, view, swapSource,
 * message), and renderRound draws from that state. In round presentation, roundTargets supplies
 * one list of hit targets that is used for both tapping and drawing, plus a tools submenu. A
 * complete draft is saved to the library and its slot selected; the outcome is posted in result,
 * which the caller reads once through consumeResult.
 */
package com.dalmefen.retrogames

class TableturfDeckEditor(
    val slot: Int,
    private val library: TableturfDeckLibrary
) {
    enum class View { DECK, COLLECTION, FINISH }
    enum class Result { SAVED, DISCARDED }

    /**
     * Copies the stored cards, or starts with 15 zeros when the slot is empty; 0 marks an empty
     * position, which is why filled counts only non-zero values.
     */
    val draft: MutableList<Int> = library.cards(slot).let {
        if (it.isEmpty()) MutableList(15) { 0 } else it.toMutableList()
    }
    var cursor = 0
        private set
    var collectionCursor = 0
        private set
    var view = View.DECK
        private set
    /**
     * 0 is save, 1 is discard and 2 is keep editing, matching the FINISH target order; starting at
     * 2 makes an immediate A return to the deck.
     */
    var finishFocus = 2
        private set
    /**
     * -1 means no switch is pending; otherwise this holds the first position chosen for the
     * switch.
     */
    var swapSource = -1
        private set
    var message = "Choose a card to replace"
        private set
    var roundPresentation = false
    /**
     * Tools submenu of the round presentation; while it is open, press routes all input to it and
     * roundToolFocus picks one of its four targets.
     */
    private var roundTools = false
    private var roundToolFocus = 0
    private var result: Result? = null

    val complete: Boolean get() = TableturfDeckLibrary.valid(draft)
    val filled: Int get() = draft.count { it != 0 }
    /**
     * Card numbers missing from byNumber add no ink.
     */
    val totalInk: Int get() = draft.sumOf { OriginalTableturfData.byNumber[it]?.cells?.size ?: 0 }
    /**
     * Twelve cards per page, so cursor 25 is on page 2.
     */
    val collectionPage: Int get() = collectionCursor / 12
    /**
     * In the collection, cursor index 0..161 maps to card number 1..162; in the deck, the card
     * number stored at the cursor is used.
     */
    val focusedCard: TurfCard?
        get() = OriginalTableturfData.byNumber[
            if (view == View.COLLECTION) collectionCursor + 1 else draft[cursor]
        ]

    /**
     * Clears the result after reading it, so each outcome is reported only once.
     */
    fun consumeResult(): Result? = result.also { result = null }

    fun openCollection() {
        swapSource = -1
        // Opens on the current card; an empty position (0) gives -1, which is clamped to the first
        // card.
        collectionCursor = (draft[cursor] - 1).coerceAtLeast(0)
        view = View.COLLECTION
        message = "Choose a replacement"
    }

    fun cut() {
        draft[cursor] = 0
        swapSource = -1
        message = "$filled/15 cards · choose a replacement"
    }

    fun swap() {
        // The first call marks the source; the second call exchanges it with the cursor position,
        // which may be the same position.
        if (swapSource < 0) {
            swapSource = cursor
            message = "Choose a destination, then confirm"
        } else {
            val moved = draft[cursor]
            draft[cursor] = draft[swapSource]
            draft[swapSource] = moved
            swapSource = -1
            message = "Positions switched"
        }
    }

    fun useStarter() {
        // getValue throws if there is no "Starter" preset; positions beyond the preset's length
        // are left unchanged.
        OriginalTableturfData.presetDecks.getValue("Starter").forEachIndexed { i, turf -> draft[i] = turf }
        swapSource = -1
        message = "Starter cards copied into draft"
    }

    fun save(): Boolean {
        if (!complete) {
            message = "Choose 15 different cards before saving"
            return false
        }
        // Throws IllegalStateException if the library rejects a draft that passed the validity
        // check.
        check(library.save(slot, draft))
        library.select(slot)
        result = Result.SAVED
        return true
    }

    private fun chooseCard() {
        val number = collectionCursor + 1
        // The cursor's own position is skipped, so picking the card already there is allowed.
        if (draft.withIndex().any { it.index != cursor && it.value == number }) {
            message = "Already in this deck"; return
        }
        draft[cursor] = number
        view = View.DECK
        message = "$filled/15 cards · $totalInk ink"
    }

    fun press(action: Action) {
        if (roundPresentation && roundTools) {
            when (action) {
                Action.B, Action.BACK -> roundTools = false
                // Adding 3 mod 4 steps back with wrapping: 0 becomes 3.
                Action.UP, Action.LEFT -> roundToolFocus = (roundToolFocus + 3) % 4
                Action.DOWN, Action.RIGHT -> roundToolFocus = (roundToolFocus + 1) % 4
                Action.A -> roundTargets()[roundToolFocus].action()
                else -> Unit
            }
            return
        }
        if (roundPresentation && view == View.DECK &&
            action in listOf(Action.LEFT, Action.RIGHT,
                Action.UP, Action.DOWN)) {
            // Round mode moves through the positions in a line; adding 14 mod 15 is one step back,
            // so 0 becomes 14.
            val direction = if (action == Action.LEFT || action == Action.UP) 14 else 1
            cursor = (cursor + direction) % 15
            return
        }
        when (view) {
            View.DECK -> when (action) {
                // The grid is 3 columns by 5 rows, index = row*3 + col. Adding 12 mod 15 moves up
                // one row with wrapping (1 becomes 13); LEFT and RIGHT wrap within the row, e.g.
                // LEFT from 3 gives 3 + (0+2)%3 = 5.
                Action.UP -> cursor = (cursor + 12) % 15
                Action.LEFT -> cursor = cursor / 3 * 3 + (cursor % 3 + 2) % 3
                Action.DOWN -> cursor = (cursor + 3) % 15
                Action.RIGHT -> cursor = cursor / 3 * 3 + (cursor % 3 + 1) % 3
                // While a switch is pending, A completes it instead of opening the collection.
                Action.A -> if (swapSource >= 0) swap() else openCollection()
                Action.X -> cut()
                Action.Y -> swap()
                Action.L -> useStarter()
                Action.START -> save()
                Action.B, Action.BACK -> { view = View.FINISH; finishFocus = 2 }
                else -> Unit
            }
            View.COLLECTION -> when (action) {
                // Steps of 1 and 4 wrap around all 162 cards, with 161 and 158 acting as -1 and
                // -4. Because 162 is not a multiple of 4, wrapping changes the column: DOWN from
                // 160 gives 2.
                Action.LEFT -> collectionCursor = (collectionCursor + 161) % 162
                Action.RIGHT -> collectionCursor = (collectionCursor + 1) % 162
                Action.UP -> collectionCursor = (collectionCursor + 158) % 162
                Action.DOWN -> collectionCursor = (collectionCursor + 4) % 162
                // Paging by 12 stops at either end instead of wrapping.
                Action.L -> collectionCursor = (collectionCursor - 12).coerceAtLeast(0)
                Action.R -> collectionCursor = (collectionCursor + 12).coerceAtMost(161)
                Action.A -> chooseCard()
                Action.B, Action.BACK -> view = View.DECK
                else -> Unit
            }
            View.FINISH -> when (action) {
                Action.UP, Action.LEFT -> finishFocus = (finishFocus + 2) % 3
                Action.DOWN, Action.RIGHT -> finishFocus = (finishFocus + 1) % 3
                Action.A -> when (finishFocus) {
                    // A failed save returns to the deck, where message explains why.
                    0 -> if (!save()) view = View.DECK
                    1 -> result = Result.DISCARDED
                    else -> view = View.DECK
                }
                Action.B, Action.BACK -> view = View.DECK
                else -> Unit
            }
        }
    }

    fun tap(x: Float, y: Float) {
        if (roundPresentation) {
            roundTargets().firstOrNull { it.contains(x, y) }?.action?.invoke()
            return
        }
        when (view) {
            View.DECK -> when {
                // Deck grid: 3 columns of 61px, 5 rows of 39px
                x >= 18f && x < 201f && y >= 54f && y < 249f -> {
                    // Example: x=100, y=140 gives row (86/39)=2 and column (82/61)=1, so index 7.
                    // Tapping the selected cell acts like A.
                    val index = ((y - 54f) / 39f).toInt() * 3 + ((x - 18f) / 61f).toInt()
                    if (index == cursor) if (swapSource >= 0) swap() else openCollection() else cursor = index
                }
                // Ranges are inclusive; taps in the gaps between buttons do nothing.
                y in 259f..292f -> when {
                    x in 18f..118f -> openCollection()
                    x in 128f..228f -> cut()
                    x in 238f..338f -> swap()
                }
                y in 302f..337f -> when {
                    x in 18f..118f -> useStarter()
                    x in 128f..228f -> save()
                    x in 238f..338f -> press(Action.B)
                }
            }
            View.COLLECTION -> when {
                // Collection page: 4 columns of 78px, 3 rows of 53px
                x >= 24f && x < 336f && y >= 123f && y < 282f -> {
                    // The last page starts at 156 and holds only six cards, so the index check
                    // ignores its empty cells.
                    val index = collectionPage * 12 + ((y - 123f) / 53f).toInt() * 4 + ((x - 24f) / 78f).toInt()
                    if (index < 162) if (index == collectionCursor) chooseCard() else collectionCursor = index
                }
                y in 301f..337f -> when {
                    x in 24f..112f -> press(Action.L)
                    x in 128f..232f -> press(Action.B)
                    x in 248f..336f -> press(Action.R)
                }
            }
            View.FINISH -> if (x in 72f..288f && y in 122f..287f) {
                // Rows are 55px high: y=200 gives (78/55)=1, which is discard.
                finishFocus = ((y - 122f) / 55f).toInt()
                press(Action.A)
            }
        }
    }

    internal fun roundTargets(): List<HitTarget> {
        val r = TableturfRoundPresentation
        // Four targets, matching the modulo 4 in press; their order defines roundToolFocus.
        if (roundTools) return listOf(
            r.target("Remove card", 78f, 110f, 204f) {
                cut(); roundTools = false
            },
            r.target(if (swapSource < 0) "Switch positions" else "Cancel switch", 78f, 162f, 204f) {
                // When a switch is pending, this option cancels it instead of completing it.
                if (swapSource < 0) swap() else swapSource = -1
                roundTools = false
            },
            r.target("Use starter deck", 78f, 214f, 204f) {
                useStarter(); roundTools = false
            },
            r.back { roundTools = false }
        )
        return when (view) {
            View.DECK -> listOf(
                r.target(if (swapSource >= 0) "Place here" else "Replace", 74f, 220f) { press(Action.A) },
                r.target("Tools", 186f, 220f) { roundTools = true; roundToolFocus = 0 },
                r.previous { cursor = (cursor + 14) % 15 },
                r.next { cursor = (cursor + 1) % 15 },
                r.back("Done") { press(Action.B) }
            )
            View.COLLECTION -> listOf(
                r.target("Choose", 74f, 220f) { chooseCard() },
                r.target("Back", 186f, 220f) { view = View.DECK },
                r.previous { press(Action.LEFT) },
                r.next { press(Action.RIGHT) },
                r.target("−12", 74f, 274f) { press(Action.L) },
                r.target("+12", 186f, 274f) { press(Action.R) }
            )
            View.FINISH -> listOf(
                r.target("Save deck", 78f, 122f, 204f) { if (!save()) view = View.DECK },
                r.target("Discard changes", 78f, 176f, 204f) { result = Result.DISCARDED },
                r.target("Keep editing", 78f, 230f, 204f) { view = View.DECK }
            )
        }
    }

    internal fun renderRound(p: Painter) {
        val r = TableturfRoundPresentation
        val title = when {
            roundTools -> "Deck tools"
            view == View.COLLECTION -> "Choose a card"
            view == View.FINISH -> "Finish editing"
            else -> "Edit ${library.name(slot)}"
        }
        val subtitle = when {
            roundTools -> "Card ${cursor + 1} of 15"
            view == View.COLLECTION -> "${collectionCursor + 1} / 162"
            view == View.FINISH -> "$filled / 15 cards · $totalInk ink"
            else -> "Card ${cursor + 1} / 15 · $filled filled"
        }
        r.background(p, title, subtitle)
        if (!roundTools && view != View.FINISH) {
            r.card(p, focusedCard)
            // Uses the same duplicate rule as chooseCard, so the warning matches what A would do.
            val duplicate = view == View.COLLECTION &&
                draft.withIndex().any { it.index != cursor && it.value == collectionCursor + 1 }
            val note = if (duplicate) "Already in this deck"
            else focusedCard?.name?.replace('\n', ' ') ?: "Choose a replacement"
            // Shrinks long notes: 40 characters gives 250/(22+1) ≈ 10.9, while short notes are
            // capped at 12.
            val noteSize = minOf(12f, 250f / (note.length * 0.55f + 1f))
            p.text(note, 180f, 94f, noteSize, Palette.white, true)
        }
        if (roundTools) {
            roundTargets().forEachIndexed { index, target ->
                OriginalTableturfDeckPresentation.button(p, target.label, target.x, target.y,
                    target.w, target.h, index == roundToolFocus)
            }
        } else {
            // In FINISH the highlight follows finishFocus, whose order matches the targets; other
            // views highlight the first target.
            r.buttons(p, roundTargets(), if (view == View.FINISH) finishFocus else 0)
        }
    }
}
