/*
 * Describes a winding corridor as a function of depth. Smooth one-dimensional gradient noise gives
 * a center between -330 and 330 and a width between 500 and 650. row snaps the edges of 40-unit
 * rows to a 5-unit grid, and constrain keeps a moving state inside both the ±640 field and that
 * corridor.
 */
package com.dalmefen.retrogames

import com.dalmefen.retrogames.RecoveredRaidersMath.fused
import kotlin.math.floor

object RecoveredMiningRoute {
    data class Sample(
        val center: Float,
        val width: Float,
    )

    data class Row(
        val left: Float,
        val right: Float,
    )

    /**
     * Equals 999 * 960, the depth where chunk 999 begins.
     */
    private const val END = 959_040f

    private fun quintic(t: Float): Float = t * t * t * fused(
        t,
        fused(t, 6f, -15f),
        10f,
    )

    /**
     * Flooring through Double handles negatives: -0.3 gives lattice -1 and fraction 0.7. The mask
     * with 255 wraps the permutation lookup, negatives included, and the low bit of each entry
     * picks the gradient sign. The doubling scales the range: at fraction 0.5 with opposite signs,
     * both terms are 0.5 and the result is 1.
     */
    private fun gradientNoise(t: Float): Float {
        val integer = floor(t.toDouble()).toInt()
        val fraction = t - integer
        val p0 = RecoveredMiningRouteData.permutation[integer and 255] and 1
        val p1 = RecoveredMiningRouteData.permutation[(integer + 1) and 255] and 1
        val x0 = if (p0 == 0) fraction else -fraction
        val x1 = if (p1 == 0) fraction - 1f else -(fraction - 1f)
        val interpolated = fused(x1 - x0, quintic(fraction), x0)
        return interpolated + interpolated
    }

    fun noise(
        depth: Float,
        phaseEnd: Float,
        currentFrequency: Float,
        nextFrequency: Float,
        mirrored: Boolean,
    ): Float {
        // Mirroring samples the noise at negative depth. start and end are negated as well, so t
        // still runs from 0 to 1 across the last unit before phaseEnd.
        val value = if (mirrored) -depth else depth
        val first = gradientNoise(value * currentFrequency)
        if (depth < phaseEnd - 1f) return first
        val second = gradientNoise(value * nextFrequency)
        if (depth > phaseEnd) return second
        val start = if (mirrored) -(phaseEnd - 1f) else phaseEnd - 1f
        val end = if (mirrored) -phaseEnd else phaseEnd
        val t = quintic((value - start) / (end - start))
        // Blends first * (1 - t) + t * second across that unit.
        return fused(first, 1f - t, t * second)
    }

    private fun phaseBlend(value: Float, depth: Float): Float {
        val start = fused(1f, -960f, END)
        if (depth < start || depth > END) return value
        val t = quintic((depth - start) / (END - start))
        return fused(value, 1f - t, t * value)
    }

    fun sample(nativeDepth: Float): Sample {
        val low = phaseBlend(-330f, nativeDepth)
        val high = phaseBlend(330f, nativeDepth)
        val narrow = phaseBlend(500f, nativeDepth)
        val wide = phaseBlend(650f, nativeDepth)
        // Noise is sampled per chunk of 960 units. (n + 1) * 0.5 maps noise in [-1, 1] onto [low,
        // high], so noise 0 gives center 0 and width 575.
        val chunk = nativeDepth / 960f
        val center = noise(chunk, 999f, 1f, 1f, false)
        val width = noise(chunk, 999f, 0.7f, 0.7f, true)
        return Sample(
            center = fused(high - low, (center + 1f) * 0.5f, low),
            width = fused(wide - narrow, (1f + width) * 0.5f, narrow),
        )
    }

    fun row(index: Int): Row {
        val route = sample(index * 40f)
        val half = route.width * 0.5f
        // With center 0 and width 575, left is 352.5 / 5, truncated to 70, giving 350 and then
        // -290. Right is 927.5 / 5, truncated to 185, giving 925 and then 285.
        val left = (((route.center - half + 640f) / 5f).toInt()) * 5
        val right = (((route.center + half + 640f) / 5f).toInt()) * 5
        return Row(left - 640f, right - 640f)
    }

    fun constrain(
        s: RecoveredMiningMotion.State,
        nativeDepth: Float,
        width: Float = 160f,
        scaleA: Float = 1f,
        scaleB: Float = 1f,
    ): RecoveredMiningMotion.State {
        val size = scaleA * scaleB * width
        var x = s.x
        var vx = s.vx
        var target = s.targetVx
        // The screen clamp comes first: a 160-wide body at x 600 reaches 680, so x becomes 560.
        if (fused(size, -0.5f, x) < -640f) x = size * 0.5f - 640f
        if (fused(size, 0.5f, x) > 640f) x = -0.5f * size + 640f

        val route = sample(nativeDepth)
        val margin = 20f
        val left = route.center - route.width * 0.5f + margin
        val right = route.center + route.width * 0.5f - margin
        // Then comes the corridor clamp with a 20-unit margin. Only velocity toward the crossed
        // wall is zeroed, so motion away from it is kept.
        if (x < left) {
            x = left
            if (target < 0f) target = 0f
            if (vx < 0f) vx = 0f
        } else if (x > right) {
            x = right
            if (target > 0f) target = 0f
            if (vx > 0f) vx = 0f
        }
        return s.copy(x = x, vx = vx, targetVx = target)
    }
}
