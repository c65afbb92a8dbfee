/*
 * Sizes the end-of-round result panel from the viewport and mode flags, then draws it through a
 * Painter. render recomputes the Layout on every call and paints the framed panel and the SCORE
 * and RANK lines. Only from frame 60 on does it add the RETRY and QUIT rows, each placed with
 * Layout.rowCenter. The cursor image is drawn for each row whose bit is set in cursorMask, and
 * highlight decides which header lines switch to the alternate color.
 */
package com.dalmefen.retrogames

import com.dalmefen.retrogames.RecoveredRaidersResultData.BOTTOM
import com.dalmefen.retrogames.RecoveredRaidersResultData.HEADER
import com.dalmefen.retrogames.RecoveredRaidersResultData.HEIGHT
import com.dalmefen.retrogames.RecoveredRaidersResultData.ROW
import com.dalmefen.retrogames.RecoveredRaidersResultData.WIDTH

object RecoveredRaidersResult {
    data class Layout(
        val x: Float,
        val y: Float,
        val width: Float,
        val height: Float,
        val rowHeight: Float,
        val scale: Float,
        val adaptive: Boolean,
    ) {
        /**
         * The panel reaches BOTTOM design units below the two button rows, while height covers
         * only the header and the rows.
         */
        val panelHeight: Float get() = height + BOTTOM * scale

        /**
         * Vertical middle of a button row: at scale 1 with rowHeight 70, row 0 is at y + 190 + 35
         * and row 1 is at y + 295.
         */
        fun rowCenter(row: Int): Float = y + HEADER * scale + (row + 0.5f) * rowHeight
    }

    data class Highlight(val score: Boolean, val rank: Boolean)

    val textureNames = listOf("raiders-result-cursor")

    /**
     * A score counts as a new best only when it is strictly above the prior best, with a negative
     * prior read as 0, so a score of 0 is never highlighted; rank is highlighted once its index
     * reaches the game's maximum.
     */
    fun highlight(score: Int, priorBestScore: Int, rankIndex: Int, maximum: Int): Highlight =
        Highlight(score = score > priorBestScore.coerceAtLeast(0), rank = rankIndex >= maximum)

    fun layout(
        viewportWidth: Float,
        viewportHeight: Float,
        round: Boolean,
        compact: Boolean,
    ): Layout {
        /**
         * An empty or negative viewport gives an all-zero, non-adaptive layout.
         */
        if (viewportWidth <= 0f || viewportHeight <= 0f) {
            return Layout(0f, 0f, 0f, 0f, 0f, 0f, false)
        }
        /**
         * Tall viewports count as adaptive too: a 1000 by 1400 viewport qualifies because 1400 >=
         * 1350.
         */
        val adaptive = round || compact || viewportHeight >= viewportWidth * 1.35f
        /**
         * Each mode lets the design size fill a different share of the viewport; the default case
         * fits a 1280 by 960 reference, so a 1280 by 960 viewport gives scale 1.
         */
        val raw = when {
            round -> minOf(viewportWidth, viewportHeight) * 0.78f / WIDTH
            compact -> minOf(viewportWidth * 0.9f / WIDTH, viewportHeight * 0.7f / HEIGHT)
            adaptive -> viewportWidth * 0.9f / WIDTH
            else -> minOf(viewportWidth / 1280f, viewportHeight / 960f)
        }
        /**
         * A floor on row height that does not shrink with the scale: a 360 by 360 compact viewport
         * scales ROW to about 32.4 but gets rows of 48.
         */
        val minimumRow =
            if (round) minOf(viewportWidth, viewportHeight) * 40f / 360f
            else if (compact) minOf(viewportWidth, viewportHeight) * 48f / 360f
            else if (adaptive) minOf(viewportWidth, viewportHeight) * 96f / 400f
            else 0f
        val rowHeight = maxOf(ROW * raw, minimumRow)
        val width = WIDTH * raw
        /**
         * Height uses the floored rowHeight, so the panel can grow past the design HEIGHT; at
         * scale 1 it is 330, plus BOTTOM makes 370, and on 1280 by 960 the panel lands at x 290, y
         * 295.
         */
        val height = HEADER * raw + rowHeight * 2f
        return Layout(
            x = (viewportWidth - width) / 2f,
            y = (viewportHeight - height - BOTTOM * raw) / 2f,
            width = width,
            height = height,
            rowHeight = rowHeight,
            scale = raw,
            adaptive = adaptive,
        )
    }

