/*
 * Checks initials normalization, and that letter cycling wraps around the alphabet while slot
 * moves clamp to 0..2.
 */
package com.dalmefen.retrogames

import org.junit.Assert.assertEquals
import org.junit.Test

class ArcadeInitialsTest {
    @Test
    fun normalizeKeepsThreeLettersOrDigits() {
        assertEquals("PLA", ArcadeInitials.normalize("Player"))
        assertEquals("JOA", ArcadeInitials.normalize("jo"))
        assertEquals("AAA", ArcadeInitials.normalize(""))
        assertEquals("AB1", ArcadeInitials.normalize("a,b;1"))
        assertEquals("---", ArcadeInitials.normalize("---"))
    }

    @Test
    fun cycleWrapsAndSlotsClamp() {
        val editor = ArcadeInitials("zz9")
        editor.select(3)
        editor.cycle(2)
        editor.move(-5)
        editor.cycle(-27)
        assertEquals(0, editor.slot)
        // "zz9" becomes "ZZ9"; select(3) clamps to slot 2, where +2 takes 9 (index 35) to index 1,
        // B; move(-5) clamps to slot 0, where -27 takes Z (index 25) to -2 mod 36 = 34, which is
        // 8.
        assertEquals("8ZB", editor.value)
    }
}
