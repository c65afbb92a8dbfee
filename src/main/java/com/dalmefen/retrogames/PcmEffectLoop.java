/*
 * Loads a mono 16-bit PCM WAV asset into memory, validates its header and chunks, and uploads the
 * samples to a static AudioTrack that repeats from a chosen start frame to the end. open reads the
 * asset through readWave, then the constructor converts the loop start from seconds to frames,
 * writes every sample once, sets the loop points and a playback rate scaled from the source rate,
 * and applies the gain. After close, play and setVolume do nothing and frames reports 0.
 */
package com.dalmefen.retrogames;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** Static mono PCM16 effect track that loops natively from a start point to its end. */
public final class PcmEffectLoop implements AutoCloseable {
  /**
   * Parsed samples of one asset; frames is pcm.length / 2 because each mono 16-bit frame takes two
   * bytes, so 8000 bytes give 4000 frames.
   */
  public static final class Wave {
    public final byte[] pcm;
    public final int sampleRate, frames;

    private Wave(byte[] pcm, int sampleRate) {
      this.pcm = pcm;
      this.sampleRate = sampleRate;
      frames = pcm.length / 2;
    }
  }

  public static Wave readWave(android.content.res.AssetManager assets, String asset)
      throws Exception {
    byte[] wav;
    try (InputStream in = assets.open(asset);
        ByteArrayOutputStream out = new ByteArrayOutputStream()) {
      byte[] buffer = new byte[4096];
      for (int read; (read = in.read(buffer)) != -1; ) {
        out.write(buffer, 0, read);
        // The size is checked after each read of up to 4096 bytes, so an asset is refused as soon
        // as its total passes 4 MiB instead of after it is fully buffered.
        if (out.size() > 4 * 1024 * 1024) throw new IllegalArgumentException("Effect is too large");
      }
      wav = out.toByteArray();
    }
    ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
    // All fields are read little-endian; the two fixed tags must match, and the size at offset 4
    // must count every byte after the first 8, so a truncated or padded file is rejected.
    if (wav.length < 12
        || b.getInt(0) != 0x46464952
        || b.getInt(8) != 0x45564157
        || b.getInt(4) != wav.length - 8) {
      throw new IllegalArgumentException("Invalid effect WAV");
    }
    int rate = 0, pcmOffset = -1, pcmSize = 0;
    // Each chunk is an 8-byte header (id, then size) followed by its body; the walk stops once
    // fewer than 8 bytes remain.
    for (int p = 12; p <= wav.length - 8; ) {
      int id = b.getInt(p), size = b.getInt(p + 4), q = p + 8;
      // A negative size or one running past the buffer is refused, which keeps every offset read
      // below inside the array.
      if (size < 0 || size > wav.length - q) throw new IllegalArgumentException("Invalid WAV chunk");
      // The format body must hold at least 16 bytes; the sample rate sits at body offset 4, and if
      // several format chunks appear the last one's rate wins.
      if (id == 0x20746d66) {
        if (size < 16
            || b.getShort(q) != 1 // PCM
            || b.getShort(q + 2) != 1 // Mono
            || b.getShort(q + 14) != 16 // 16-bit samples
            || b.getShort(q + 12) != 2) { // Block align
          throw new IllegalArgumentException("Expected mono PCM16");
        }
        rate = b.getInt(q + 4);
      }
      if (id == 0x61746164) {
        if (pcmOffset != -1) throw new IllegalArgumentException("Duplicate PCM chunk");
        pcmOffset = q;
        pcmSize = size;
      }
      // Odd-sized bodies carry one pad byte, so a 7-byte chunk at offset 12 puts the next header
      // at 12 + 8 + 7 + 1 = 28.
      p = q + size + (size & 1);
    }
    // Both chunks are required, the rate must be positive and the data a non-empty whole number of
    // 2-byte frames; only that data range is copied out.
    if (rate <= 0 || pcmOffset < 0 || pcmSize == 0 || pcmSize % 2 != 0) {
      throw new IllegalArgumentException("Missing effect PCM");
    }
    return new Wave(Arrays.copyOfRange(wav, pcmOffset, pcmOffset + pcmSize), rate);
  }

  public static PcmEffectLoop open(
      android.content.res.AssetManager assets,
      String asset,
      double loopStartSeconds,
      float rate,
      float gain)
      throws Exception {
    return new PcmEffectLoop(readWave(assets, asset), loopStartSeconds, rate, gain);
  }

  /**
   * The loop start is rounded to the nearest frame, so 0.25 s at 44100 Hz gives frame 11025, and
   * must fall before the last frame so the loop is never empty.
   */
  private PcmEffectLoop(Wave wave, double loopStartSeconds, float rate, float gain) {
    frames = wave.frames;
    loopStartFrame = (int) Math.round(wave.sampleRate * loopStartSeconds);
    if (loopStartFrame < 0 || loopStartFrame >= frames) {
      throw new IllegalArgumentException("Invalid effect loop start");
    }
    track =
        new AudioTrack.Builder()
            .setAudioAttributes(
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
            .setAudioFormat(
                new AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(wave.sampleRate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build())
            .setTransferMode(AudioTrack.MODE_STATIC)
            .setBufferSizeInBytes(wave.pcm.length)
            .build();
    // A loop count of -1 repeats without end; the playback rate is sampleRate * rate rounded, so
    // rate 1.5 at 22050 Hz plays at 33075 Hz. Any failed step releases the native track before
    // rethrowing, since the half-built object never reaches a caller that could close it.
    try {
      if (track.write(wave.pcm, 0, wave.pcm.length) != wave.pcm.length
          || track.setLoopPoints(loopStartFrame, frames, -1) != AudioTrack.SUCCESS
          || track.setPlaybackRate(Math.round(wave.sampleRate * rate)) != AudioTrack.SUCCESS) {
        throw new IllegalStateException("Cannot configure effect loop");
      }
      track.setVolume(gain);
    } catch (RuntimeException e) {
      track.release();
      throw e;
    }
  }

  private final AudioTrack track;
  private final int frames, loopStartFrame;
  /**
   * Set once by close; every public call that touches the track checks it first.
   */
  private boolean closed;

  public void play() {
    if (!closed) track.play();
  }

  public void setVolume(float value) {
    if (!closed) track.setVolume(value);
  }

  public int getLoopStartFrame() {
    return loopStartFrame;
  }

  public int getFrameCount() {
    return frames;
  }

  /**
   * The raw head position is read as unsigned, so counts above Integer.MAX_VALUE stay positive.
   */
  public long frames() {
    return closed ? 0 : Integer.toUnsignedLong(track.getPlaybackHeadPosition());
  }

  /**
   * Repeated calls are harmless; only the first one releases the track.
   */
  @Override
  public void close() {
    if (!closed) {
      closed = true;
      track.release();
    }
  }
}
