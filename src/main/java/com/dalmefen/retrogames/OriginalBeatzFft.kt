/*
 * Turns a block of 512 integer samples into a 256-bin magnitude spectrum and 16 band levels.
 * analyze windows and scales the samples, runs an in-place radix-2 decimation-in-frequency FFT
 * over nine stages, reorders the lower half through a permutation table and stores magnitudes.
 * reduce reads those magnitudes, so it must follow analyze. Both results live in fields that later
 * calls overwrite.
 */
package com.dalmefen.retrogames

/**
 * Integer-to-float FFT with band reduction.
 */
class OriginalBeatzFft {
    /**
     * Working buffers that each analyze call overwrites.
     */
    private val real = FloatArray(512)
    private val imaginary = FloatArray(512)
    /** Half spectrum, reused between calls. */
    val magnitudes = FloatArray(256)
    /**
     * Band levels in 0..1 that persist between reduce calls.
     */
    val bands = FloatArray(16)

    fun analyze(samples: IntArray): FloatArray {
        require(samples.size == 512)
        for (i in 0 until 512) {
            // Int-to-float, then the float window, then *(1/32768).
            val sample = samples[i] * OriginalBeatzFftTables.window[i] * 3.0517578e-05f
            real[i] = sample
            imaginary[i] = 0f
        }
        // Stage 1 pairs elements 256 apart in one group. Each stage halves the distance and
        // doubles the groups, down to neighbours in 256 groups at stage 9.
        for (stage in 1..9) {
            val twists = 1 shl (stage - 1)
            val half = 1 shl (9 - stage)
            for (group in 0 until twists) {
                for (j in 0 until half) {
                    val a = group * half * 2 + j
                    val b = a + half
                    val table = twists * j
                    val leftReal = real[a]
                    val rightReal = real[b]
                    val leftImaginary = imaginary[a]
                    val rightImaginary = imaginary[b]
                    real[a] = leftReal + rightReal
                    imaginary[a] = leftImaginary + rightImaginary
                    val difference = leftReal - rightReal
                    val differenceImaginary = leftImaginary - rightImaginary
                    // At stage 9, half is 1, so j is always 0 and the difference is stored without
                    // rotation.
                    if (stage < 9) {
                        val cosine = OriginalBeatzFftTables.cosine[table]
                        val negativeSine = OriginalBeatzFftTables.negativeSine[table]
                        // Rotates the difference: real = d*negativeSine - dI*cosine, and imaginary
                        // = dI*negativeSine + d*cosine.
                        real[b] = fused(difference, negativeSine, -(differenceImaginary * cosine))
                        imaginary[b] = fused(differenceImaginary, negativeSine, difference * cosine)
                    } else {
                        real[b] = difference
                        imaginary[b] = differenceImaginary
                    }
                }
            }
        }
        for (i in 0 until 256) {
            val swap = OriginalBeatzFftTables.permutation[i]
            // Swapping only when swap > i moves each pair once. Only positions 0..255 are visited,
            // which are the ones the magnitude loop reads.
            if (swap > i) {
                val tempReal = real[i]
                val tempImaginary = imaginary[i]
                real[i] = real[swap]
                imaginary[i] = imaginary[swap]
                real[swap] = tempReal
                imaginary[swap] = tempImaginary
            }
        }
        for (i in 0 until 256) {
            // Computes the magnitude as sqrt(re*re + im*im), with re*re fused onto the rounded
            // im*im.
            magnitudes[i] = sourceSqrt(fused(real[i], real[i], imaginary[i] * imaginary[i]))
        }
        return magnitudes
    }

    /** Each band starts accumulating from its previous value. */
    fun reduce(): FloatArray {
        // Bins are consumed in order, so the band sizes must add up to no more than 256.
        var bin = 0
        for (band in 0 until 16) {
            var accumulator = bands[band]
            val size = OriginalBeatzFftTables.bandSizes[band]
            for (i in 0 until size) accumulator += magnitudes[bin++]
            accumulator /= size
            // Gains are 0.1 for bands 0-5, 0.2 for 6-9, 1 for 10-12 and 2.5 for 13-15. For
            // example, a band at 0.5 of size 2 over magnitudes 1 and 1.5 gives (0.5+2.5)/2 = 1.5,
            // times 0.1, so 0.15.
            accumulator *= when {
                band < 6 -> 0.1f
                band < 10 -> 0.2f
                band > 12 -> 2.5f
                else -> 1f
            }
            bands[band] = accumulator.coerceIn(0f, 1f)
        }
        return bands
    }

    companion object {
        /** Multiply-add with the product kept in double precision, rounded once. */
        private fun fused(a: Float, b: Float, c: Float): Float = (a.toDouble() * b + c).toFloat()

        /**
         * Computes sqrt as value times an inverse square root: a double estimate is refined by one
         * Newton step, then the result moves up one ulp if its product with the next float is
         * still below value. Zero or negative input gives 0.
         */
        private fun sourceSqrt(value: Float): Float {
            if (value <= 0f) return 0f
            val estimate = 1.0 / kotlin.math.sqrt(value.toDouble())
            val halfOperand = 0.5f * value
            val product = (halfOperand * estimate).toFloat()
            val correction = (1.5 - product * estimate).toFloat()
            val inverse = (correction * estimate).toFloat()
            var result = value * inverse
            val next = Float.fromBits(result.toBits() + 1)
            if (result * next < value) result = next
            return result
        }
    }
}
