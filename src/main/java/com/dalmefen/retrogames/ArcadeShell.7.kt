package com.dalmefen.retrogames

// This file shows part of the ArcadeShell class. It holds the menu builders for the
// raiders, maple, classic and beatz2 looks, plus the settings screen, and the
// members it relies on that other parts declare are listed here:
//   fun setFeedback(value: Int)
//   private val raidersPause: Boolean
//   private val raidersPauseLocked: Boolean
//   private val raidersPauseFocus: Int
//   fun back()
//   private fun menu(p: Painter, title: String, options: List<Pair<String, () -> Unit>>, includeBack: Boolean)
//   private fun play(p: Painter, filter: Boolean)
class ArcadeShell {
    private var width = 1f; private var height = 1f
    private var roundDisplay = false
    private var wear = false
    private var screen = Screen.HOME
    private var previous: Screen? = null
    private var id = GameId.PLINKO; private var game: Game? = null
    private val settings = Settings(); private var selected = 0
    private var menuPage = 0
    private var menuPageCount = 1
    private val targets = mutableListOf<HitTarget>()
    private var calibrateRequested = false
    private var menuPointerActivation = false
    private var menuBackdrop: Game? = null
    private lateinit var raidersPauseDecision: RecoveredRaidersPauseDecision

    private fun raidersMenu(p: Painter, title: String, options: List<Pair<String,()->Unit>>, includeBack: Boolean) {
        if (raidersPause) {
            play(p, false)
            // With the panel hidden, only gameplay is drawn and no targets are added, so nothing
            // on the menu can be hit.
            if (!raidersPauseDecision.panelVisible) return
        }
        val visibleRows = if (roundDisplay) 3 else 4
        // Ceiling division with a floor of one page: 9 options in 4 rows give 3 pages, and an
        // empty list still gives page 1, so the clamp below never gets an empty range.
        menuPageCount = maxOf(1, (options.size + visibleRows - 1) / visibleRows)
        // The option count can shrink between frames, so a stored page past the new last page is
        // pulled back here.
        menuPage = menuPage.coerceIn(0, menuPageCount - 1)
        val hasFooter = includeBack || menuPageCount > 1
        val g = RecoveredRaidersMenu.layout(width, height, roundDisplay, wear, hasFooter)
        RecoveredRaidersMenu.frame(p, g, title)
        options.drop(menuPage * visibleRows).take(visibleRows).forEachIndexed { index, (label, action) ->
            val targetIndex = targets.size
            val absoluteIndex = menuPage * visibleRows + index
            // While paused, the second and third rows are always shown as Retry and Quit.
            val rowLabel = if (!raidersPause) label else when(absoluteIndex){1->"Retry";2->"Quit";else->label}
            // While paused, the cursor comes from the pause decision by absolute option index, not
            // from selected.
            val selectedRow = if (raidersPause) raidersPauseDecision.cursorVisible(absoluteIndex) else selected == targetIndex
            RecoveredRaidersMenu.row(p, g, rowLabel, index, selectedRow)
            // When the pause is locked, only a pointer press on one of the first three options
            // gets through, and only while the decision accepts the pointer. Selection is only
            // moved when not busy.
            targets += HitTarget(g.x + g.scale*5f, g.rowY(index), g.width - g.scale*10f, g.row, label) { if (!raidersPauseLocked || menuPointerActivation && absoluteIndex < 3 && raidersPauseDecision.acceptsPointer) { if (raidersPause && !raidersPauseDecision.busy) selected = targetIndex; action() } }
        }
        val footers = mutableListOf<Pair<String, () -> Unit>>()
        // Adding count minus one before the modulo steps back without going negative: page 0 of 3
        // goes to page 2. Changing pages resets selected to the first target.
        if (menuPageCount > 1) footers += "Previous" to { menuPage = (menuPage + menuPageCount - 1) % menuPageCount; selected = 0; if (raidersPause) raidersPauseDecision.focus(raidersPauseFocus) }
        if (includeBack) footers += "Back" to { back() }
        // The label is built once per frame with a 1-based page number, e.g. "Next 2/3" on the
        // second page.
        if (menuPageCount > 1) footers += "Next ${menuPage + 1}/$menuPageCount" to { menuPage = (menuPage + 1) % menuPageCount; selected = 0; if (raidersPause) raidersPauseDecision.focus(raidersPauseFocus) }
        if (footers.isNotEmpty()) {
            // Footers share the frame width left after a 15-scale margin on each side.
            val width = (g.width - g.scale * 30f) / footers.size
            footers.forEachIndexed { index, (label, action) ->
                val x = g.x + g.scale * 15f + index * width
                RecoveredRaidersMenu.footer(p, g, if (label == "Previous") "PREV" else label.uppercase(), x, width, selected == targets.size)
                targets += HitTarget(x, g.footerY, width, g.footer, label) { if (!raidersPauseLocked) action() }
            }
        }
    }

