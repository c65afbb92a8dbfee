/*
 * Stand-in for a phone's or watch's media extractor (device stand-in, not project code): a
 * Robolectric shadow of MediaExtractor that reads an asset opened with openFd, decodes its FLAC
 * (with jflac) or WAV content in the JVM, and hands it out as one raw 16-bit PCM track, the way
 * StaticMusic reads music on a device.
 */
package com.dalmefen.retrogames.device

import android.media.AudioFormat
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileDescriptor
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.jflac.FLACDecoder
import org.jflac.PCMProcessor
import org.jflac.metadata.StreamInfo
import org.jflac.util.ByteData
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

    /**
     * The index is ignored here, and reads work without any selection; on Android, samples are
     * only read from tracks that have been selected.
     */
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

    /**
     * Past the end of the data this value keeps growing with position, whereas Android's
     * getSampleTime returns -1 once no sample is left.
     */
    @Implementation
    fun getSampleTime(): Long = position.toLong() / frameBytes * 1_000_000L / rate

    /**
     * This frees nothing, unlike Android's release, which frees the extractor's resources.
     */
    @Implementation
    fun release() = Unit

    private companion object {
        const val CHUNK = 16_384
    }
}

/** Decodes 16- or 24-bit FLAC (stored as 16-bit) or PCM16 WAV into interleaved 16-bit PCM. */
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

    private fun flac(file: ByteArray): Decoded {
        val out = ByteArrayOutputStream()
        val decoder = FLACDecoder(ByteArrayInputStream(file))
        decoder.addPCMProcessor(object : PCMProcessor {
            override fun processStreamInfo(info: StreamInfo) = Unit

            // jflac hands out 16- or 24-bit samples little-endian: keep the top two bytes.
            override fun processPCM(pcm: ByteData) {
                val width = decoder.streamInfo.bitsPerSample / 8
                for (i in 0 until pcm.len step width) out.write(pcm.data, i + width - 2, 2)
            }
        })
        decoder.decode()
        return Decoded(out.toByteArray(), decoder.streamInfo.sampleRate, decoder.streamInfo.channels)
    }
}
