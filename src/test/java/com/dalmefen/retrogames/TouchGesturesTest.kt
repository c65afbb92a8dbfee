package com.dalmefen.retrogames

import org.junit.Assert.assertEquals
import org.junit.Test

class TouchGesturesTest {
    @Test
    fun tapDoubleTapAndLongPress() {
        val log = mutableListOf<String>()
        val gestures = TouchGestures({ log += "+$it" }, { log += "-$it" })
        // A tap sends A only once the double-tap window has passed.
        gestures.down(0.0); gestures.up(0.1); gestures.update(0.3)
        assertEquals(emptyList<String>(), log)
        gestures.update(0.34)
        assertEquals(listOf("+A", "-A"), log)
        // A second tap inside the window sends B instead.
        log.clear()
        gestures.down(1.0); gestures.up(1.1); gestures.down(1.2); gestures.up(1.25); gestures.update(2.0)
        assertEquals(listOf("+B", "-B"), log)
        // A hold past the long-press time holds A until the lift, and B after a first tap.
        log.clear()
        gestures.down(3.0); gestures.update(3.31)
        assertEquals(listOf("+A"), log)
        gestures.up(3.5)
        gestures.down(4.0); gestures.up(4.05); gestures.down(4.1); gestures.update(4.41); gestures.up(4.5)
        assertEquals(listOf("+A", "-A", "+B", "-B"), log)
    }
}
