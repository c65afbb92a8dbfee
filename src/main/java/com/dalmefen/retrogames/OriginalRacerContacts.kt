/*
 * Resolves pairwise contacts among racer bodies in one pass: body 0, while its item is 0, absorbs
 * any body it touches and draws near ones in, and other overlapping pairs are pushed apart and
 * exchange normal velocity. Eaten bodies are skipped for the rest of the pass.
 */
package com.dalmefen.retrogames

import kotlin.math.sqrt

internal object OriginalRacerContacts {
    private fun RacerVector.squaredLength() = (x.toDouble() * x + y * y).toFloat()

    // Inverse square root refined by one Newton step, rounded through float.
    private fun Float.inverseLength(): Float {
        if (this <= 0f) return 0f
        val first = 1.0 / sqrt(toDouble())
        val square = (first * first).toFloat()
        val half = (0.5 * first).toFloat()
        val correction = (3.0 - square.toDouble() * this).toFloat()
        return correction * half
    }

    private fun RacerVector.sourceLength(): Float = with(squaredLength()) { this * inverseLength() }

    /** bodies[0] is treated specially: it eats the others while its item is 0. */
    fun resolve(bodies: List<RacerContactBody>): Int {
        var eatenCount = 0
        for (first in bodies.indices) for (second in first + 1 until bodies.size) {
            val a = bodies[first]
            val b = bodies[second]
            if (a.state == RacerBodyState.EATEN || b.state == RacerBodyState.EATEN) continue
            val delta = b.position - a.position
            val distance = delta.sourceLength()
            val eat = first == 0 && a.item == 0
            // Eating uses the full sum of diameters; ordinary contacts trigger only below 80% of
            // it.
            val collision = (OriginalRacerRules.diameter(a.eaten) + OriginalRacerRules.diameter(b.eaten)) * if (eat) 1f else 0.8f
            if (distance >= collision) {
                // delta points from a to b, so this pulls b toward a.
                if (eat && distance < collision * 2f) b.velocity += delta * -0.02f
                continue
            }
            if (eat) {
                // a grows at once, so later pairs in this pass pass the new count to diameter.
                a.eaten++
                a.eatEffectTicks = 10
                b.state = RacerBodyState.EATEN
                eatenCount++
                continue
            }
            val normal = if (distance > 0f) delta * delta.squaredLength().inverseLength() else RacerVector(1f, 0f)
            // Body 0 takes one third of each push and others half; only half the overlap is
            // removed per call, so overlap 6 moves body 0 by 1 and the other by 2.
            val mass = if (first == 0) 2f / 3f else 0.5f
            val push = normal * ((collision - distance) * 0.5f)
            a.position -= push * (1f - mass)
            b.position += push * mass
            var aImpulse = normal * a.velocity.dot(normal) * (1f - mass)
            var bImpulse = normal * b.velocity.dot(normal) * mass
            // Slow approaches get a minimum 5-unit separating bump split by the same shares.
            if ((aImpulse - bImpulse).sourceLength() < 5f) {
                val bump = normal * 5f
                aImpulse += bump * (1f - mass)
                bImpulse -= bump * mass
            }
            a.velocity += bImpulse * 0.9f - aImpulse
            b.velocity += aImpulse * 0.9f - bImpulse
        }
        return eatenCount
    }
}
