package com.dalmefen.retrogames

class ArcadeShell {
    private var game: Game? = null
    private lateinit var settings: Settings
    private lateinit var id: GameId
    private lateinit var leaderboards: Leaderboards
    private var onlineAction: (() -> Unit)? = null
    private val targets = mutableListOf<HitTarget>()
    private var playerInitials = ""
    private var initialsEditor: ArcadeInitials? = null
    private var height = 0f
    private var wear = false
    private var width = 0f
    private lateinit var previous: Screen

    // -------------------------------------------------------------------------
    // Screens
    // -------------------------------------------------------------------------

    private fun scores(p: Painter) {
        // Only a return from PLAY or RESULT reads the save key from the running game, so records
        // match the mode just played; any other screen uses the key from settings.
        val saveId = if (previous == Screen.PLAY || previous == Screen.RESULT) when (val current = game) {
            is CardsGame -> current.modeKey; is MiningGame -> current.modeKey; is HoppingGame -> current.modeKey; is JugglingGame -> current.modeKey; is BeatzSession -> current.recordsMode; is Beatz2Session -> current.recordsMode; is TableturfGame -> current.modeKey; else -> settings.modeKey(id)
        } else settings.modeKey(id)
        val title = when (id) {
            GameId.BEATZ -> {
                // Shown one-based: a save key holding "track0" reads as TRACK 1. Without a track
                // number it falls back to settings.rhythmTrack.
                val track = (Regex("track(\\d+)").find(saveId)?.groupValues?.get(1)?.toIntOrNull() ?: settings.rhythmTrack) + 1
                // The mode number in the save id picks the difficulty label
                val mode = when (Regex("mode(\\d+)").find(saveId)?.groupValues?.get(1)) {
                    "2" -> "EXTREME"
                    "3" -> "MIXED"
                    else -> "NORMAL"
                }
                "TRACK $track Â· $mode"
            }
            // beatz2Mode is offset by one to index the labels, so -1, 0 and 1 give LISTEN, NORMAL
            // and EXTREME; any other value is out of range.
            GameId.BEATZ2 -> "SONG ${settings.beatz2Track + 1} Â· ${listOf("LISTEN", "NORMAL", "EXTREME")[settings.beatz2Mode + 1]} Â· RATING"
            GameId.TABLETURF -> {
                // Stage and opponent are matched by their id between dashes in the save key, with
                // fixed names when nothing matches.
                val stage = OriginalTableturfBoards.stages.firstOrNull { saveId.contains("-${it.id}-") }?.name ?: "Main Street"
                val opponent = OriginalTableturfOpponents.all.firstOrNull { saveId.contains("-${it.id}-lv") }?.name ?: "Baby Jelly"
                "$stage Â· $opponent"
            }
            GameId.FLAPPY -> "ANDROID 1.3"
            GameId.RACER -> "ORIGINAL CAMPAIGN"
            GameId.PLINKO -> "ORIGINAL RUN Â· BEST SCORE"
            GameId.JUMP -> "25-STAGE CAMPAIGN"
            GameId.BALL -> "30-STAGE CAMPAIGN"
            // The size index 0..2 maps to 12, 20 or 30 cards. A running CardsGame's own size wins
            // over settings.
            GameId.CARDS -> "${if (settings.ai) "CPU" else "LOCAL"} Â· ${listOf(12, 20, 30)[(game as? CardsGame)?.selectedSize ?: settings.cardSize]} CARDS"
            GameId.OMOK -> "${if (settings.ai) "CPU" else "LOCAL"} Â· ${if (settings.strictOmok) "DOUBLE-THREE" else "FREESTYLE"}"
            else -> "${listOf("RELAXED", "NORMAL", "HARD")[settings.difficulty]} Â· ${if (settings.ai) "CPU" else "LOCAL"}"
        }
        val local = leaderboards.entries(id.id, saveId)
        // FLAPPY uses upper-case rows, normalized initials and no title row.
        if (id == GameId.FLAPPY) {
            val rows = if (local.isEmpty()) listOf("NO RECORDS YET" to {}) else
                local.mapIndexed { i, entry -> "${i + 1}. ${ArcadeInitials.normalize(entry.initials)}  ${entry.score}" to {} }
            // The online row appears only when onlineAction is set.
            menu(p, "LOCAL RECORDS", listOf("PLAYER $playerInitials" to { editInitials() }) + rows + listOfNotNull(onlineAction?.let { "ONLINE RECORDS" to it }), true)
            return
        }
        val rows = if (local.isEmpty()) listOf("No records yet" to {}) else
            local.mapIndexed { i, entry -> "${i + 1}.  ${entry.initials}   Score: ${entry.score}" to {} }
        menu(p, "Local records", listOf(title to {}, "Player: $playerInitials" to { editInitials() }) + rows + listOfNotNull(onlineAction?.let { "Online records" to it }), true)
    }

    private fun selectInitialAt(x: Float, y: Float) {
        // This matches the layout drawn in renderInitials: three cells of width cell, centred.
        // With width 400, cell is 72 and the band runs from x 92 to 308.
        val cell = minOf(72f, width * 0.19f); val top = height * 0.28f
        if (y !in top..(height * 0.61f) || x !in (width / 2f - cell * 1.5f)..(width / 2f + cell * 1.5f)) return
        // The slot is the cell index counted from the left edge: x 170 gives (170 - 92) / 72 = 1.
        initialsEditor?.select(((x - (width / 2f - cell * 1.5f)) / cell).toInt())
    }

