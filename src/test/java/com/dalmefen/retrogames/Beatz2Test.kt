/*
 * Checks the second rhythm game from four angles: a live session, compiled charts, audio asset
 * headers and the font. The session test feeds the session a fake playback position that advances
 * only while music plays. It then steps frame by frame to hit one note, miss the next and run past
 * the chart's end to collect the single record. The chart test compiles both difficulties for
 * every song and checks them against timing metadata and FLAC headers. The font test records every
 * image the font draws and compares each box's aspect ratio with the PNG's own size.
 */
package com.dalmefen.retrogames

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class Beatz2Test {
    @Test
    fun sessionHitsAndMissesNotesAndEndsWithARecord() {
        val session = createGame(GameId.BEATZ2, Settings(MemoryStorage()), 0) as Beatz2Session
        val input = Input()
        // Playback position in samples, read by the session through the provider attached below;
        // the local functions capture and advance it.
        var frame = 0L
        fun step() {
            // Holding the counter still until music plays keeps it from running ahead of the song;
            // 60 steps of 735 make 44100 samples, one second.
            if (session.musicPlaying) frame += 735 // song 0 streams at 44.1 kHz
            session.update(1f / 60f, input)
        }
        // Stops at the first clock within 2235 samples of the target; for a note at 100000 it
        // stops once the clock reaches 97765, so the next step carries the press.
        fun until(sample: Long) { while (session.clock + 735 + 1500 < sample) step() }
        session.press(Action.START)
        step() // its Reset drops the playback provider, so attach it after, as ArcadeView does
        session.followPlaybackFrames { frame }
        val notes = session.chart.notes
        // Buttons that fill each note type's groups: A, B, A-big, B-big, AB, A-big+B, A+B-big, all.
        val keys = listOf(listOf(Action.L), listOf(Action.A), listOf(Action.L, Action.R), listOf(Action.UP, Action.A),
            listOf(Action.L, Action.A), listOf(Action.L, Action.R, Action.A), listOf(Action.L, Action.UP, Action.A),
            listOf(Action.L, Action.R, Action.UP, Action.A))
        // Presses the buttons for note 0's type and steps once so the press is judged. Releasing
        // afterwards keeps them from counting toward the next note.
        until(notes[0].sample)
        keys[notes[0].type].forEach(session::press)
        step()
        keys[notes[0].type].forEach(session::release)
        // A press on time yields grade 4 and starts the combo at 1.
        assertEquals(4, session.judgment.grades[0])
        assertEquals(1, session.judgment.performance.combo)
        // Left unplayed, note 1 is a miss once the clock is 8000 past it, before note 2 comes near.
        until(notes[1].sample + 8000)
        step()
        // The unplayed note takes grade 1 and resets the combo to 0.
        assertEquals(1, session.judgment.grades[1])
        assertEquals(0, session.judgment.performance.combo)
        // Runs to 16000 samples past the end marker with no more presses, so the rest are judged
        // as misses.
        while (session.clock <= session.chart.endMarker + 16_000.0) step()
        assertTrue(session.judgment.grades.all { it > 0 })
        // Exactly one record, key(0, 0) with 0, comes out of the finished session.
        assertEquals(listOf(Beatz2Session.Record(Beatz2Session.key(0, 0), 0)), session.drainRecords())
    }

    @Test
    fun everyChartMergesIntoNotesInsideItsStreamAndMusic() {
        assertEquals(84, OriginalBeatz2Tables.chartRows.size)
        val types = mutableSetOf<Int>()
        OriginalBeatz2Data.songs.forEachIndexed { index, song ->
            val meta = OriginalBeatz2Timing.metadata.getValue(song.stream)
            // Converts the raw delay to 44.1 kHz samples: rawDelay / 480 × 60 / bpm seconds, times
            // 44100; 960 at 120 bpm gives 44100.
            val delay = (song.rawDelay ?: 0) / 480.0 * 60.0 / meta.bpm * 44100.0
            val normal = OriginalBeatz2Timing.compile(index, false)
            val extreme = OriginalBeatz2Timing.compile(index, true)
            // For each song the extreme chart has strictly more notes than the normal one.
            assertTrue(extreme.notes.size > normal.notes.size)
            for (chart in listOf(normal, extreme)) {
                assertTrue(chart.notes.isNotEmpty())
                // Samples must rise strictly, so no two notes share a sample.
                assertTrue(chart.notes.zipWithNext().all { (a, b) -> a.sample < b.sample })
                // After the delay, the first note comes more than one second in. The last comes
                // before loopEnd, converted from the stream's rate to 44.1 kHz.
                assertTrue(chart.notes.first().sample - delay > 44100.0)
                assertTrue(chart.notes.last().sample - delay < meta.loopEnd * 44100.0 / meta.sampleRate)
                assertTrue(chart.endMarker > chart.notes.last().sample)
                chart.notes.mapTo(types) { it.type }
            }
            // FLAC STREAMINFO: 20-bit sample rate at byte 18, 36-bit total frames from byte 21.
            val track = OriginalBeatz2Music.tracks[index]
            // Bytes widened to unsigned Long so the 32-bit shift of the 36-bit frame count doesn't
            // overflow.
            val b = File("src/main/assets/${track.asset}").readBytes().map { it.toLong() and 255 }
            assertEquals(track.sampleRate.toLong(), b[18] shl 12 or (b[19] shl 4) or (b[20] shr 4))
            assertEquals(track.frames.toLong(), (b[21] and 15) shl 32 or (b[22] shl 24) or (b[23] shl 16) or (b[24] shl 8) or b[25])
        }
        // Every pad type occurs, and each draws its own note image.
        assertEquals((0..7).toSet(), types)
        // Each glyph's texture must exist as a PNG asset.
        assertTrue(types.all { File("src/main/assets/beatz2-${OriginalBeatz2Drawing.glyph(it).texture}.png").exists() })
    }

    @Test
    fun fontMeasuresAndDrawsEveryPrintableCharacterFromItsGlyphImages() {
        val text = (32..126).map { it.toChar() }.joinToString("") + "…\u0001"
        val drawn = mutableListOf<Triple<String, Float, Float>>()
        val painter = object : RecordingPainter() {
            override fun imageTintedRotated(name: String, x: Float, y: Float, w: Float, h: Float, degrees: Float,
                red: Float, green: Float, blue: Float, alpha: Float) { drawn += Triple(name, w, h) }
        }
        // Kerning makes the pair narrower than its letters measured apart.
        assertTrue(OriginalBeatz2Font.measure("AV", 100f) < OriginalBeatz2Font.measure("A", 100f) + OriginalBeatz2Font.measure("V", 100f))
        // Code point 1 has no glyph of its own and falls back to '?'.
        assertEquals('?'.code, OriginalBeatz2Font.glyph(1).codepoint)
        OriginalBeatz2Font.draw(painter, text, 180f, 100f, 20f)
        assertEquals(text.length - 1, drawn.size) // all but the space
        assertEquals("beatz2-blitzmain-3f", drawn.last().first)
        for ((name, w, h) in drawn) {
            // PNG IHDR: width and height as big-endian ints at bytes 16 and 20; the box keeps their aspect.
            val b = File("src/main/assets/$name.png").readBytes().map { it.toInt() and 255 }
            val pw = b[16] shl 24 or (b[17] shl 16) or (b[18] shl 8) or b[19]
            val ph = b[20] shl 24 or (b[21] shl 16) or (b[22] shl 8) or b[23]
            // The name doubles as the failure message; tolerance is 0.001.
            assertEquals(name, pw / ph.toFloat(), w / h, 0.001f)
        }
    }
}
