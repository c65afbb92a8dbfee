package com.dalmefen.retrogames

import kotlin.math.max
import kotlin.math.min

class ArcadeShell {
    val id: GameId = GameId.LOAD_PLUS
    val wear: Boolean = false
    private val settings = Settings()
    private val onlineView = OnlineView()
    private var screen = Screen.HOME
    private var game: Game? = null
    private val targets = mutableListOf<HitTarget>()
    private var selected = 0
    private var width = 400f
    private var height = 700f
    private var menuPage = 0
    private var initialsEditor: ArcadeInitials? = null
    private var onlineAction: (() -> Unit)? = null
    private var toastTime = 0f
    private var toast = ""

    private fun menuText(p: Painter, value: String, x: Float, y: Float, size: Float, color: Int = 0, centered: Boolean = false) {
        if (id == GameId.BEATZ2) {
            // Colour bits 16-23, 8-15 and 0-7 become red, green and blue in 0..1; alpha is
            // dropped. For example 0x54 gives about 0.33.
            OriginalBeatz2Font.draw(p, value, if (centered) x else x + OriginalBeatz2Font.measure(value, size)/2f, y, size, Float.MAX_VALUE, ((color ushr 16)and 255)/255f, ((color ushr 8)and 255)/255f, (color and 255)/255f)
            return
        }
        if (ClassicPortMenu.applies(id)) {
            // Width is estimated as one size per character, and y is raised by half a size.
            ClassicPortMenu.text(p, id, value, if (centered) x else x + value.length*size/2f, y - size/2f, size, Float.MAX_VALUE)
            return
        }
        if (RecoveredRaidersMenu.applies(id)) {
            val text = value.uppercase(); OriginalRaidersFont.draw(p, text, if (centered) x - OriginalRaidersFont.measure(text, size)/2f else x, y, size, color = color); return
        }
        if (id == GameId.PLINKO) { PlinkoArt.text(p, value.uppercase(), x, y, size, color, centered); return }
        // The classic font sheet holds 16 glyphs of 10x10 per row, starting at the space character.
        if (id in listOf(GameId.JUMP, GameId.RACER, GameId.BALL, GameId.BEATZ, GameId.FLAPPY)) { val t=value.uppercase(); val s=size*.68f; var cx=if(centered) x-t.length*s/2f else x; t.forEach { val c=(it.code-32).coerceIn(0,63); p.imageRegion("classic-font",cx,y-size,s,size,(c%16)*10f,(c/16)*10f,10f,10f); cx+=s }; return }
        p.text(value, x, y, size, color, centered)
    }

    private fun button(p: Painter, label: String, x: Float, y: Float, w: Float, h: Float, primary: Boolean = false, action: () -> Unit) {
        // Compared before this button is appended to targets, so the selection index matches the
        // order buttons are drawn in this frame.
        val selectedNow = selected == targets.size; val art = NativeMenuArt.colors(id)
        val ink = if (id==GameId.FLAPPY) 0xFF543847.toInt() else art.ink; val edge = if (selectedNow || primary) art.accent else art.edge
        val r = if (maple) 5f else if (id in listOf(GameId.BEATZ,GameId.BEATZ2)) h/2f else 2f
        p.rect(x, y, w, h, edge, r)
        // The inner panel is inset 3px on each side, so its radius shrinks by 3, floored at 0.
        p.rect(x+3, y+3, w-6, h-6, if (id==GameId.FLAPPY) 0xFFB85C2B.toInt() else art.panel, max(0f,r-3)); if (selectedNow) p.rect(x+7, y+h/2-3, 6f, 6f, edge)
        // Assumes each glyph is about 0.69 of size wide, with 12px padding. coerceAtLeast(1) keeps
        // an empty label from dividing by zero. For w=200 and 10 characters, 188/6.9 is about 27,
        // so the size is capped at 16.
        val size = min(if (wear) 17f else 16f, (w-12)/(label.length.coerceAtLeast(1)*.69f))
        menuText(p, label, x+w/2, y+h/2+size*.35f, size, ink, false); targets += HitTarget(x,y,w,h,label,action)
    }