    private fun mapleMenu(p: Painter, title: String, options: List<Pair<String,()->Unit>>, includeBack: Boolean) {
        // Home and pause use the six-slot grid. Other screens page three or four rows.
        val useHomeGrid = screen == Screen.HOME || screen == Screen.PAUSE
        val visibleRows = if (useHomeGrid) 6 else if (roundDisplay) 3 else 4
        menuPageCount = maxOf(1, (options.size + visibleRows - 1) / visibleRows)
        menuPage = menuPage.coerceIn(0, menuPageCount - 1)
        val hasFooter = includeBack || menuPageCount > 1
        val g = OriginalMapleMenu.layout(width, height, roundDisplay, wear, useHomeGrid, hasFooter)
        OriginalMapleMenu.frame(p, id, g, title, useHomeGrid)
        options.drop(menuPage * visibleRows).take(visibleRows).forEachIndexed { index, (label, action) ->
            val r = OriginalMapleMenu.rowRect(g, index)
            OriginalMapleMenu.button(p, id, label, r[0], r[1], r[2], r[3], selected == targets.size)
            targets += HitTarget(r[0], r[1], r[2], r[3], label, action)
        }

        val footers = mutableListOf<Pair<String, () -> Unit>>()
        if (menuPageCount > 1) footers += "Previous" to { menuPage = (menuPage + menuPageCount - 1) % menuPageCount; selected = 0 }
        if (includeBack) footers += "Back" to { back() }
        if (menuPageCount > 1) footers += "Next ${menuPage + 1}/$menuPageCount" to { menuPage = (menuPage + 1) % menuPageCount; selected = 0 }
        if (footers.isNotEmpty()) {
            val gap = g.scale * 6f
            // Only n minus 1 gaps sit between n footers, so the last footer ends at the row's
            // right edge.
            val width = (g.rowW - gap * (footers.size - 1)) / footers.size
            footers.forEachIndexed { index, (label, action) ->
                val x = g.rowX + index * (width + gap)
                OriginalMapleMenu.button(p, id, if (label == "Previous") "Prev" else label, x, g.footerY, width, g.footerH - g.scale * 4f, selected == targets.size)
                targets += HitTarget(x, g.footerY, width, g.footerH - g.scale * 4f, label, action)
            }
        }
    }

    private fun classicMenu(p: Painter, title: String, options: List<Pair<String,()->Unit>>, includeBack: Boolean) {
        val visibleRows = if (roundDisplay) 3 else 4
        menuPageCount = maxOf(1, (options.size + visibleRows - 1) / visibleRows)
        menuPage = menuPage.coerceIn(0, menuPageCount - 1)
        val hasFooter = includeBack || menuPageCount > 1
        val g = ClassicPortMenu.layout(width, height, roundDisplay, wear, hasFooter)
        // Beatz draws a music backdrop. Other games reuse the running game when coming from play
        // or on pause. Otherwise one backdrop game is created and cached for later frames.
        if (id == GameId.BEATZ) ClassicPortMenu.musicBackdrop(p, width, height, g, settings.rhythmTrack) else ((if (previous == Screen.PLAY || screen == Screen.PAUSE) game else null) ?: menuBackdrop ?: createGame(id, settings.snapshot(), 0).also { menuBackdrop = it }).renderGameplay(p, width, height)
        ClassicPortMenu.frame(p, id, g, title, width)
        options.drop(menuPage * visibleRows).take(visibleRows).forEachIndexed { index, (label, action) ->
            ClassicPortMenu.row(p, id, g, label, index, selected == targets.size)
            targets += HitTarget(g.x, g.rowY(index), g.width, g.row, label, action)
        }
        val footers = mutableListOf<Pair<String,()->Unit>>(); if(menuPageCount>1)footers+="Previous"to{menuPage=(menuPage+menuPageCount-1)%menuPageCount; selected=0}; if(includeBack)footers+="Back"to{back()}; if(menuPageCount>1)footers+="Next ${menuPage+1}/$menuPageCount"to{menuPage=(menuPage+1)%menuPageCount; selected=0}
        if(footers.isNotEmpty()){ val w=g.width/footers.size; footers.forEachIndexed{i,(label,action)->ClassicPortMenu.footer(p,id,g,if(label=="Previous")"PREV" else if(label=="Back")"BACK"else"NEXT ${menuPage+1}/$menuPageCount",g.x+i*w,w,selected==targets.size);targets+=HitTarget(g.x+i*w,g.footerY,w,g.footer,label,action)}}
    }

