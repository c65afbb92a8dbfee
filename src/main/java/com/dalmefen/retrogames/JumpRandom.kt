/*
 * Produces an xorshift sequence from four 32-bit words of state, and the seed changes only x.
 */
package com.dalmefen.retrogames

class JumpRandom private constructor(
    private var x: UInt,
    private var y: UInt,
    private var z: UInt,
    private var w: UInt
) {
    constructor(seed: Int) : this(123456789u xor seed.toUInt(), 362436069u, 521288629u, 88675123u)

    internal fun state() = listOf(x, y, z, w)
    fun next(): UInt {
        val temporary = x xor (x shl 11)
        x = y; y = z; z = w
        w = w xor (w shr 19) xor ((temporary shr 8) xor temporary)
        return w
    }
    /**
     * Scales to [0, range) using the high 32 bits of word times range, so 2^31 with range 10 gives
     * 5.
     */
    fun bounded(range: Int) = ((next().toULong() * range.toULong()) shr 32).toInt()
    // Puts the random bits into the mantissa of a float in [1, 2).
    fun fraction() = Float.fromBits(((next() shr 9) or 0x3F800000u).toInt()) - 1f
}
