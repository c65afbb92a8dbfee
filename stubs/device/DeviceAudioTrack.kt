/*
 * Stand-in for a phone's or watch's audio output (device stand-in, not project code): a
 * Robolectric shadow of AudioTrack whose playback head moves with the (Robolectric) clock while
 * the track plays, as a device's does, so the rhythm games that follow StaticMusic.frames() run.
 * The head counts frames played since the last seek or reload; a one-shot track stops at the end
 * of its buffer, a looping one keeps counting.
 */
package com.dalmefen.retrogames.device

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

@Implements(AudioTrack::class)
class DeviceAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var real: AudioTrack
    private var bufferFrames = 0L
    private var seek = 0L
    private var played = 0L
    private var startedAt = -1L
    private var looping = false

    private fun head(): Long {
        val running = if (startedAt < 0) 0L else (SystemClock.uptimeNanos() - startedAt) * real.sampleRate / 1_000_000_000L
        val frames = played + running
        return if (looping) frames else minOf(frames, bufferFrames - seek)
    }

    @Implementation
    override fun native_write_byte(data: ByteArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int {
        bufferFrames += size / (real.channelCount * 2)
        return size
    }

    @Implementation
    protected fun native_start() {
        if (startedAt < 0) startedAt = SystemClock.uptimeNanos()
    }

    @Implementation
    protected fun native_pause() {
        played = head()
        startedAt = -1
    }

    @Implementation
    protected fun native_stop() = native_pause()

    @Implementation
    protected fun native_set_position(position: Int): Int {
        seek = position.toLong()
        played = 0
        return AudioTrack.SUCCESS
    }

    @Implementation
    protected fun native_set_loop(start: Int, end: Int, count: Int): Int {
        looping = count != 0
        return AudioTrack.SUCCESS
    }

    @Implementation
    protected fun native_reload_static(): Int = native_set_position(0)

    @Implementation
    override fun getPlaybackHeadPosition(): Int = head().toInt()
}
