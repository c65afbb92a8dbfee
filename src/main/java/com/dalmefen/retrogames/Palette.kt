/*
 * Named 32-bit color constants; each hex literal exceeds Int.MAX_VALUE, so toInt() narrows it to a
 * negative Int with the same bits.
 */
package com.dalmefen.retrogames

object Palette {
    const val ink = 0xFFB9FF66.toInt()
    const val muted = 0xFF9DA8C4.toInt()
    const val background = 0xFF101326.toInt()
    const val panel = 0xFF202641.toInt()
    const val purple = 0xFFAC92FF.toInt()
    const val white = 0xFFF6F2E9.toInt()
    const val blue = 0xFF71DBEA.toInt()
    const val pink = 0xFFFF7FA7.toInt()
    const val gold = 0xFFFFCD76.toInt()
}
