/*
 * Session contract: per-seat views and commands, clock-driven advance, winner and deadline.
 */
package com.dalmefen.retrogames

import kotlinx.serialization.json.JsonObject

internal interface OnlineSession {
    val winner: Int
    val deadline: Long
    fun view(seat: Int, now: Long): JsonObject
    fun command(seat: Int, body: JsonObject, now: Long)
    fun advance(now: Long): Boolean
}