    fun render(
        painter: Painter,
        gameId: GameId,
        score: Int,
        selectedRow: Int,
        frame: Int,
        viewportWidth: Float,
        viewportHeight: Float,
        round: Boolean,
        compact: Boolean,
        priorBestScore: Int = 0,
        cursorVisible: Boolean = true,
        cursorMask: Int = if (cursorVisible) 1 shl selectedRow else 0,
    ) {
        // Nothing is drawn before frame 1 or into an empty viewport.
        if (frame < 1 || viewportWidth <= 0f || viewportHeight <= 0f) return
        val layout = layout(viewportWidth, viewportHeight, round, compact)
        val scale = layout.scale
        val data = RecoveredRaidersResultData

        // Adaptive layouts first cover the whole viewport behind the panel.
        if (layout.adaptive) {
            painter.rect(0f, 0f, viewportWidth, viewportHeight, 0x99000000.toInt())
        }
        // The border comes from a full-size rect with a second rect, inset by 5 design units on
        // every side, painted over it.
        val border = 5f * scale
        painter.rect(layout.x, layout.y, layout.width, layout.panelHeight, 0xFFFFFFFF.toInt())
        painter.rect(
            layout.x + border,
            layout.y + border,
            layout.width - border * 2f,
            layout.panelHeight - border * 2f,
            0xFF000000.toInt(),
        )
        val rankIndex =
            RecoveredRaidersRank.index(RecoveredRaidersRank.type(gameId), score)
        val colorBoost = highlight(
            score = score,
            priorBestScore = priorBestScore,
            rankIndex = rankIndex,
            maximum = RecoveredRaidersRank.maximumIndex(gameId),
        )
        val scoreColor = if (colorBoost.score) 0xFFFFFF00.toInt() else 0xFFFFFFFF.toInt()
        val rankColor = if (colorBoost.rank) 0xFFFFFF00.toInt() else 0xFFFFFFFF.toInt()

        // x is in design units relative to the panel and is scaled here, while y is already an
        // absolute baseline computed by the caller.
        fun text(value: String, x: Float, y: Float, color: Int = 0xFFFFFFFF.toInt()) {
            OriginalRaidersFont.draw(
                painter = painter,
                text = value,
                x = layout.x + x * scale,
                baseline = y,
                xEm = data.EM * scale,
                color = color,
            )
        }
        text("SCORE", data.SCORE_X, layout.y + data.SCORE_BASELINE * scale, scoreColor)
        // Scores are zero-padded to five digits, so 42 shows as 00042; longer scores are left
        // whole.
        text(
            score.toString().padStart(5, '0'),
            data.VALUE_X,
            layout.y + data.SCORE_BASELINE * scale,
            scoreColor,
        )
        text("RANK", data.SCORE_X, layout.y + data.RANK_BASELINE * scale, rankColor)
        text(
            RecoveredRaidersRank.rank(gameId, score),
            data.VALUE_X,
            layout.y + data.RANK_BASELINE * scale,
            rankColor,
        )
        // The button rows and cursor appear only from frame 60 onward.
        if (frame < 60) return
        for (row in 0..1) {
            val center = layout.rowCenter(row)
            // The default cursorMask sets only the bit of selectedRow, or no bit when
            // cursorVisible is false; a caller can pass both bits to show two cursors.
            if ((cursorMask and (1 shl row)) != 0) {
                painter.image(
                    name = "raiders-result-cursor",
                    x = layout.x + data.CURSOR_X * scale,
                    y = center - data.CURSOR_TOP * scale,
                    w = data.CURSOR_SIZE * scale,
                    h = data.CURSOR_SIZE * scale,
                )
            }
            text(
                value = if (row == 0) "RETRY" else "QUIT",
                x = data.BUTTON_X,
                y = center + data.BASELINE * scale,
            )
        }
    }
}
