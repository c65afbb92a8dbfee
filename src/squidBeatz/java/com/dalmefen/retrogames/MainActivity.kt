/*
 * Runs ArcadeActivity for the squidBeatz game, without the watch layout.
 */
package com.dalmefen.retrogames

class MainActivity : ArcadeActivity() {
    override val wear = false
    override val gameId: String get() = "squidBeatz"
}
