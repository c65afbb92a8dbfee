/*
 * Lists the Omok texture, sound and music asset names and draws pieces, a titled panel and buttons
 * through a Painter. Texture names are fixed images plus four state variants for each of six
 * buttons. pieceFrame turns elapsed seconds into a frame index, and piece uses that index to pick
 * a sprite and shift it so every frame lines up with the standing frame.
 */
package com.dalmefen.retrogames

internal object OmokPresentation {
    val textureNames: List<String> = listOf(
        "omok-backgrnd",
        "omok-backgrnd2",
        "omok-mark",
        "omok-win",
        "omok-lose",
        "omok-draw",
        "omok-readyOn",
        "omok-readyOff",
        "omok-turn",
        "omok-black",
        "omok-white",
        "omok-black-1",
        "omok-black-2",
        "omok-white-1",
        "omok-white-2",
    ) + listOf("btReady", "btStart", "btAbsten", "btDraw", "btRefund", "btExit")
        .flatMap { name -> listOf("normal", "pressed", "disabled", "mouseOver").map { "omok-$name-$it" } }

    val soundAssets: Map<Int, String> = mapOf(
        101 to "omok-Enter.wav",
        102 to "omok-Ready.wav",
        103 to "omok-Mushroom.wav",
        104 to "omok-Slime.wav",
        105 to "omok-Win.wav",
        106 to "omok-Loose.wav",
        107 to "omok-Draw.wav",
    )
    const val musicAsset: String = "omok-FloralLife.flac"

    const val pieceFrameSeconds: Double = 0.18
    data class Frame(val width: Int, val height: Int, val originX: Int, val originY: Int)
    /**
     * Each sheet holds three frames of size and origin shift; index 0 is the standing pose that
     * anchors the other frames.
     */
    val mushroomFrames = listOf(Frame(23, 21, 0, 0), Frame(23, 22, 0, 1), Frame(23, 21, 0, 1))
    val slimeFrames = listOf(Frame(23, 22, 0, 0), Frame(23, 22, 0, 0), Frame(21, 22, -1, 0))

    // Only the animated piece (last move, or the winner's pieces) cycles through its frames.
    fun pieceFrame(seconds: Double, index: Int, last: Int, player: Int, winner: Int): Int =
        if (player in 1..2 && if (winner == 0) index == last else winner == player)
            ((seconds.coerceAtLeast(0.0) / pieceFrameSeconds).toLong() % 3L).toInt()
        else 0

    /**
     * Player 1 uses the mushroom sheet and "black" textures; any other value uses slime and
     * "white".
     */
    fun piece(painter: Painter, player: Int, x: Float, y: Float, scale: Float, frame: Int = 0) {
        // Only three frames exist per sheet, and only frames 1 and 2 have suffixed textures.
        require(frame in 0..2)
        val sheet = if (player == 1) mushroomFrames else slimeFrames
        val current = sheet[frame]
        val stand = sheet[0]
        val suffix = if (frame == 0) "" else "-$frame"
        // Example: player 1, frame 1, x = y = 100, scale 2 gives left 100 - 11.5*2 = 77, top 100 -
        // (10.5 + 1)*2 = 77, size 46 by 44.
        painter.image(
            "omok-${if (player == 1) "black" else "white"}$suffix",
            x - (stand.width / 2f + current.originX) * scale,
            y - (stand.height / 2f + current.originY) * scale,
            current.width * scale,
            current.height * scale,
        )
    }

    fun panel(painter: Painter, title: String, detail: String) {
        painter.rect(0f, 0f, 360f, 360f, -1)
        // Copies a 340 by 278 region starting at x 394 of the background texture.
        painter.imageRegion("omok-backgrnd", 10f, 34f, 340f, 278f, 394f, 0f, 340f, 278f)
        painter.rect(26f, 51f, 308f, 25f, -1444358)
        painter.text(title, 180f, 68f, 15f, -14070173, true)
        painter.rect(18f, 87f, 324f, 135f, -1)
        painter.text(detail, 180f, 242f, 12f, -13214608, true)
    }

    fun button(painter: Painter, label: String, x: Float, y: Float, width: Float, selected: Boolean, enabled: Boolean = true) {
        // Ready and Start use a 96 by 29 source, the rest 43 by 18; the height keeps that ratio,
        // so width 86 gives height 36.
        val sourceWidth = if (label == "btReady" || label == "btStart") 96f else 43f
        val sourceHeight = if (label == "btReady" || label == "btStart") 29f else 18f
        // Disabled wins over selected, and the pressed variant is never chosen here.
        val state = if (!enabled) "disabled" else if (selected) "mouseOver" else "normal"
        val height = width * sourceHeight / sourceWidth
        painter.image("omok-$label-$state", x, y, width, height)
        if (selected) {
            painter.line(x - 3f, y - 3f, x + width + 3f, y - 3f, -1858262, 2f)
            painter.line(x - 3f, y + height + 3f, x + width + 3f, y + height + 3f, -1858262, 2f)
        }
    }
}
