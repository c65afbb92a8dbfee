package com.dalmefen.retrogames

/** Timing math that turns chart note ticks into 44.1 kHz sample positions. */
object OriginalBeatz2Timing {

    data class Metadata(
        val sampleRate: Int,
        val loopStart: Int,
        val loopEnd: Int,
        val startBeatSample: Int,
        /** Parsed from its IEEE-754 bit pattern. */
        val bpm: Float,
        val beatsPerBar: Int,
        val denominator: Int,
        val auftakt: Int,
        val quantize: Int = 4,
        val beatChanges: List<BeatChange> = emptyList(),
    )

    data class BeatChange(
        val sample: Int,
        val beats: Int,
        val denominator: Int,
    )

    data class RawNote(val position: Int, val type: Int)

    data class Note(val position: Int, val type: Int, val sample: Long)

    data class Chart(val name: String, val notes: List<Note>, val endMarker: Int)

    /** Stream metadata keyed by stream name, parsed from the rows of [OriginalBeatz2MetadataTables]. */
    val metadata: Map<String, Metadata> by lazy {
        OriginalBeatz2MetadataTables.rows.associate { row ->
            val f = row.split('|')
            val changes = if (f[10].isEmpty()) emptyList() else f[10].split(';').map {
                val p = it.split(',')
                BeatChange(p[0].toInt(), p[1].toInt(), p[2].toInt())
            }
            f[0] to Metadata(
                f[1].toInt(), f[2].toInt(), f[3].toInt(), f[4].toInt(),
                java.lang.Float.intBitsToFloat(f[5].toInt()), f[6].toInt(), f[7].toInt(),
                f[8].toInt(), f[9].toInt(), changes,
            )
        }
    }

    /** The four note arrays merged into one tick-sorted stream with the pad type per tick. */
    fun merge(chart: OriginalBeatz2Data.Chart): List<RawNote> {
        val arrays = listOf(chart.notesUpL, chart.notesUpR, chart.notesDownL, chart.notesDownR)
        val cursor = IntArray(4)
        // Pad type per lane mask; masks outside the table fall back to 7.
        val types = intArrayOf(0, 2, 7, 1, 4, 5, 7, 3, 6, 7)
        val result = mutableListOf<RawNote>()
        while (true) {
            var position = -1
            for (i in arrays.indices) {
                if (cursor[i] < arrays[i].size && (position == -1 || arrays[i][cursor[i]] < position)) {
                    position = arrays[i][cursor[i]]
                }
            }
            if (position == -1) return result
            // Up lanes add 1 and down lanes add 4 to the mask.
            var type = 0
            for (i in arrays.indices) {
                if (cursor[i] < arrays[i].size && arrays[i][cursor[i]] == position) {
                    cursor[i]++
                    type += if (i < 2) 1 else 4
                }
            }
            result.add(RawNote(position, types.getOrElse(type - 1) { 7 }))
        }
    }

    /** Converts a note tick (480 per beat) to a 44.1 kHz sample position, or null if it falls before zero. */
    fun noteSample(raw: Int, m: Metadata, delay: Int = 0, noteDataOffset: Int = 0): Long? {
        val beat = (raw + noteDataOffset) / 480.0
        val bpm = m.bpm.toDouble()
        var seconds = m.startBeatSample.toUInt().toDouble() / m.sampleRate.toUInt().toDouble() + beat * 60.0 / bpm
        seconds += delay / 480.0 * 60.0 / bpm
        if (seconds < 0.0) return null
        if (m.auftakt != 0) seconds += (m.beatsPerBar - m.auftakt) * -60.0 / bpm
        return (44100.0 * seconds).toLong().coerceIn(0L, 0xFFFF_FFFFL)
    }

    /** Chart end in 44.1 kHz samples; a negative raw end uses the loop end instead. */
    fun endMarker(raw: Int, m: Metadata, delay: Int = 0): Int {
        val samples = if (raw < 0) {
            m.loopEnd / m.sampleRate.toUInt().toDouble() * 44100.0
        } else {
            m.startBeatSample / m.sampleRate.toUInt().toDouble() * 44100.0 +
                (raw + m.auftakt * -480) / 480.0 *
                60.0 / m.bpm * 44100.0
        }
        return (samples + delay / 480.0 * 60.0 / m.bpm * 44100.0).toInt()
    }

    fun compile(songIndex: Int, extreme: Boolean): Chart {
        val song = OriginalBeatz2Data.songs[songIndex]
        val raw = OriginalBeatz2Data.chart(songIndex, extreme)
        val meta = metadata.getValue(song.stream)
        val delay = song.rawDelay ?: 0
        return Chart(
            raw.name,
            merge(raw).mapNotNull { n ->
                noteSample(n.position, meta, delay)?.let { Note(n.position, n.type, it) }
            },
            endMarker(raw.rawEndNote, meta, delay),
        )
    }
}
