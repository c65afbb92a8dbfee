/*
 * Lists the playable games as enum entries. Each entry carries a lookup string, a title, a
 * subtitle, an ARGB accent color and its instruction lines. from() turns a lookup string back into
 * an entry and falls back to OMOK when nothing matches. Game.renderGameplay also checks for OMOK:
 * it paints a white backdrop and skips the star tiles that every other entry is drawn over.
 */
package com.dalmefen.retrogames

/**
 * All fourteen id strings are distinct, so from() has at most one match. They also differ from the
 * constant names (JUMP is "squidJump"). Renaming a constant therefore leaves lookups intact, while
 * editing an id string makes from() send earlier values of it to OMOK. Accent colors are not
 * unique, so they cannot identify a game.
 */
enum class GameId(
    val id: String,
    val title: String,
    val subtitle: String,
    val accent: Int,
    val instructions: List<String>
) {
    /**
     * Kotlin types 0xFFB9FF66 as a Long because it exceeds Int.MAX_VALUE. toInt() keeps the low 32
     * bits, giving the negative Int -4587674 with the same ARGB bit pattern. Every accent below
     * uses the same conversion.
     */
    OMOK(
        "omok",
        "Slime & Mushroom",
        "OMOK · MAPLESTORY",
        0xFFB9FF66.toInt(),
        listOf(
            "Place five pieces in a straight line.",
            "Tap to aim, then tap again to place.",
            "Arrows move. A / Enter places a piece.",
            "B or Pause > Zoom changes the view.",
            "Strict rules forbid double open threes.",
            "Choose computer or pass & play in Settings."
        )
    ),
    /**
     * Shares its accent with OMOK and HOPPING. The id keeps the camel-case "squidJump" form, and
     * from() compares it exactly, so "squidjump" would not match.
     */
    JUMP(
        "squidJump",
        "Squid Jump",
        "SPLATOON · 2015",
        0xFFB9FF66.toInt(),
        listOf(
            "Climb above the rising purple ink.",
            "Hold A to charge; release to jump.",
            "Steer with arrows, stick, touch or tilt.",
            "Land on platforms to charge again.",
            "Ice, moving clouds and belts appear higher up."
        )
    ),
    /**
     * Shares its accent 0xFF71DBEA with JUGGLING.
     */
    RACER(
        "squidRacer",
        "Squid Racer",
        "SPLATOON · 2015",
        0xFF71DBEA.toInt(),
        listOf(
            "Beat the clock across 25 courses.",
            "A accelerates. Hold B to drift.",
            "Steer while drifting, release to launch.",
            "Follow the course to its finish line.",
            "Avoid jellyfish and collect power-ups."
        )
    ),
    /**
     * The id "squidball" is all lower case after "squid", unlike the other squid ids. A lookup of
     * "squidBall" would therefore fall back to OMOK.
     */
    BALL(
        "squidball",
        "Squidball",
        "SPLATOON · 2015",
        0xFFFF7FA7.toInt(),
        listOf(
            "Bump the ball, then spike the targets.",
            "Move under the ball to bounce it upward.",
            "Hold A to jump after receiving. Tap again to spike.",
            "Steer while spiking to change the angle.",
            "Three ball sizes per stage; 30 stages."
        )
    ),
    /**
     * Shares its accent with TABLETURF.
     */
    BEATZ(
        "squidBeatz",
        "Squid Beatz",
        "SPLATOON · 2015",
        0xFFAC92FF.toInt(),
        listOf(
            "Hit the notes as they reach the target.",
            "Touch left/right for the two note groups.",
            "Controller: D-pad/L left; face buttons/R right.",
            "Keyboard: Space left; J right.",
            "Pause > Song and mode opens the selector.",
            "Adjust audio offset in Settings."
        )
    ),
    /**
     * Its id is BEATZ's id plus "2". Because from() uses full equality rather than a prefix test,
     * "squidBeatz" never resolves here and "squidBeatz2" never resolves to BEATZ.
     */
    BEATZ2(
        "squidBeatz2",
        "Squid Beatz 2",
        "SPLATOON 2 · 2017",
        0xFFFF7FA7.toInt(),
        listOf(
            "Choose from 42 original songs and two charts each.",
            "Upper touch regions play shoulder notes; lower regions play face / direction notes.",
            "Large notes need both sides together.",
            "Keyboard: Z / C upper, arrows / Space lower.",
            "Controller shoulders, triggers, directions and face buttons retain their original sounds.",
            "Plus / P starts or stops. Minus / M changes mode.",
            "Pause > Song and mode opens the selector."
        )
    ),
    /**
     * Shares 0xFFFFCD76 with LANDING and PLINKO.
     */
    MINING(
        "mining",
        "Mining",
        "SPLATOON RAIDERS · 2026",
        0xFFFFCD76.toInt(),
        listOf(
            "Drill downward before the clock expires.",
            "Left/right steer; hold A to accelerate.",
            "Collect crystals to extend your time.",
            "Boulders and walls slow your drill.",
            "Start with 40 seconds. Go for distance."
        )
    ),
    HOPPING(
        "hopping",
        "Hopping",
        "SPLATOON RAIDERS · 2026",
        0xFFB9FF66.toInt(),
        listOf(
            "Keep your squid friend bouncing.",
            "Move beneath it; hold A for a higher jump.",
            "Stomp Salmonids and collect crystals.",
            "Dropping the squid costs 10 seconds.",
            "Start with 60 seconds."
        )
    ),
    JUGGLING(
        "juggling",
        "Juggling",
        "SPLATOON RAIDERS · 2026",
        0xFF71DBEA.toInt(),
        listOf(
            "Keep the Salmonids in the air.",
            "Left stick moves the left paddle.",
            "Right stick or B + directions: right paddle.",
            "Move + ZL / L: bot dash; ZR / R: squid dash.",
            "Touch either half to position its paddle.",
            "Five drops end the run; collect crystals."
        )
    ),
    LANDING(
        "landing",
        "Landing",
        "SPLATOON RAIDERS · 2026",
        0xFFFFCD76.toInt(),
        listOf(
            "Land your bot softly on the green pad.",
            "L / Q turns left; R / E turns right.",
            "A / Space fires both boosters.",
            "Short pulses keep your craft upright.",
            "Collect crystals across ten stages."
        )
    ),
    CARDS(
        "matchCards",
        "Match Cards",
        "MAPLESTORY · GAME PARK",
        0xFFFF7FA7.toInt(),
        listOf(
            "Find matching pairs of monster cards.",
            "A match earns a point and another turn.",
            "Most pairs wins. Ties are possible.",
            "Arrows move the cursor. A flips a card.",
            "Choose 12, 20 or 30 cards in Settings."
        )
    ),
    /**
     * The only entry whose accent is 0xFFF9D64A.
     */
    FLAPPY(
        "flappyBird",
        "Flappy Bird",
        "CLASSIC · .GEARS",
        0xFFF9D64A.toInt(),
        listOf(
            "Tap anywhere to flap; avoid the pipes.",
            "A / Space / Enter also flaps.",
            "One point for each cleared pipe.",
            "Hold does not repeat: release and tap again.",
            "Tilt does not affect the bird."
        )
    ),
    TABLETURF(
        "tableturf",
        "Tableturf Battle",
        "SPLATOON 3 · PRACTICE",
        0xFFAC92FF.toInt(),
        listOf(
            "Cover more of the board in 12 turns.",
            "Choose one of four cards; B rotates.",
            "Place next to your ink. X changes card.",
            "Y passes. R toggles a special attack.",
            "Surround special cells to earn points."
        )
    ),
    /**
     * The semicolon after this last entry is required because the enum declares a body with
     * members after its constants.
     */
    PLINKO(
        "plinko",
        "Plinko",
        "ORIGINAL · IDLE",
        0xFFFFCD76.toInt(),
        listOf(
            "Balls drop automatically. There is no failure.",
            "Buckets pay ball value times their multiplier.",
            "Gold pins turn balls gold for a 3x payout.",
            "Green pins split balls; each keeps half, rounded up.",
            "Tap upgrades once to buy. Buy x10 buys ten levels.",
            "The store stays open while the board runs.",
            "Saved progress earns up to eight hours offline."
        )
    );

    /**
     * Puts from() on the type itself, so callers write GameId.from(text) without holding an entry.
     */
    companion object {
        /**
         * Scans entries in declaration order, so "squidBeatz2" yields BEATZ2, while "Omok", "" or
         * any unknown text yields OMOK. It never returns null.
         */
        fun from(id: String) = entries.firstOrNull { it.id == id } ?: OMOK
    }
}
