package com.dalmefen.retrogames

// Each digit is placed at a fixed position on the 1280x960 panel, scaled to
// the target size.
object OriginalRaidersCountdown {
    val textureNames: List<String> = (1..3).map { "raiders-countdown-$it" }

    /**
     * Ticks 0-38 show 3, ticks 39-78 show 2, and later ticks show 1.
     */
    fun digit(ticks: Int): Int = when {
        ticks < 39 -> 3
        ticks < 79 -> 2
        else -> 1
    }

    fun render(p: Painter, width: Float, height: Float, digit: Int) {
        val sx = width / 1280f
        val sy = height / 960f
        // A 512-unit square at (384, 224) is centred on the 1280x960 panel.
        p.imageMapped(
            "raiders-countdown-${digit.coerceIn(1, 3)}",
            384f * sx,
            224f * sy,
            512f * sx,
            512f * sy,
            0xffffff,
            0xffffffff.toInt()
        )
    }
}
