/*
 * Holds the ball game's numeric rules: enemy kind codes, a sound table, radii, score bonuses, and
 * the expansion of a stage's rows into enemy definitions. The sound table maps ids from 201 upward
 * to file names in list order, so 201 is ball-attack.wav. The bonus formulas share a tier
 * multiplier taken from the stage's group of ten.
 */
package com.dalmefen.retrogames

object OriginalBallRules {
    const val JELLYFISH = 0
    const val STARFISH = 1
    const val URCHIN = 2
    const val SUNFISH = 3
    const val FRAGMENT = 4

    val sounds = listOf(
        "attack", "attack-start", "toss", "bound", "jump", "point", "receive", "stick",
        "clear", "gameover", "allclear", "continue-yes", "continue-no",
    ).mapIndexed { index, name -> index + 201 to "ball-$name.wav" }.toMap()

    /**
     * used 0 gives radius 12, used 1 gives 18, and anything else gives 27.
     */
    fun ballRadius(used: Int) = 12f * when {
        used == 0 -> 1f
        used == 1 -> 1.5f
        else -> 2.25f
    }

    fun enemyRadius(kind: Int) = if (kind == FRAGMENT) 9f else 18f

    fun points(kind: Int) = when (kind) { JELLYFISH -> 1; STARFISH -> 3; else -> 0 }

    /**
     * Stages 1 to 10 give 300, 11 to 20 give 600, and later stages give 1000.
     */
    fun stageBonus(stage: Int) = when ((stage - 1) / 10) {
        0 -> 300
        1 -> 600
        else -> 1000
    }

    /**
     * Multiplies before dividing to keep precision under integer division, and goal must be
     * nonzero; stage 12 with 15 points against a goal of 10 gives 5 * 1000 / 10 * 2 = 1000.
     */
    fun pointBonus(stage: Int, points: Int, goal: Int) = (points - goal) * 1000 / goal * ((stage - 1) / 10 + 1)

    fun ballBonus(stage: Int, remaining: Int) = when (remaining) {
        1 -> 200
        2 -> 500
        else -> 0
    } * ((stage - 1) / 10 + 1)

    fun texture(kind: Int) = when (kind) {
        STARFISH -> "starfish"; URCHIN -> "urchin"; SUNFISH, FRAGMENT -> "sunfish"; else -> "jellyfish"
    }

    /**
     * Computes this * multiplier + add in double and then rounds back to float.
     */
    private fun Float.madd(multiplier: Float, add: Float) = (this.toDouble() * multiplier + add).toFloat()

    /**
     * Each row gives a count and a kind, then base anchor, release and target positions, a
     * per-index anchor step, and one step shared by release and target. All of these are in
     * 36-unit grid cells offset by 40 and -188; with base 1 and step 2, index 3 gives x = 7 * 36 +
     * 40 = 292. stage is 1-based.
     */
    fun layout(stage: Int): List<OriginalBallEnemy> {
        val definitions = mutableListOf<OriginalBallEnemy>()
        OriginalStages.balls[stage - 1].rows.forEach { row ->
            val count = row[0].toInt()
            repeat(count) { index ->
                val anchorX = row[4].madd(index.toFloat(), row[2]) * 36 + 40
                val anchorY = row[5].madd(index.toFloat(), row[3]) * 36 - 188
                val releaseX = row[10].madd(index.toFloat(), row[6]) * 36 + 40
                val releaseY = row[11].madd(index.toFloat(), row[7]) * 36 - 188
                val targetX = row[10].madd(index.toFloat(), row[8]) * 36 + 40
                val targetY = row[11].madd(index.toFloat(), row[9]) * 36 - 188
                // Ids match list positions, so each sunfish's fragments take the ids directly
                // after it.
                val id = definitions.size
                definitions += OriginalBallEnemy(id, row[1].toInt(), anchorX, anchorY, releaseX, releaseY, targetX, targetY, row[12])
                // A sunfish is followed by its four fragments, linked back to it by id.
                if (row[1].toInt() == SUNFISH) {
                    repeat(4) {
                        definitions += OriginalBallEnemy(
                            definitions.size, FRAGMENT, anchorX, anchorY, 40f, -188f, 40f, -188f,
                            0f, parent = id, active = false,
                        )
                    }
                }
            }
        }
        return definitions
    }
}
