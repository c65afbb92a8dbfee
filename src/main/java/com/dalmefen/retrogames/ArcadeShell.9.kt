package com.dalmefen.retrogames

import kotlin.math.min

class ArcadeShell(
    private var game: Game?,
    private val id: GameId,
    private val wear: Boolean,
    private var screen: Screen,
    private var width: Float,
    private var height: Float,
    private val settings: Settings,
    private var gameLeft: Float,
    private var gameTop: Float,
    private var gameSize: Float,
    private var runStartingStage: Int,
    private var roundDisplay: Boolean,
    private var onlineAction: (() -> Unit)?,
    private var menuPage: Int,
    private var runRecorder: OnlineRunRecorder?,
    private var recorded: Boolean,
) {

    private fun play(p: Painter, filter: Boolean) {
        // The play area is the largest centred square, worked out before the null check so the
        // layout stays current even with no game. For example, 1080x1920 gives size 1080, left 0
        // and top 420.
        gameSize = min(width, height)
        gameLeft = (width - gameSize) / 2f
        gameTop = (height - gameSize) / 2f
        val active = game ?: return
        (active as? RaidersResponsiveGame)?.let {
            it.roundPresentation = roundDisplay
            it.compactPresentation = wear
        }
        val frame = if (filter && settings.raidersCrt) {
            RaidersCrt.frame(id, width, height, roundDisplay, wear)
        } else null
        // The CRT filter draws the gameplay itself when it handles the frame
        if (frame != null && p.raidersCrt(width, height, frame) { active.renderGameplay(it, width, height) }) return
        active.renderGameplay(p, width, height)
    }

    private fun result(p: Painter) {
        val campaign = game as? CampaignGame
        val rank = if (game is LandingGame) " \u00c2\u00b7 ${RecoveredRaidersRank.rank(id, game?.score ?: 0)}" else ""
        val title = "Score ${game?.score ?: 0}$rank"
        val options =
            listOf("Play again" to { start() }, "Local records" to { open(Screen.SCORES) }) +
            listOfNotNull(onlineAction?.let { "Online records" to it }) +
            (if (campaign != null && campaign.checkpoint > 1) listOf("Continue ${campaign.checkpoint}" to {
                runRecorder?.continueCheckpoint()
                campaign.continueFromCheckpoint()
                // The run's starting stage becomes the checkpoint's stage, and recorded is
                // cleared.
                runStartingStage = campaign.stage
                screen = Screen.PLAY
                recorded = false
                resetInput()
            }) else emptyList()) +
            listOf("Main menu" to {
                screen = Screen.HOME
                menuPage = 0
            })
        menu(p, title, options)
    }

    private fun wrap(s: String, limit: Int): List<String> {
        val lines = ArrayList<String>()
        var line = ""
        for (w in s.split(' ')) {
            // The +1 counts the joining space. Words are never split, so a word longer than limit
            // runs past it.
            if (line.length + w.length + 1 > limit) { lines.add(line); line = "" }
            line = if (line.isEmpty()) w else "$line $w"
        }
        // An empty string yields an empty list, because the split gives one empty word that is
        // never added.
        if (line.isNotEmpty()) lines.add(line)
        return lines
    }

    private data class Contact(
        val x: Float, val y: Float, var action: Action?, val steering: Boolean,
        val menu: Boolean, var moved: Boolean = false,
        var lastX: Float = x, var lastY: Float = y,
        val miningHold: Boolean = false,
        var heldFor: Float = 0f,
        val jugglingSide: Int? = null
    )

}
