/*
 * Parses pipe-delimited rows from OriginalBeatz2Tables into Song records and a name-keyed Chart
 * map, each built lazily on first access. chart() resolves a song's normal or extreme chart name
 * through songs, then looks it up in charts.
 */
package com.dalmefen.retrogames

/**
 * Read-only song and chart tables for Original Beatz 2.
 */
object OriginalBeatz2Data {
    const val archiveSha256 = ""
    const val titleId = ""
    const val version = 0

    data class Song(
        val sourceIndex: Int,
        val stream: String,
        val dance: String,
        val normalChart: String,
        val extremeChart: String,
        val rawDelay: Int?,
        val amiiboSaveDataIndex: Int?,
    )

    data class Chart(
        val name: String,
        val rawEndNote: Int,
        val notesDownL: List<Int>,
        val notesDownR: List<Int>,
        val notesUpL: List<Int>,
        val notesUpR: List<Int>,
    ) {
        val lanes: List<List<Int>> get() = listOf(notesDownL, notesDownR, notesUpL, notesUpR)
        val eventCount: Int get() = lanes.sumOf { it.size }
    }

    val songs: List<Song> by lazy {
        OriginalBeatz2Tables.songRows.mapIndexed { index, row ->
            val fields = row.split('|')
            require(fields.size == 6)
            // A blank delay or amiibo field becomes null through toIntOrNull, so "a|b|c|d||" is
            // still a valid six-field row.
            Song(index, fields[0], fields[1], fields[2], fields[3], fields[4].toIntOrNull(), fields[5].toIntOrNull())
        }
    }
    val charts: Map<String, Chart> by lazy {
        // If two rows share a chart name, associate keeps the later one.
        OriginalBeatz2Tables.chartRows.associate { row ->
            val fields = row.split('|')
            require(fields.size == 6)
            fields[0] to Chart(fields[0], fields[1].toInt(), fields[2].noteList(), fields[3].noteList(),
                fields[4].noteList(), fields[5].noteList())
        }
    }

    /**
     * An empty field gives an empty lane, while a non-numeric entry throws NumberFormatException.
     */
    private fun String.noteList(): List<Int> = if (isEmpty()) emptyList() else split(',').map(String::toInt)

    /**
     * A bad songIndex throws IndexOutOfBoundsException, and getValue throws NoSuchElementException
     * if the referenced chart name is absent.
     */
    fun chart(songIndex: Int, extreme: Boolean): Chart =
        charts.getValue(if (extreme) songs[songIndex].extremeChart else songs[songIndex].normalChart)
}
