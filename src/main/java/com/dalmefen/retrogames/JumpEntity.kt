/*
 * Holds one placed object: kind, horizontal position, row, width, signed speed.
 */
package com.dalmefen.retrogames

data class JumpEntity(val type: Int, val x: Float, val row: Int, val width: Int, val speed: Float = 0f)
