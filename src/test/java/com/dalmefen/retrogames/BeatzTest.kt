/*
 * Checks the first rhythm game's session, its track data and its spectrum analyser. The session
 * test plays once through a song, setting the playback frame directly to land a strike on time and
 * then too early. It then jumps to the end to collect the record. The track test reads each FLAC
 * header and checks loop points and note ticks against the track's bounds. The spectrum test feeds
 * a pure tone and expects one band at full level.
 */
package com.dalmefen.retrogames

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BeatzTest {
    @Test
    fun sessionJudgesChartNotesAndEndsWithARecord() {
        // Looping is set to 0, matching the "once" suffix of the record key checked below.
        val session = createGame(GameId.BEATZ, Settings(MemoryStorage().apply { write("settings.rhythmLoop", "0") }), 0) as BeatzSession
        val input = Input()
        session.press(Action.R) // Play; the song starts 60 ticks later.
        // Sixty ticks to start the song, plus one so the song exists.
        repeat(61) { session.update(1f / 60f, input) }
        val song = checkNotNull(session.song)
        var frame = 0L
        song.followPlaybackFrames { frame } // as ArcadeView joins the music clock
        val track = OriginalBeatzTracks.all[0]
        val chart = OriginalBeatzRules.merge(track.normalLeft, track.normalRight)
        // Type 0 presses only A, type 1 only B, any other type both; one update judges the strike,
        // then both are released.
        fun strike(type: Int) {
            if (type != 1) session.press(Action.A)
            if (type != 0) session.press(Action.B)
            session.update(1f / 60f, input)
            session.release(Action.A); session.release(Action.B)
        }
        // Finds the note by exact sample match; first throws if none matches.
        fun state(sample: Float) = song.notes.first { it.originalSample == sample }.originalState
        val first = track.noteSample(chart[0].tick)
        // Frame exactly at the note's sample, so the strike is on time.
        frame = first.toLong()
        strike(chart[0].type)
        // The on-time strike leaves state 3, a combo of 1 and a score above zero.
        assertEquals(3, state(first))
        assertEquals(1, song.combo)
        assertTrue(session.score > 0)
        // 6000 samples early: inside the candidate window, outside the hit tier.
        val second = track.noteSample(chart[1].tick)
        frame = second.toLong() - 6000
        strike(chart[1].type)
        // The early strike leaves state 1 and breaks the combo.
        assertEquals(1, state(second))
        assertEquals(0, song.combo)
        // Jumping to the last frame ends the song within the two updates that follow.
        frame = track.frames.toLong()
        repeat(2) { session.update(1f / 60f, input) }
        assertEquals(listOf(BeatzSession.Record("original-v5-track0-mode1-once", song.score)), session.drainRecords())
        // The song list shows again after the song ends.
        assertTrue(session.selectionVisible)
    }

    @Test
    fun tracksMatchTheirMusicAndChartRules() {
        OriginalBeatzTracks.all.forEachIndexed { position, track ->
            assertEquals(position, track.index)
            // FLAC STREAMINFO: 20-bit sample rate at byte 18, 36-bit total frames from byte 21.
            val b = File("src/main/assets/${track.asset}").readBytes().map { it.toLong() and 255 }
            assertEquals(track.sampleRate.toLong(), b[18] shl 12 or (b[19] shl 4) or (b[20] shr 4))
            assertEquals(track.frames.toLong(), (b[21] and 15) shl 32 or (b[22] shl 24) or (b[23] shl 16) or (b[24] shl 8) or b[25])
            // The !! fails the test if the loop start is null; the start must lie inside the
            // track.
            assertTrue(track.audioLoopStartSample!! in 0 until track.frames)
            assertTrue(track.chartLoopStartSample < track.chartBoundarySample && track.chartBoundarySample <= track.frames)
            listOf(track.normalLeft, track.normalRight, track.extremeLeft, track.extremeRight).forEach { ticks ->
                assertTrue(ticks.isNotEmpty() && ticks.asList() == ticks.sorted().distinct())
                // Even the last note of each chart must fall on a playable sample.
                assertTrue(track.isPlayableSample(track.noteSample(ticks.last())))
            }
        }
    }

    @Test
    fun pureToneLandsInItsBand() {
        // Bin 40 of 512 falls in band 10 (bins 35..46).
        val frames = 2048
        // Four bytes per frame, of which only the first two are written. Each value goes in as a
        // 16-bit little-endian sample, low byte first, and bytes 2 and 3 stay zero.
        val pcm = ByteArray(frames * 4)
        for (i in 0 until frames) {
            // Amplitude 8000 at 40 cycles per 512 frames.
            val v = (8000 * kotlin.math.sin(2 * Math.PI * 40 * i / 512)).toInt()
            pcm[i * 4] = v.toByte(); pcm[i * 4 + 1] = (v shr 8).toByte()
        }
        val bands = BeatzPcmSpectrum(pcm, frames, null).sample(1024)
        // The tone's band is scaled to exactly 1, and every other band must stay below 0.05.
        assertEquals(1f, bands[10])
        bands.forEachIndexed { band, level -> if (band != 10) assertTrue("band $band: $level", level < 0.05f) }
    }
}
