/*
 * Holds the display titles for the beatz2 music as one read-only list of strings, most of them a
 * title followed by a dash and a credit.
 */
package com.dalmefen.retrogames

object OriginalBeatz2Text {
    val names = listOf("Inkoming! - Wet Floor", "Rip Entry - Wet Floor", "Undertow - Wet Floor", "Don't Slip - Wet Floor", "Endolphin Surge - Wet Floor", "Now or Never! - Wet Floor", "Turf Master - Wet Floor", "Ink Another Day - Wet Floor", "Low Tide", "Octo Canyon - Turquoise October", "Octo Eight-Step - Turquoise October", "The Girl from Inkopolis - Turquoise October", "Buoyant Boogie - Turquoise October", "Shooting Starfish - Turquoise October", "Octarmaments - Turquoise October", "Bomb Rush Blush - DJ Octavio feat. Callie", "Tidal Rush - DJ Octavio feat. Callie vs. Marie", "Spicy Calamari Inkantation - Squid Sisters", "Fresh Start - Squid Sisters", "Color Pulse - Off the Hook", "Ebb & Flow - Off the Hook", "Acid Hues - Off the Hook", "Muck Warfare - Off the Hook", "Now or Never! - Off the Hook", "Fest Zest - Off the Hook", "Party's Over - Off the Hook", "Inkopolis News - Off the Hook", "New You", "Without a Dop Doubt", "Dubble Bath (DIY Remix) - Bob Dub", "Happy Little Workers - Grizzco Industries", "Deluge Dirge - \u03c9-3", "Fishing Frenzy - \u03c9-3", "Ever Further - Grizzco Industries", "Splattack! - Squid Squad", "Seaskape - Squid Squad", "Shellfie - Chirpy Chips", "Split & Splat - Chirpy Chips", "Hooked - Hightide Era", "Sucker Punch - Hightide Era", "Bomb Rush Blush - Callie", "Tide Goes Out - Marie")
}
