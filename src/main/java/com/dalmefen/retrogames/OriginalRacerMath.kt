/*
 * Provides float trigonometry and vector-length helpers whose rounding is pinned by doing each
 * multiply-add in double and rounding once to float. The sine and cosine polynomials and the
 * rotation are built on fused, squared and inverseLength. Callers such as the motion code use
 * rotatedFacing to turn a unit facing vector and keep it unit length.
 */
package com.dalmefen.retrogames

import kotlin.math.abs
import kotlin.math.sqrt

/** Float math helpers whose rounding is fixed by doing each multiply-add in double precision. */
internal object OriginalRacerMath {
    /**
     * The product and the sum are both formed in double, so the float result is rounded once and
     * does not depend on rounding the product to float first.
     */
    fun fused(left: Float, right: Float, addend: Float): Float =
        (left.toDouble() * right + addend).toFloat()

    fun squared(x: Float, y: Float): Float = fused(x, x, y * y)

    /**
     * Takes a double reciprocal square root, then applies one refinement y*(3 - s*y*y)/2 with
     * float-rounded terms; for example s = 4 gives estimate 0.5, e = 0.25, half = 0.25 and (3 - 1)
     * * 0.25 = 0.5. Zero or negative input returns 0, which callers test for to detect a
     * degenerate vector.
     */
    fun inverseLength(squaredLength: Float): Float {
        if (squaredLength <= 0f) return 0f
        val estimate = 1.0 / sqrt(squaredLength.toDouble())
        val e = (estimate * estimate).toFloat()
        val half = (0.5 * estimate).toFloat()
        return ((3f.toDouble() - e.toDouble() * squaredLength).toFloat()) * half
    }

    /**
     * Computes s / sqrt(s) as s times its inverse root; for example (3, 4) gives s = 25 and 25 *
     * 0.2 = 5. A zero vector yields 0.
     */
    fun length(x: Float, y: Float): Float {
        val squaredLength = squared(x, y)
        return inverseLength(squaredLength) * squaredLength
    }

    /**
     * Tiny angles return 1, angles below the first threshold use a single even polynomial in z,
     * and larger angles are reduced first.
     */
    fun cosine(angle: Float): Float {
        val absolute = abs(angle)
        if (absolute <= 0.00024414062f) return 1f
        if (absolute < 1.5707964f) {
            val z = absolute * absolute
            var value = fused(2.3153932e-5f, z, -0.0013853704f)
            value = fused(value, z, 0.041663583f)
            value = fused(value, z, -0.49999905f)
            return fused(z, value, 0.99999994f)
        }
        var scaled = absolute * 0.63661975f
        if (scaled > 1073741824f) return 1f
        // Rounding by adding 0.5 before truncating leaves a remainder near zero; odd quadrants use
        // the odd polynomial, and bit 2 flips the sign. For example, an angle of pi scales to
        // about 2, so quadrant is 2, the even branch gives about 1, and the result is about -1.
        val quadrant = (scaled + 0.5f).toInt()
        scaled -= quadrant
        val z = scaled * scaled
        val value = if (quadrant and 1 != 0) {
            var poly = fused(0.004601656f, z, -0.07968003f)
            poly = fused(poly, z, 0.64596343f)
            fused(z, poly, -Math.PI.toFloat() / 2f) * scaled
        } else {
            var poly = fused(-0.020398581f, z, 0.25359493f)
            poly = fused(poly, z, -1.2336967f)
            fused(z, poly, 0.99999994f)
        }
        return if (quadrant and 2 != 0) -value else value
    }

    /**
     * Tiny angles return the angle itself, and small angles use an odd polynomial times the angle.
     * Larger angles round the scaled value away from zero on either sign; for example, pi/2 scales
     * to about 1, quadrant 1 selects the even polynomial, and the result is about 1.
     */
    fun sine(angle: Float): Float {
        if (abs(angle) <= 0.00024414062f) return angle
        if (abs(angle) < 0.7853982f) {
            val z = angle * angle
            var value = fused(-0.00019501815f, z, 0.008332016f)
            value = fused(value, z, -0.16666651f)
            return fused(z, value, 1f) * angle
        }
        var scaled = 0.63661975f * angle
        if (scaled > 1073741824f) return 0f
        val quadrant = (scaled + if (scaled < 0f) -0.5f else 0.5f).toInt()
        scaled -= quadrant
        val z = scaled * scaled
        val value = if (quadrant and 1 != 0) {
            var poly = fused(-0.020398581f, z, 0.25359493f)
            poly = fused(poly, z, -1.2336967f)
            fused(z, poly, 0.99999994f)
        } else {
            var poly = fused(-0.004601656f, z, 0.07968003f)
            poly = fused(poly, z, -0.64596343f)
            fused(z, poly, Math.PI.toFloat() / 2f) * scaled
        }
        return if (quadrant and 2 != 0) -value else value
    }

    /**
     * The rotated vector is rescaled to unit length; if its length is zero, it is returned
     * unscaled rather than divided by zero.
     */
    fun rotatedFacing(x: Float, y: Float, angle: Float): RacerVector {
        val cosine = cosine(angle)
        val sine = sine(angle)
        val rotatedX = fused(x, cosine, -(y * sine))
        val rotatedY = fused(rotatedX, sine, y * cosine)
        val inverse = inverseLength(squared(rotatedX, rotatedY))
        return if (inverse > 0f) RacerVector(rotatedX * inverse, rotatedY * inverse)
        else RacerVector(rotatedX, rotatedY)
    }
}
