/*
 * Stand-in for a phone's or watch's media extractor (device stand-in, not project code): a
 * Robolectric shadow of MediaExtractor that reads an asset opened with openFd, decodes its FLAC
 * or WAV content in the JVM, and hands it out as one raw 16-bit PCM track, the way StaticMusic
 * reads music on a device.
 */
package com.dalmefen.retrogames.device

import android.media.AudioFormat
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.FileDescriptor
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(MediaExtractor::class)
class DeviceMediaExtractor {
    private var pcm = ByteArray(0)
    private var format: MediaFormat? = null
    private var position = 0
    private var rate = 1
    private var frameBytes = 4

    @Implementation
    fun setDataSource(fd: FileDescriptor, offset: Long, length: Long) {
        val bytes = ByteBuffer.allocate(length.toInt())
        FileInputStream(fd).channel.let { channel ->
            while (bytes.hasRemaining() && channel.read(bytes, offset + bytes.position()) > 0) Unit
        }
        val decoded = PcmDecoder.decode(bytes.array())
        pcm = decoded.pcm
        rate = decoded.rate
        frameBytes = decoded.channels * 2
        format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, decoded.rate, decoded.channels).apply {
            setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
        }
    }

    @Implementation
    fun getTrackCount(): Int = if (format == null) 0 else 1

    @Implementation
    fun getTrackFormat(index: Int): MediaFormat = format ?: throw IllegalArgumentException("No track $index")

    @Implementation
    fun selectTrack(index: Int) = Unit

    @Implementation
    fun readSampleData(buffer: ByteBuffer, offset: Int): Int {
        if (position >= pcm.size) return -1
        val size = minOf(CHUNK, pcm.size - position, buffer.capacity() - offset)
        buffer.position(offset)
        buffer.put(pcm, position, size)
        return size
    }

    @Implementation
    fun advance(): Boolean {
        position += CHUNK
        return position < pcm.size
    }

    @Implementation
    fun getSampleTime(): Long = position.toLong() / frameBytes * 1_000_000L / rate

    @Implementation
    fun release() = Unit

    private companion object {
        const val CHUNK = 16_384
    }
}

/** Decodes FLAC (any bit depth, stored as 16-bit) or PCM16 WAV into interleaved 16-bit PCM. */
object PcmDecoder {
    class Decoded(val pcm: ByteArray, val rate: Int, val channels: Int)

    fun decode(file: ByteArray): Decoded = when {
        file.size >= 4 && String(file, 0, 4, Charsets.ISO_8859_1) == "fLaC" -> flac(file)
        file.size >= 12 && String(file, 0, 4, Charsets.ISO_8859_1) == "RIFF" -> wav(file)
        else -> error("Not FLAC or WAV content")
    }

