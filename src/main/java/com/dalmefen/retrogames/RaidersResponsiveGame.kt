/*
 * Flags a game sets to choose the compact or round presentation.
 */
package com.dalmefen.retrogames

internal interface RaidersResponsiveGame {
    var compactPresentation: Boolean
    var roundPresentation: Boolean
}
