/*
 * Produces a spectrum of the left channel of a stereo PCM track at a playback frame, calling
 * analyze only when the 512-frame block changes.
 */
package com.dalmefen.retrogames

class BeatzPcmSpectrum(pcm: ByteArray, private val frames: Int, private val loopStart: Int?) {
	private val samples = IntArray(512); private val fft = OriginalBeatzFft(); private var block = Long.MIN_VALUE
	init { require(pcm.size == frames * 4 && (loopStart == null || loopStart in 0 until frames)) }
	// Left channel of interleaved 16-bit little-endian stereo PCM
	private val left: ShortArray = ShortArray(frames) { frame -> val offset = frame * 4; (pcm[offset].toInt() and 255 or (pcm[offset+1].toInt() shl 8)).toShort() }
	/**
	 * Frame 1300 falls in block 2, so the window is frames 512..1023; frames before 0, or past the
	 * end when there is no loop, read as silence.
	 */
	fun sample(frame: Long): FloatArray { val latest = (frame.coerceAtLeast(0L) / 512L); if (latest != block) { block = latest; for (i in samples.indices) { val source = latest * 512L - 512L + i; samples[i] = if (source < 0 || (loopStart == null && source >= frames)) 0 else left[OriginalBeatzTimeline.sourceFrame(source, frames, loopStart)].toInt() }; fft.analyze(samples) }; return fft.reduce() }
}