    private fun renderInitials(p: Painter) {
        val editor = initialsEditor ?: return
        if (id == GameId.FLAPPY) menuText(p, "YOUR NAME", width / 2f, height * 0.19f, if (wear) 21f else 26f)
        else NativeMenuArt.heading(p, id, "YOUR NAME", width, height * 0.19f, if (wear) 21f else 26f) { text, tx, ty, size, color -> menuText(p, text, tx, ty, size, color) }
        val cell = minOf(72f, width * 0.19f); val cellHeight = minOf(66f, height * 0.17f); val top = height * 0.39f
        for (i in 0..2) {
            // The offsets -1.5, -0.5 and 0.5 cells centre the row of three.
            val x = width / 2f + (i - 1.5f) * cell
            p.rect(x + 3f, top, cell - 6f, cellHeight, if (i == editor.slot) NativeMenuArt.colors(id).accent else NativeMenuArt.colors(id).edge)
            p.rect(x + 6f, top + 3f, cell - 12f, cellHeight - 6f, if (id == GameId.FLAPPY) 0xFF543847.toInt() else NativeMenuArt.colors(id).panel)
            menuText(p, editor.value[i].toString(), x + cell / 2f, top + cellHeight * 0.74f, cellHeight * 0.62f, if (id == GameId.FLAPPY) 0xFF543847.toInt() else menuInk)
            // Targets are added on every render, so the list must be cleared between frames.
            targets.add(HitTarget(x, top, cell, cellHeight, "Letter ${i + 1}") { editor.select(i) })
            button(p, "+", x + 3f, top - 52f, cell - 6f, 48f) { editor.select(i); editor.cycle(1) }
            button(p, "-", x + 3f, top + cellHeight + 4f, cell - 6f, 48f) { editor.select(i); editor.cycle(-1) }
        }
        // The "-" buttons reach 52 below the cells, so the hint sits at least 68 below them.
        val hint = maxOf(top + cellHeight + 68f, height * 0.68f)
        menuText(p, "SWIPE OR UP / DOWN", width / 2f, hint, minOf(12f, width * 0.035f))
        val layout = PresentationLayout(width, height, wear); val choiceY = maxOf(height * 0.78f, hint + 20f)
        // Two buttons with an 8 gap. Save starts at centre + 4, so the gap straddles the centre.
        val rowWidth = layout.rowWidth(choiceY, 48f); val choiceWidth = (rowWidth - 8f) / 2f
        button(p, "Cancel", (width - rowWidth) / 2f, choiceY, choiceWidth, 48f) { finishInitials(false) }
        button(p, "Save", width / 2f + 4f, choiceY, choiceWidth, 48f, primary = true) { finishInitials(true) }
    }

    // -------------------------------------------------------------------------
    // Help screen
    // -------------------------------------------------------------------------

    private fun help(p: Painter) {
        // Because this when has no else, every GameId needs a branch here.
        val specific = when (id) {
            GameId.CARDS -> listOf("Tap a card to turn it over.")
            GameId.OMOK -> listOf("Tap to aim; tap again to place.", "Watch: drag to move board cursor.", "Pause > Zoom changes board view.")
            GameId.TABLETURF -> listOf("Tap card, aim, then tap to place.", "Pause: rotate, pass, special, cards.")
            GameId.MINING -> listOf("Drag or tilt to steer at normal speed.", "Hold still briefly to drill faster.", "Or hold a second finger to accelerate.", "Release or start dragging to slow down.")
            GameId.PLINKO -> listOf("Balls drop automatically.", "Tap upgrades, or open the store.", "Buy x10 buys ten levels at once.", "Progress saves automatically.")
            GameId.JUMP -> listOf("Hold to charge. Release to jump.", "Drag left/right to steer.", "Tilt remains optional in Settings.")
            GameId.BALL -> listOf("Hold to jump. Tap again to spike.", "Drag left/right or tilt to aim.")
            GameId.HOPPING -> listOf("Touch to jump. Drag to steer.")
            GameId.FLAPPY -> listOf("Tap anywhere to flap immediately.")
            GameId.RACER -> listOf("Hold to accelerate. Drag to steer.", "Second finger holds drift.", "Release second finger to boost.")
            GameId.JUGGLING -> listOf("Drag each half to move its paddle.", "Two fingers move both independently.", "Each finger keeps its starting side.")
            GameId.BEATZ -> listOf("White dots: left. Yellow: right.", "Paired symbols: both sides.")
            GameId.BEATZ2 -> listOf("Green circles: either upper half.", "Pink diamonds: either lower half.", "Two dots: both sides together.", "Linked colors: strike both rows.")
            GameId.LANDING -> listOf("Hold either half for its booster.", "Hold both halves to fire both.")
        }
        val common = listOf("Arrows / stick: move. Space: action.", "J: secondary. Q / E: shoulders.", "Escape / system Back: pause.", "Menus: swipe, wheel or Previous/Next.")
        // The wrap width is counted in characters, and this local shadows the screen width.
        val width = if (wear) 29 else 38
        // Only the first general instruction line is kept, ahead of the game tips and shared
        // controls.
        val instructions = listOf(id.instructions.first()).plus(specific).plus(common)
            .flatMap { wrap(it, width) }
        menu(p, "How to play", instructions.map { it to {} }, true)
    }

}
