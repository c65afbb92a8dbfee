/*
 * Steps one round of the flapping game a tick at a time: scrolling ground, three recycled pipes, a
 * wing animation, idle bobbing or gravity-driven flight, scoring, and ground or pipe crashes.
 * Callers call flap on input and tick once per frame, then read the public state. restartRound
 * returns the fields it resets to their starting values. Pipe gap heights come from the seeded
 * SourceRandom, so a given seed yields the same pipe layout.
 */
package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.sin
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

internal class OriginalFlappySimulation(
    seed: Int,
    private val random: SourceRandom = SourceRandom(seed)
) {
    var birdY = 246
        private set
    var velocity = 0f
        private set
    private var gravity = 1f
    var angle = 0f
        private set
    private var angularVelocity = 0f
    private var bobAngle = 0
    var idleOffset = 0f
        private set
    var idle = true
        private set
    var groundX = 0
        private set
    var warmup = 1
        private set
    var scroll = 2
        private set
    var score = 0
        private set
    var crashed = false
        private set
    var pipeCrash = false
        private set
    var ticksAfterCrash = 0
        private set
    var animationFrame = 0
        private set
    var animationDone = false
        private set
    val pipes = mutableListOf(
        Pipe(79, 274),
        Pipe(236, 274),
        Pipe(393, 274)
    )

    private var flyTick = 0
    private var flyStep = 0
    private var flyLimit = true
    private val flyFrames = intArrayOf(0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1)

    fun restartRound() {
        birdY = 246
        velocity = 0f
        gravity = 1f
        angle = 0f
        idle = true
        bobAngle = 0
        groundX = 0
        warmup = 1
        scroll = 2
        score = 0
        crashed = false
        pipeCrash = false
        ticksAfterCrash = 0
        flyTick = 0
        flyStep = 0
        animationFrame = 0
        animationDone = false
        flyLimit = true
        pipes.forEachIndexed { i, pipe ->
            pipe.x = 79 + 157 * i
            pipe.bottom = 274
        }
    }

    internal fun titlePose() {
        birdY = 218
    }

    fun flap(): Boolean {
        if (crashed) return false
        idle = false
        // Above the top edge a flap only ends idle mode; no upward impulse is given.
        if (birdY < 0) return false
        flyTick = 0
        flyStep = 0
        animationFrame = 0
        animationDone = false
        flyLimit = false
        velocity = -5f
        gravity = 0.3f
        angularVelocity = -10f
        return true
    }

    fun tick() {
        val deadAtStart = crashed

        // The ground wraps every 24 pixels, so at scroll 2 it loops every 12 ticks.
        groundX -= scroll
        if (groundX <= -24) groundX = 0

        if (!idle) {
            pipes.forEach { it.x -= scroll }
            // Pipes move 2 per tick and may sit on odd or even x, so testing both 80 and 79 scores
            // once as a pipe reaches the bird's column.
            if (scroll > 0 && warmup <= 0 && (pipes[0].x == 80 || pipes[0].x == 79)) score++
            if (pipes[0].x < -52) {
                // When the leading pipe leaves the screen, the others shift down one slot. A new
                // pipe is placed 157 past the middle one, with a gap bottom from 180 to 359.
                pipes[0].x = pipes[1].x
                pipes[0].bottom = pipes[1].bottom
                pipes[1].x = pipes[2].x
                pipes[1].bottom = pipes[2].bottom
                pipes[2].x = pipes[1].x + 157
                pipes[2].bottom = random.between(180, 360)
                // On the first recycle warmup reaches 0 and the two leading pipes are parked at
                // -52. They are then recycled on the following ticks before scoring and collisions
                // begin.
                if (warmup > 0) {
                    warmup--
                    if (warmup == 0) {
                        pipes[0].x = -52
                        pipes[1].x = -52
                    }
                }
            }
        }

        if (!animationDone) {
            // Idle wings advance every 7 ticks (7 × 15 ≥ 100) and loop forever. After a flap they
            // advance every 3 ticks (3 × 15 ≥ 33) and stop on frame 0 after one 12-step pass.
            flyTick += 15
            if (flyTick >= if (flyLimit) 100 else 33) {
                flyTick = 0
                flyStep++
                if (flyStep >= flyFrames.size) {
                    if (!flyLimit) animationDone = true
                    flyStep = 0
                }
                animationFrame = flyFrames[flyStep]
            }
        }

        if (idle) {
            // Eight degrees per tick gives a 45-tick bob of ±4 pixels.
            bobAngle = (bobAngle + 8) % 360
            idleOffset = sin(bobAngle * 3.1415925f / 180f) * 4f
        } else {
            idleOffset = 0f
            // Fall speed is capped at 8. Reaching the ground at 380 stops the bird and zeroes
            // gravity.
            velocity = (velocity + gravity).coerceAtMost(8f)
            birdY = (birdY + velocity).toInt()
            if (birdY > 380) {
                birdY = 380
                gravity = 0f
                velocity = 0f
            }
            // After a flap, angularVelocity -10 tilts the nose up, then +0.4 per tick turns it
            // down, capped at 90.
            angle = (angle + angularVelocity).coerceIn(-20f, 90f)
            angularVelocity += 0.4f
        }

        // A crash sets scroll to 0, so this fires only once.
        if (birdY >= 380 && scroll > 0) crash(false)

        if (!crashed && warmup <= 0 && scroll > 0) {
            // Only the first two pipes are tested, and the bird is a 20×20 box at x 80. The top
            // pipe spans bottom-416 to bottom-96 and the bottom pipe starts at bottom, leaving a
            // 96-pixel gap; edges that merely touch count as a hit.
            val touchingPair = pipes.take(2).any { pipe ->
                intersects(80, birdY, 20, 20, pipe.x, pipe.bottom - 416, 52, 320) ||
                    intersects(80, birdY, 20, 20, pipe.x, pipe.bottom, 52, 320)
            }
            if (touchingPair) crash(true)
        }

        // Uses the crashed flag from before this tick, so the counter stays at 0 on the crash tick
        // itself.
        if (deadAtStart) ticksAfterCrash++
    }

    private fun crash(pipe: Boolean) {
        crashed = true
        pipeCrash = pipe
        scroll = 0
        ticksAfterCrash = 0
    }

    internal data class Pipe(var x: Int, var bottom: Int)

    // Multiply-with-carry generator seeded from the round seed.
    internal class SourceRandom(seed: Int) {
        private var y = seed % 32_000
        private var z = seed % 65_535

        fun next(): Int {
            z = 36_969 * (z and 65_535) + (z shr 16)
            y = 18_000 * (y and 65_535) + (y shr 16)
            return abs((z shl 16) + y)
        }

        /**
         * between(180, 360) gives 180 + next % 180, i.e. 180 to 359 when next is non-negative.
         */
        fun between(min: Int, max: Int): Int = min + next() % (max - min)
    }

    companion object {
        fun intersects(
            x: Int,
            y: Int,
            width: Int,
            height: Int,
            otherX: Int,
            otherY: Int,
            otherWidth: Int,
            otherHeight: Int
        ): Boolean = x + width >= otherX && x <= otherX + otherWidth &&
            y + height >= otherY && y <= otherY + otherHeight
    }

}
