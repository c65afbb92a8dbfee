/*
 * Checks the shipped assets against the code: every image any game draws during a scripted run
 * decodes as a PNG, every sound effect is 16-bit audio, and each FLAC track's header matches the
 * sample rate and frame count its track declares.
 */
package com.dalmefen.retrogames

import java.io.DataInputStream
import java.io.File
import javax.imageio.ImageIO
import javax.sound.sampled.AudioSystem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AssetsTest {
    /**
     * Relative to the test's working directory.
     */
    private val assets = File("src/main/assets")

    @Test
    fun everyImageAGameDrawsShipsAndDecodes() {
        for (id in GameId.values()) {
            // Every Painter variant falls back to image(), so this records every image the frames ask for.
            val recorder = RecordingPainter()
            val shell = ArcadeShell(id, MemoryStorage()) { 1_000L }
            shell.render(recorder, 400f, 700f)
            shell.start()
            // 600 updates are 10 s at 60 per second; A is tapped every 20 updates and a frame
            // recorded every 10.
            repeat(600) { frame ->
                if (frame % 20 == 0) Action.A.let { shell.press(it); shell.release(it) }
                shell.update(1f / 60f)
                if (frame % 10 == 0) shell.render(recorder, 400f, 700f)
            }
            assertTrue("$id drew no image", recorder.images.isNotEmpty())
            recorder.images.forEach { name ->
                assertNotNull("$id: $name.png", ImageIO.read(File(assets, "$name.png")))
            }
        }
    }

    @Test
    fun everyEffectIdResolvesToAWaveFile() {
        for (id in GameId.values()) for (effect in id.effectIds()) {
            val format = AudioSystem.getAudioFileFormat(File(assets, id.effectAsset(effect))).format
            assertEquals("$id $effect", 16, format.sampleSizeInBits)
        }
    }

    // StaticMusic needs exactly the frames the code gives; a FLAC's STREAMINFO holds rate and frames.
    @Test
    fun musicMatchesItsTrackRateAndFrames() {
        val tracks = OriginalTableturfMusic.all + listOf(OriginalRaidersMusic.hopping, OriginalRaidersMusic.juggling,
            OriginalRaidersMusic.landing, OriginalRaidersMusic.mining, OriginalRaidersMusic.hoppingGold,
            OriginalRaidersMusic.miningGold, OriginalRaidersMusic.landingGoal)
        for (track in tracks) DataInputStream(File(assets, track.asset).inputStream()).use { input ->
            input.skipBytes(8 + 10)
            val packed = input.readLong()
            // The next 64 bits hold a 20-bit sample rate, 3 bits of channels minus one, 5 bits of
            // bits per sample minus one, and a 36-bit frame count.
            assertEquals(track.asset, track.sampleRate.toLong(), packed ushr 44)
            // A value of 1 means two channels.
            assertEquals(track.asset, 1L, (packed ushr 41) and 7)
            assertEquals(track.asset, track.frames.toLong(), packed and 0xFFFFFFFFFL)
        }
    }
}
