/*
 * Builds the fixed, ordered list of texture names for the flappy screen, every entry carrying the
 * "flappy-original-" prefix.
 */
package com.dalmefen.retrogames

import java.util.Locale

object OriginalFlappyAssets {
    val textureNames = buildList {
        add("flappy-original-bg_day")
        add("flappy-original-bg_night")
        (0..2).forEach { bird -> (0..2).forEach { frame -> add("flappy-original-bird${bird}_$frame") } }
        add("flappy-original-black")
        (0..2).forEach { add("flappy-original-blink_%02d".format(Locale.ROOT, it)) }
        add("flappy-original-brand_copyright")
        listOf("menu", "ok", "pause", "play", "rate", "resume", "score", "share").forEach {
            add("flappy-original-button_$it")
        }
        (48..57).forEach { add("flappy-original-font_%03d".format(Locale.ROOT, it)) }
        add("flappy-original-land")
        (0..3).forEach { add("flappy-original-medals_$it") }
        add("flappy-original-new")
        (0..10).forEach { add("flappy-original-number_context_%02d".format(Locale.ROOT, it)) }
        (0..9).forEach { add("flappy-original-number_score_%02d".format(Locale.ROOT, it)) }
        add("flappy-original-pipe2_down")
        add("flappy-original-pipe2_up")
        add("flappy-original-pipe_down")
        add("flappy-original-pipe_up")
        add("flappy-original-score_panel")
        add("flappy-original-text_game_over")
        add("flappy-original-text_ready")
        add("flappy-original-title")
        add("flappy-original-tutorial")
        add("flappy-original-white")
    }
}
