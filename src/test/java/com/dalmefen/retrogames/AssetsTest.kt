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
    private val assets = File("src/main/assets")

    // Records every image a frame asks for, whichever Painter variant draws it.
    private class Recorder : Painter {
        val images = sortedSetOf<String>()
        override fun rect(x: Float, y: Float, w: Float, h: Float, color: Int, radius: Float) = Unit
        override fun image(name: String, x: Float, y: Float, w: Float, h: Float) { images += name }
        override fun circle(x: Float, y: Float, r: Float, color: Int) = Unit
        override fun line(x: Float, y: Float, x2: Float, y2: Float, color: Int, width: Float) = Unit
        override fun text(text: String, x: Float, y: Float, size: Float, color: Int, centered: Boolean) = Unit
        override fun push(x: Float, y: Float, scale: Float) = Unit
        override fun pop() = Unit
    }

    @Test
    fun everyImageAGameDrawsShipsAndDecodes() {
        for (id in GameId.values()) {
            val recorder = Recorder()
            val shell = ArcadeShell(id, MemoryStorage()) { 1_000L }
            shell.render(recorder, 400f, 700f)
            shell.start()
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
            assertEquals(track.asset, track.sampleRate.toLong(), packed ushr 44)
            assertEquals(track.asset, 1L, (packed ushr 41) and 7)
            assertEquals(track.asset, track.frames.toLong(), packed and 0xFFFFFFFFFL)
        }
    }
}
