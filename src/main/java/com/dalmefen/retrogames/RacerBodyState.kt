/*
 * Names five states, WAIT through FINISHED, for a racer body.
 */
package com.dalmefen.retrogames

enum class RacerBodyState {
    WAIT,

    RACING,

    EATEN,

    MISSED,

    FINISHED,
}
