/*
 * Lists the app's screens, from home and play to online.
 */
package com.dalmefen.retrogames

enum class Screen { HOME, PLAY, PAUSE, SETTINGS, SCORES, HELP, RESULT, ONLINE }