    private fun beatz2Menu(p: Painter, title: String, options: List<Pair<String,()->Unit>>, includeBack: Boolean) {
        val grid = screen == Screen.HOME || screen == Screen.PAUSE
        val visibleRows = if (grid) if (roundDisplay) 4 else 6 else if (roundDisplay) 3 else 4
        menuPageCount = maxOf(1, (options.size + visibleRows - 1) / visibleRows)
        menuPage = menuPage.coerceIn(0, menuPageCount - 1)
        val hasFooter = includeBack || menuPageCount > 1
        val g = Beatz2Menu.layout(width, height, roundDisplay, wear, grid, screen == Screen.HOME, hasFooter)
        Beatz2Menu.frame(p, g, title, screen == Screen.HOME, width, height)
        options.drop(menuPage * visibleRows).take(visibleRows).forEachIndexed { index, (label, action) ->
            Beatz2Menu.row(p, g, label, index, selected == targets.size)
            val r = g.rect(index)
            targets += HitTarget(r[0], r[1], r[2], r[3], label, action)
        }
        val footers = mutableListOf<Pair<String, () -> Unit>>()
        if (menuPageCount > 1) footers += "Previous" to { menuPage = (menuPage + menuPageCount - 1) % menuPageCount; selected = 0 }
        if (includeBack) footers += "Back" to { back() }
        if (menuPageCount > 1) footers += "Next ${menuPage + 1}/$menuPageCount" to { menuPage = (menuPage + 1) % menuPageCount; selected = 0 }
        if (footers.isNotEmpty()) {
            val layout = PresentationLayout(width, height, roundDisplay)
            val total = minOf(g.w, layout.rowWidth(g.footerY, g.footerH))
            val w = total / footers.size
            footers.forEachIndexed { index, (label, action) ->
                val x = (width - total) / 2f + index * w
                Beatz2Menu.footer(
                    p,
                    g,
                    if (label == "Previous") "PREV" else label.uppercase(),
                    x,
                    w,
                    selected == targets.size,
                )
                targets += HitTarget(x, g.footerY, w, g.footerH, label, action)
            }
        }
    }

    private fun settings(p: Painter) {
        // The when has no else branch, so every GameId needs a title here.
        menu(p, when(id){GameId.PLINKO->"OPTIONS";GameId.FLAPPY->"Settings";GameId.LANDING->"SHIP SYSTEMS";GameId.BEATZ,GameId.BEATZ2->"SOUND CHECK";GameId.OMOK->"BOARD RULES";GameId.RACER->"PIT GARAGE";GameId.TABLETURF->"TABLE SETUP";GameId.HOPPING->"HOP SETUP";GameId.BALL->"ARENA SETUP";GameId.JUMP->"JUMP GEAR";GameId.JUGGLING->"COURT SETUP";GameId.MINING->"DRILL CONSOLE";GameId.CARDS->"MATCH SETUP"}, settings.rows(id).map { (i,label)->label to {
            // The setting is cycled first so the follow-up reads the new value. Row 3 asks for
            // calibration only when tilt ends up on. Rows 13 and 15 push the new value into a
            // running session of the matching type.
            settings.cycle(i); if(i==3&&settings.tilt)calibrateRequested=true; if(i==13)(game as? FlappyGame)?.setReferenceRendering(settings.flappyReferenceRendering); if (i == 15) { (game as? BeatzSession)?.setSourcePresentation(settings.sourcePresentation); (game as? Beatz2Session)?.setSourcePresentation(settings.sourcePresentation) }
            setFeedback(1)
        } }, true)
    }
}
