/*
 * Decodes a stereo 16-bit audio asset into a single in-memory buffer, plays it from a static
 * AudioTrack, and reports an absolute playback position that keeps growing across native loops and
 * seeks. open calls decodePcm, then the constructor uploads the buffer, optionally builds a
 * BeatzPcmSpectrum over the same samples, and sets loop points from loopStart to the end, or none
 * when loopStart is -1. frames combines origin, wrap and the last head reading into that position,
 * and resume and rewind reset those fields whenever they move the head. pause, resume and rewind
 * do nothing after close.
 */
package com.dalmefen.retrogames;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

/** One-buffer PCM track with optional native seamless contiguous loop. */
public final class StaticMusic implements AutoCloseable {
  private final AudioTrack track;
  /**
   * rate is frames per second, frameCount counts stereo frames of 4 bytes each, and loopStart of
   * -1 means the track plays once.
   */
  private final int rate, frameCount, loopStart;
  private final BeatzPcmSpectrum spectrum;
  private boolean closed;
  /**
   * origin is the absolute frame counted from when the head was last set, wrap adds 2^32 each time
   * the 32-bit head reading drops, and previous holds the last reading used to spot that drop.
   */
  private long origin, wrap, previous;

  private StaticMusic(byte[] pcm, int rate, int frameCount, int loopStart, boolean analyzeSpectrum) {
    // -1 is the only negative value accepted, and a loop must start before the last frame.
    if (loopStart < -1 || loopStart >= frameCount) throw new IllegalArgumentException("Invalid loop start");
    this.rate = rate;
    this.frameCount = frameCount;
    this.loopStart = loopStart;
    // The spectrum receives the loop start boxed, or null for a one-shot track.
    this.spectrum =
        analyzeSpectrum
            ? new BeatzPcmSpectrum(pcm, frameCount, loopStart >= 0 ? loopStart : null)
            : null;

    track =
        new AudioTrack.Builder()
            .setAudioAttributes(
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
            .setAudioFormat(
                new AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(rate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                    .build())
            .setTransferMode(AudioTrack.MODE_STATIC)
            .setBufferSizeInBytes(pcm.length)
            .build();
    // A failed upload or loop setup releases the native track here, because the constructor never
    // returns an object the caller could close.
    try {
      if (track.write(pcm, 0, pcm.length) != pcm.length) {
        throw new IllegalStateException("Incomplete PCM upload");
      }
      configureLoop();
    } catch (RuntimeException e) {
      track.release();
      throw e;
    }
  }

  public static StaticMusic open(
      android.content.res.AssetManager assets,
      String asset,
      int rate,
      int frameCount,
      int loopStart)
      throws Exception {
    return open(assets, asset, rate, frameCount, loopStart, false);
  }

  public static StaticMusic open(
      android.content.res.AssetManager assets,
      String asset,
      int rate,
      int frameCount,
      int loopStart,
      boolean analyzeSpectrum)
      throws Exception {
    return new StaticMusic(decodePcm(assets, asset, rate, frameCount), rate, frameCount, loopStart, analyzeSpectrum);
  }

  public float[] spectrum(long renderFrame) {
    if (spectrum == null) throw new IllegalStateException("Spectrum analysis not enabled");
    return spectrum.sample(renderFrame);
  }

  public static byte[] decodePcm(
      android.content.res.AssetManager assets, String asset, int rate, int frameCount)
      throws Exception {
    // The buffer size is fixed by the caller's frameCount at 4 bytes per frame, so 1000 frames
    // need 4000 bytes; multiplyExact throws instead of overflowing int, and decoding must fill the
    // buffer exactly.
    byte[] pcm = new byte[Math.multiplyExact(frameCount, 4)];
    int offset = 0;
    MediaExtractor extractor = new MediaExtractor();
    MediaCodec codec = null;
    try (AssetFileDescriptor file = assets.openFd(asset)) {
      extractor.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
      if (extractor.getTrackCount() != 1) throw new IllegalStateException("Expected one audio stream");
      MediaFormat format = extractor.getTrackFormat(0);
      extractor.selectTrack(0);
      // Raw PCM needs no codec: its format is checked, then samples are copied straight into the
      // buffer.
      if (MediaFormat.MIMETYPE_AUDIO_RAW.equals(format.getString(MediaFormat.KEY_MIME))) {
        checkFormat(format, rate);
        java.nio.ByteBuffer output = java.nio.ByteBuffer.wrap(pcm);
        while (true) {
          // Interrupt checks in both loops let another thread cancel a long load.
          if (Thread.currentThread().isInterrupted()) throw new InterruptedException("Song load cancelled");
          output.clear();
          // readSampleData stores each block at the current offset inside the wrapped array; clear
          // resets position and limit so the whole array stays writable.
          int bytes = extractor.readSampleData(output, offset);
          if (bytes < 0) break;
          // An empty block or one that would run past the buffer is refused.
          if (bytes == 0 || bytes > pcm.length - offset) {
            throw new IllegalStateException("Invalid raw PCM block");
          }
          offset += bytes;
          if (!extractor.advance()) break;
        }
        if (offset != pcm.length) {
          throw new IllegalStateException("Short raw PCM decode: " + offset + " / " + pcm.length);
        }
        return pcm;
      }
      // Compressed audio goes through a decoder created for the track's MIME type and configured
      // with the extractor's format.
      codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
      codec.configure(format, null, null, 0);
      codec.start();
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      boolean inputDone = false, outputDone = false;
      long progressNanos = System.nanoTime();
      while (!outputDone) {
        if (Thread.currentThread().isInterrupted()) throw new InterruptedException("Song load cancelled");
        // progressNanos advances only on non-empty output, so ten seconds without any decoded
        // bytes aborts the load.
        if (System.nanoTime() - progressNanos > 10_000_000_000L) {
          throw new IllegalStateException("Decoder stalled");
        }
        if (!inputDone) {
          // The 10 ms timeouts keep the loop returning often enough to check interrupts and the
          // stall timer.
          int input = codec.dequeueInputBuffer(10_000);
          if (input >= 0) {
            java.nio.ByteBuffer buffer = codec.getInputBuffer(input);
            buffer.clear();
            int bytes = extractor.readSampleData(buffer, 0);
            if (bytes < 0) {
              // An empty input buffer flagged end-of-stream tells the decoder to flush, which
              // eventually ends the loop through the output flag.
              codec.queueInputBuffer(input, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              inputDone = true;
            } else {
              codec.queueInputBuffer(
                  input, 0, bytes, extractor.getSampleTime(), 0);
              extractor.advance();
            }
          }
        }
        int status = codec.dequeueOutputBuffer(info, 10_000);
        // A reported format change is validated against the expected rate and channels before any
        // of its data is stored.
        if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
          checkFormat(codec.getOutputFormat(), rate);
        } else if (status >= 0) {
          try {
            // Overflow is checked before copying so the array bound is never crossed.
            if (info.size > pcm.length - offset) {
              throw new IllegalStateException("PCM exceeds source length");
            }
            java.nio.ByteBuffer decoded = codec.getOutputBuffer(status);
            decoded.position(info.offset);
            decoded.get(pcm, offset, info.size);
            offset += info.size;
            if (info.size > 0) progressNanos = System.nanoTime();
            outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
          } finally {
            codec.releaseOutputBuffer(status, false);
          }
        }
      }
      if (offset != pcm.length) {
        throw new IllegalStateException("Short PCM decode: " + offset + " / " + pcm.length);
      }
      if (Thread.currentThread().isInterrupted()) throw new InterruptedException("Song load cancelled");
      return pcm;
    } finally {
      if (codec != null) codec.release();
      extractor.release();
    }
  }

  private static void checkFormat(MediaFormat actual, int rate) {
    // A missing PCM encoding key is accepted; only an explicit encoding other than 16-bit is
    // refused.
    if (actual.getInteger(MediaFormat.KEY_SAMPLE_RATE) != rate
        || actual.getInteger(MediaFormat.KEY_CHANNEL_COUNT) != 2
        || (actual.containsKey(MediaFormat.KEY_PCM_ENCODING)
            && actual.getInteger(MediaFormat.KEY_PCM_ENCODING) != AudioFormat.ENCODING_PCM_16BIT)) {
      throw new IllegalStateException("Unexpected PCM format: " + actual);
    }
  }

  private void configureLoop() {
    // One-shot tracks skip native looping; -1 as the count loops without end.
    if (loopStart >= 0
        && track.setLoopPoints(loopStart, frameCount, -1) != AudioTrack.SUCCESS) {
      throw new IllegalStateException("Native loop points rejected");
    }
  }

  /**
   * When the unsigned head reading drops, say from 4294967290 to 6, wrap grows by 2^32 so the
   * total keeps rising; a one-shot result is capped at frameCount, a looping one is not.
   */
  public long frames() {
    long head = Integer.toUnsignedLong(track.getPlaybackHeadPosition());
    if (head < previous) wrap += 1L << 32;
    previous = head;
    long frames = origin + wrap + head;
    return loopStart < 0 ? Math.min(frames, frameCount) : frames;
  }

  /** Seeds an absolute position. PCM data/loop metadata are reloaded only when the expected position is ahead of the playback head. */
  public void resume(long expected) {
    // A track that is already playing keeps its own position.
    if (closed || track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) return;
    long now = frames();
    if (loopStart < 0 && Math.max(now, expected) >= frameCount) return; // A finished one-shot stays finished.
    // A seek happens only when expected leads by more than rate / 100 frames (441 at 44100 Hz);
    // smaller leads or a lagging expected just resume playback.
    if (expected > now + rate / 100) {
      track.pause();
      // The static data is reloaded and loop points are set again before the head is moved.
      if (track.reloadStaticData() != AudioTrack.SUCCESS) throw new IllegalStateException("Cannot reload PCM");
      configureLoop();
      // Positions past the end are folded into the loop: with frameCount 1000, loopStart 200 and
      // expected 1500, the head becomes 200 + 500 % 800 = 700. A one-shot always takes the first
      // branch, since the check above returns whenever expected reaches frameCount.
      long head =
          expected < frameCount
              ? expected
              : loopStart + (expected - frameCount) % (frameCount - loopStart);
      if (track.setPlaybackHeadPosition((int) head) != AudioTrack.SUCCESS) {
        throw new IllegalStateException("Cannot seek PCM");
      }
      origin = expected;
      wrap = 0;
      previous = 0;
    }
    track.play();
  }

  public void pause() {
    if (!closed && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) track.pause();
  }

  /**
   * Reloads the data, restores the loop and moves the head to frame 0, leaving the track paused
   * with all position counters cleared.
   */
  public void rewind() {
    if (closed) return;
    track.pause();
    if (track.reloadStaticData() != AudioTrack.SUCCESS) {
      throw new IllegalStateException("Cannot rewind PCM");
    }
    configureLoop();
    if (track.setPlaybackHeadPosition(0) != AudioTrack.SUCCESS) {
      throw new IllegalStateException("Cannot reset PCM position");
    }
    origin = wrap = previous = 0;
  }

  public void setVolume(float volume) {
    track.setVolume(volume);
  }

  @Override
  public void close() {
    if (!closed) {
      closed = true;
      track.release();
    }
  }
}