    private fun wav(file: ByteArray): Decoded {
        val b = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN)
        var p = 12
        var rate = 0
        var channels = 0
        while (p + 8 <= file.size) {
            val id = String(file, p, 4, Charsets.ISO_8859_1)
            val size = b.getInt(p + 4)
            if (id == "fmt ") {
                check(b.getShort(p + 8).toInt() == 1 && b.getShort(p + 22).toInt() == 16) { "Expected PCM16 WAV" }
                channels = b.getShort(p + 10).toInt()
                rate = b.getInt(p + 12)
            }
            if (id == "data") return Decoded(file.copyOfRange(p + 8, p + 8 + size), rate, channels)
            p += 8 + size + (size and 1)
        }
        error("WAV without data")
    }

    private class Bits(val data: ByteArray, var bit: Long) {
        fun read(n: Int): Long {
            var value = 0L
            repeat(n) {
                val byte = data[(bit ushr 3).toInt()].toInt()
                value = (value shl 1) or ((byte ushr (7 - (bit and 7).toInt())) and 1).toLong()
                bit++
            }
            return value
        }

        fun signed(n: Int): Long = if (n == 0) 0 else read(n).let { if (it and (1L shl (n - 1)) != 0L) it - (1L shl n) else it }

        fun unary(): Int {
            var zeros = 0
            while (read(1) == 0L) zeros++
            return zeros
        }

        fun align() {
            bit = (bit + 7) and 7L.inv()
        }
    }

    private fun flac(file: ByteArray): Decoded {
        val bits = Bits(file, 32)
        var rate = 0
        var channels = 0
        var depth = 0
        var total = 0L
        do {
            val last = bits.read(1) == 1L
            val type = bits.read(7).toInt()
            val length = bits.read(24)
            val start = bits.bit
            if (type == 0) {
                bits.read(16 + 16 + 24 + 24)
                rate = bits.read(20).toInt()
                channels = bits.read(3).toInt() + 1
                depth = bits.read(5).toInt() + 1
                total = bits.read(36)
            }
            bits.bit = start + length * 8
        } while (!last)
        val out = ByteBuffer.allocate((total * channels * 2).toInt()).order(ByteOrder.LITTLE_ENDIAN)
        while (out.hasRemaining() && bits.bit / 8 < file.size) {
            check(bits.read(14) == 0x3FFEL) { "Lost FLAC frame sync" }
            bits.read(2)
            val sizeCode = bits.read(4).toInt()
            val rateCode = bits.read(4).toInt()
            val assignment = bits.read(4).toInt()
            val depthCode = bits.read(3).toInt()
            bits.read(1)
            // The frame or sample number is UTF-8 coded: the leading ones give the extra bytes.
            var lead = bits.read(8).toInt()
            while (lead and 0x80 != 0) {
                lead = (lead shl 1) and 0xFF
                if (lead and 0x80 != 0) bits.read(8)
            }
            val blockSize = when (sizeCode) {
                1 -> 192
                in 2..5 -> 576 shl (sizeCode - 2)
                6 -> bits.read(8).toInt() + 1
                7 -> bits.read(16).toInt() + 1
                else -> 256 shl (sizeCode - 8)
            }
            when (rateCode) {
                12 -> bits.read(8)
                13, 14 -> bits.read(16)
            }
            bits.read(8)
            val sampleDepth = when (depthCode) {
                1 -> 8; 2 -> 12; 4 -> 16; 5 -> 20; 6 -> 24; 7 -> 32
                else -> depth
            }
            val count = if (assignment < 8) assignment + 1 else 2
            val samples = Array(count) { channel ->
                // The side channel carries one bit more.
                val side = (assignment == 8 && channel == 1) || (assignment == 9 && channel == 0) ||
                    (assignment == 10 && channel == 1)
                subframe(bits, blockSize, sampleDepth + if (side) 1 else 0)
            }
            for (i in 0 until blockSize) {
                val a = samples[0][i]
                val b = if (count > 1) samples[1][i] else 0L
                val decoded = when (assignment) {
                    8 -> longArrayOf(a, a - b)
                    9 -> longArrayOf(a + b, b)
                    10 -> ((a shl 1) or (b and 1)).let { mid -> longArrayOf((mid + b) shr 1, (mid - b) shr 1) }
                    else -> LongArray(count) { samples[it][i] }
                }
                decoded.forEach { value ->
                    if (out.hasRemaining()) out.putShort((value shr (sampleDepth - 16).coerceAtLeast(0) shl (16 - sampleDepth).coerceAtLeast(0)).toInt().toShort())
                }
            }
            bits.align()
            bits.read(16)
        }
        return Decoded(out.array(), rate, channels)
    }

    private fun subframe(bits: Bits, size: Int, depth: Int): LongArray {
        bits.read(1)
        val type = bits.read(6).toInt()
        val wasted = if (bits.read(1) == 1L) bits.unary() + 1 else 0
        val width = depth - wasted
        val s = LongArray(size)
        when {
            type == 0 -> s.fill(bits.signed(width))
            type == 1 -> for (i in 0 until size) s[i] = bits.signed(width)
            type in 8..12 -> {
                val order = type - 8
                for (i in 0 until order) s[i] = bits.signed(width)
                residual(bits, s, order)
                val fixed = arrayOf(longArrayOf(), longArrayOf(1), longArrayOf(2, -1), longArrayOf(3, -3, 1), longArrayOf(4, -6, 4, -1))[order]
                for (i in order until size) s[i] += (0 until order).sumOf { fixed[it] * s[i - 1 - it] }
            }
            type >= 32 -> {
                val order = type - 31
                for (i in 0 until order) s[i] = bits.signed(width)
                val precision = bits.read(4).toInt() + 1
                val shift = bits.signed(5).toInt()
                val coefficients = LongArray(order) { bits.signed(precision) }
                residual(bits, s, order)
                for (i in order until size) s[i] += (0 until order).sumOf { coefficients[it] * s[i - 1 - it] } shr shift
            }
            else -> error("Reserved FLAC subframe $type")
        }
        if (wasted > 0) for (i in 0 until size) s[i] = s[i] shl wasted
        return s
    }

    private fun residual(bits: Bits, s: LongArray, order: Int) {
        val parameterBits = if (bits.read(2) == 0L) 4 else 5
        val partitions = 1 shl bits.read(4).toInt()
        var i = order
        for (partition in 0 until partitions) {
            val count = s.size / partitions - if (partition == 0) order else 0
            val parameter = bits.read(parameterBits).toInt()
            if (parameter == (1 shl parameterBits) - 1) {
                val raw = bits.read(5).toInt()
                repeat(count) { s[i++] = bits.signed(raw) }
            } else repeat(count) {
                val value = (bits.unary().toLong() shl parameter) or bits.read(parameter)
                s[i++] = (value ushr 1) xor -(value and 1)
            }
        }
    }
}