    fun render(p: Painter, w: Float = 400f, h: Float = 700f) {
        // Hit targets are rebuilt on every frame, so taps only match what was last drawn.
        width = w; height = h; targets.clear()
        p.rect(0f,0f,w,h,if (id==GameId.PLINKO) 0xFFD8E0AD.toInt() else if (maple) 0xFFEFD3A1.toInt() else if (id==GameId.FLAPPY) 0xFF70C5CE.toInt() else 0xFF001230.toInt())
        if (initialsEditor != null || (screen != Screen.PLAY && screen != Screen.ONLINE)) { if(id != GameId.FLAPPY) NativeMenuArt.background(p,id,w,h) }
        if (id == GameId.FLAPPY && initialsEditor != null) p.image("flappy-original-bg_day",0f,0f,w,h)
        // The initials editor replaces every screen, and returning here also skips the toast.
        initialsEditor?.let { renderInitials(p); return }
        when (screen) {
            Screen.HOME -> home(p)
            Screen.PLAY -> play(p)
            // Plinko gets no Restart, and Tableturf drops its options once the game is over.
            // Game-specific entries switch back to PLAY after acting.
            Screen.PAUSE -> if (id == GameId.FLAPPY) flappyPause(p) else if (RecoveredRaidersMenu.applies(id)) { val labels=listOf("Resume" to { originalRaidersPauseChoice(0) }, "Restart" to { originalRaidersPauseChoice(1) }, "Main menu" to { originalRaidersPauseChoice(2) }, "Settings" to { open(Screen.SETTINGS) }, "How to play" to { open(Screen.HELP) })+listOfNotNull(onlineAction?.let{"Online" to it}); menu(p, "PAUSE", labels) } else menu(p, "Paused", listOf("Resume" to { pauseAction { resumePlay() } }, "Settings" to { open(Screen.SETTINGS) }, "How to play" to { open(Screen.HELP) }) + (if (id==GameId.PLINKO) emptyList() else listOf("Restart" to { pauseAction { start() } })) + listOf("Main menu" to { pauseAction(false) { (game as? PlinkoGame)?.onBackground(); screen = Screen.HOME; menuPage=0 } }) + (onlineAction?.let { listOf("Online" to it) } ?: emptyList()) + when (id) { GameId.BEATZ -> listOf("Song and mode" to { (game as? BeatzSession)?.showSelection(); screen=Screen.PLAY }, "Finish song" to { (game as? BeatzSession)?.finishSong(); screen=Screen.PLAY }) ; GameId.BEATZ2 -> listOf("Song and mode" to { (game as? Beatz2Session)?.showSelection(); screen=Screen.PLAY }, "Finish song" to { (game as? Beatz2Session)?.finishSong(); screen=Screen.PLAY }) ; GameId.OMOK -> listOf("Game options" to { (game as? OmokGame)?.openActions(); screen=Screen.PLAY }, "Toggle board zoom" to { game?.press(Action.B); screen=Screen.PLAY }) ; GameId.CARDS -> listOf("Game options" to { (game as? CardsGame)?.openActions(); screen=Screen.PLAY }) ; GameId.TABLETURF -> if (game?.over==true) emptyList() else listOf("Game options" to { (game as? TableturfGame)?.openActions(); screen=Screen.PLAY }, "Rotate card" to { game?.press(Action.B); screen=Screen.PLAY }, "Next card" to { game?.press(Action.X); screen=Screen.PLAY }, "Pass turn" to { game?.press(Action.Y); screen=Screen.PLAY }, "Special attack" to { game?.press(Action.R); screen=Screen.PLAY }) ; else -> emptyList() })
            Screen.RESULT -> result(p)
            Screen.SETTINGS -> settings(p)
            Screen.HELP -> help(p)
            Screen.SCORES -> scores(p)
            Screen.ONLINE -> onlineView.render(p,w,h)
        }
        // Toasts are never drawn over live play.
        if (toastTime > 0f && screen != Screen.PLAY) { p.rect(w*.18f,h*.47f,w*.64f,40f,menuPanel); menuText(p, toast, w/2, h*.47f+25f, 10f) }
    }

    private fun home(p: Painter) {
        // Plinko shows Continue instead of Play and has no local records.
        menu(p, id.title, listOf((if (id==GameId.PLINKO) "Continue" else "Play") to { start() }) + (if(id==GameId.PLINKO)emptyList() else listOf("Local records" to { open(Screen.SCORES) })) + (onlineAction?.let{listOf("Online" to it)}.orEmpty()) + listOf("Settings" to { open(Screen.SETTINGS) }, "How to play" to { open(Screen.HELP) }), false)
    }
    /**
     * The game frame is drawn first so the pause menu sits over it.
     */
    private fun flappyPause(p: Painter) { play(p); flappyMenu(p,"PAUSED", listOf("Resume" to { resumePlay() }, "Records" to { open(Screen.SCORES) }, "Restart" to { start() }, "Settings" to { open(Screen.SETTINGS) }, "How to play" to { open(Screen.HELP) }, "Main menu" to { screen=Screen.HOME;menuPage=0 }), false, overGame=true) }

}
