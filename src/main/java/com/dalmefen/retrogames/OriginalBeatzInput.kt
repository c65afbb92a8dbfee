/*
 * Turns one tick of drum button edges and held bits into sounds and note judgments, keeping
 * firstLeft and pendingTicks between calls to poll. A double note hit on only one side opens a
 * three-tick window in which hitting the other side calls upgrade instead of judging new notes.
 */
package com.dalmefen.retrogames

internal class OriginalBeatzInput {
    var firstLeft = false
        private set
    var pendingTicks = 0
        private set
    var heldScale = 1f
        private set

    fun <N> poll(
        mode: Int,
        edges: Int,
        held: Int,
        nearest: () -> N?,
        type: (N) -> Int,
        sound: (Int) -> Unit,
        judge: (N, Boolean) -> Unit,
        upgrade: () -> Unit,
    ) {
        if (mode <= 0) return
        // The lowest matching index wins when several buttons on one side are pressed, and -1
        // means none.
        val left = leftMasks.indexOfFirst { edges and it != 0 }
        val right = rightMasks.indexOfFirst { edges and it != 0 }
        // Set before the window check, so the scale updates on every tick while mode is positive.
        heldScale = if ((leftMasks + rightMasks).any { held and it != 0 }) 1.5f else 1f
        // Example: mode 2 with left index 1 gives 10+400+1 = 411, and right sounds sit five ids
        // above the left ones.
        if (left >= 0) sound((mode - 1) * 10 + 400 + left)
        if (right >= 0) sound((mode - 1) * 10 + 405 + right)
        if (pendingTicks > 0) {
            if ((left >= 0 && !firstLeft) || (right >= 0 && firstLeft)) upgrade()
            // Each window tick returns early, so sounds still play but no note is judged.
            pendingTicks--
            return
        }
        val note = nearest() ?: return
        if (left < 0 && right < 0) return
        // Type 0 needs the left side and type 1 the right, so pressing only the wrong side judges
        // false, and other types are ignored.
        when (type(note)) {
            0 -> judge(note, left >= 0)
            1 -> judge(note, right >= 0)
            2 -> {
                val both = left >= 0 && right >= 0
                judge(note, both)
                if (!both) {
                    // Wait a few ticks for the other side to complete the double hit
                    firstLeft = left >= 0
                    pendingTicks = 3
                }
            }
        }
    }

    companion object {
        // Button bit masks for the left and right drum
        val leftMasks = listOf(
            0x20000,
            0x40000,
            0x10000,
            0x80000,
            0x2000,
        )
        val rightMasks = listOf(
            0x2,
            0x10,
            0x8,
            0x1,
            0x4000,
        )

        /**
         * Each side's list index here is also the sound offset used in poll.
         */
        fun drumMask(action: Action) = when (action) {
            Action.DOWN -> leftMasks[0]
            Action.LEFT -> leftMasks[1]
            Action.UP -> leftMasks[2]
            Action.RIGHT -> leftMasks[3]
            Action.L -> leftMasks[4]
            Action.B -> rightMasks[0]
            Action.Y -> rightMasks[1]
            Action.X -> rightMasks[2]
            Action.A -> rightMasks[3]
            Action.R -> rightMasks[4]
            else -> 0
        }

        /**
         * Touch input reaches only the first mask of each side.
         */
        fun touchMask(action: Action) = when (action) {
            Action.L, Action.A -> leftMasks[0]
            Action.B, Action.R -> rightMasks[0]
            else -> 0
        }
    }
}
