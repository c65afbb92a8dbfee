/*
 * Simulates a player body beside a ball. step runs once per tick: ground friction or
 * rise-dependent gravity, a delayed jump, stick or ball-timed steering, then movement clamped
 * between walls. receive and attack set the ball's velocity and state, which step reads to gate
 * stick input and jumping.
 */
package com.dalmefen.retrogames

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class OriginalBallPlayer {
    var x: Float = -320.0f
    var y: Float = 0.0f
    var vx: Float = 0.0f
    var vy: Float = 0.0f
    var receiveAngle: Float = 0.0f
        private set
    var state: Int = 0
    var gravity: Float = 0.0f
    var jumpTicks: Int = 0
    var grounded: Boolean = false
    var jumped: Boolean = false

    fun receive(ball: OriginalBallBody): Boolean {
        val dx = ball.x - x
        val dy = ball.y - y
        val lenSq = OriginalBallReceive.squared(dx, dy)
        val invLen = OriginalBallReceive.inverseLength(lenSq)
        val distance = lenSq * invLen
        // Contact needs distance under ball radius plus 24; a ball in state 3 is never received.
        if (ball.state == 3 || distance >= ball.radius + 24.0f) return false
        // 2.2 times the unit x direction: dx=30, dy=40 gives 1.32.
        ball.vx = 0.55f * (dx * invLen) * 4.0f
        ball.vy = 8.5f
        ball.received = true
        receiveAngle = (atan2(ball.vy.toDouble(), ball.vx.toDouble())).toFloat() - (PI.toFloat() / 2f)
        state = 1
        return true
    }

    fun attack(ball: OriginalBallBody, axisX: Float, axisY: Float) {
        val inputLength = kotlin.math.hypot(axisX, axisY)
        val normalized = if (inputLength > 0f) axisX / inputLength else 0f
        // Stick beyond 45 degrees left or right picks -50 or -10 degrees, else -30.
        val degrees = when {
            normalized < -kotlin.math.sqrt(0.5f) -> -50f
            normalized > kotlin.math.sqrt(0.5f) -> -10f
            else -> -30f
        }
        val angle = 0.017453292f * degrees
        ball.vx = cos(angle) * 15f
        ball.vy = sin(angle) * 15f
        ball.frozen = false
        vx = -ball.vx * 0.2f
        vy = -ball.vy * 0.2f
        state = 4
    }

    fun step(axis: Float, jumpHeld: Boolean, ball: OriginalBallBody?) {
        jumped = false
        // Body extends 24 below centre, so touching ground at -200 snaps y to -176.
        grounded = y - 24f <= -200f
        if (grounded) {
            y = -176f
            vx = (vx * 0.9f).coerceIn(-7f, 7f)
            vy = 0f
        } else {
            vx = vx.coerceIn(-4f, 4f)
            gravity = 0.4f
            // Lighter gravity while rising: vy=6 gives 0.225, capped at 0.4.
            if (vy > 0f) gravity = (vy / 12f * 0.35f.toDouble() + 0.05f.toDouble()).toFloat().coerceIn(0.05f, 0.4f)
            vy -= gravity
        }

        // A press starts a count; on the fourth grounded step the jump fires, leaving the ground
        // and resetting the count.
        if (state == 2 && grounded) {
            if (jumpTicks == 0) {
                if (jumpHeld) jumpTicks = 1
            } else if (jumpTicks == 3) {
                vy = 12f
                jumped = true
            } else {
                jumpTicks += 1
            }
        } else {
            jumpTicks = 0
        }

        if (grounded) {
            if (state == 0 || state == 2 || state == 4) vx = (axis * 0.5 + vx).toFloat()
        } else if (ball != null) {
            // Nudge the horizontal speed depending on when the ball would be reached
            val closing = vx - ball.vx
            val deltaX = ball.x - x
            if (abs(closing) > 0.0001f) {
                val time = deltaX / closing
                // If the ball is met within 20 steps, ease off by 0.1; otherwise push 0.1 toward
                // it.
                vx += if (time < 0f || time >= 20f) if (deltaX <= 0f) -0.1f else 0.1f else if (deltaX <= 0f) 0.1f else -0.1f
            }
        }

        x += vx
        y += vy
        if (x - 24f < -640f) {
            x = -640f + 24f
            vx = 0f
        }
        if (x + 24f > -3f) {
            x = -3f - 24f
            vx = 0f
        }
    }
}
