/*
 * Supplies two fixed data tables for the landing stage and does no work of its own: a JSON text of
 * named frame tracks that point at landing-stage image names, and a list of 28 map strings, each
 * made of semicolon-separated parts of nine comma-separated integers. Nothing here parses either
 * table, so whatever reads them must decode the JSON and split the map strings itself, and any
 * edit must keep every entry in the same shape. The JSON is a compile-time constant, and the map
 * list is a read-only List built once, when the object is first accessed.
 */
package com.dalmefen.retrogames

/**
 * Holds the landing stage's JSON-formatted animation table as a string constant.
 */
object RecoveredLandingData {
    /**
     * A JSON object keyed by track name, where each value is a two-element array: an integer, then
     * a list of [number, image name] pairs whose numbers rise from 0.0. Wind01 to Wind07 place
     * pairs at 0, 9, 18 and 27 beside 36, the two wing tracks at 0, 8 and 16 beside 23, and Rotate
     * holds one pair; Type instead keys 38 pairs from 0.0 to 37.0, one per image, including the
     * wing and Rotate images. Being const, the text is copied into each use site at build time, so
     * other modules see an edit only once they are rebuilt.
     */
    const val animations: String =
        "{\"AnimationWingG\":[23,[[0.0,\"raiders-landing-stage-sakewings-s-g-00\"],[8.0,\"raiders-landing-stage-sakewings-s-g-01\"],[16.0,\"raiders-landing-stage-sakewings-s-g-02\"]]],\"AnimationWingR\":[23,[[0.0,\"raiders-landing-stage-sakewings-s-r-00\"],[8.0,\"raiders-landing-stage-sakewings-s-r-01\"],[16.0,\"raiders-landing-stage-sakewings-s-r-02\"]]],\"Rotate\":[14,[[0.0,\"raiders-landing-stage-jump-flower-00\"]]],\"Type\":[37,[[0.0,\"raiders-landing-stage-soltcoin-00\"],[1.0,\"raiders-landing-stage-jump-flower-00\"],[2.0,\"raiders-landing-stage-sakewings-s-r-00\"],[3.0,\"raiders-landing-stage-sakewings-s-r-01\"],[4.0,\"raiders-landing-stage-sakewings-s-r-02\"],[5.0,\"raiders-landing-stage-sakewings-s-g-00\"],[6.0,\"raiders-landing-stage-sakewings-s-g-01\"],[7.0,\"raiders-landing-stage-sakewings-s-g-02\"],[8.0,\"raiders-landing-stage-bg-landing-parts01\"],[9.0,\"raiders-landing-stage-bg-landing-parts02\"],[10.0,\"raiders-landing-stage-bg-landing-parts03\"],[11.0,\"raiders-landing-stage-bg-landing-parts04\"],[12.0,\"raiders-landing-stage-bg-landing-parts05\"],[13.0,\"raiders-landing-stage-bg-landing-parts06\"],[14.0,\"raiders-landing-stage-bg-landing-parts07\"],[15.0,\"raiders-landing-stage-bg-landing-parts08\"],[16.0,\"raiders-landing-stage-bg-landing-parts09\"],[17.0,\"raiders-landing-stage-bg-landing-parts10\"],[18.0,\"raiders-landing-stage-bg-landing-parts11\"],[19.0,\"raiders-landing-stage-bg-landing-parts12\"],[20.0,\"raiders-landing-stage-bg-landing-parts13\"],[21.0,\"raiders-landing-stage-bg-landing-parts14\"],[22.0,\"raiders-landing-stage-bg-landing-parts15\"],[23.0,\"raiders-landing-stage-bg-landing-parts16\"],[24.0,\"raiders-landing-stage-bg-landing-parts17\"],[25.0,\"raiders-landing-stage-bg-landing-parts18\"],[26.0,\"raiders-landing-stage-bg-landing-parts19\"],[27.0,\"raiders-landing-stage-bg-landing-parts20\"],[28.0,\"raiders-landing-stage-bg-landing-parts21\"],[29.0,\"raiders-landing-stage-bg-landing-parts22\"],[30.0,\"raiders-landing-stage-bg-landing-parts23\"],[31.0,\"raiders-landing-stage-bg-landing-parts24\"],[32.0,\"raiders-landing-stage-bg-landing-parts25\"],[33.0,\"raiders-landing-stage-bg-landing-parts26\"],[34.0,\"raiders-landing-stage-bg-landing-parts27\"],[35.0,\"raiders-landing-stage-bg-landing-parts28\"],[36.0,\"raiders-landing-stage-bg-landing-parts29\"],[37.0,\"raiders-landing-stage-bg-landing-parts30\"]]],\"Wind01\":[36,[[0.0,\"raiders-landing-stage-bg-landing-wind01-00\"],[9.0,\"raiders-landing-stage-bg-landing-wind01-01\"],[18.0,\"raiders-landing-stage-bg-landing-wind01-02\"],[27.0,\"raiders-landing-stage-bg-landing-wind01-03\"]]],\"Wind02\":[36,[[0.0,\"raiders-landing-stage-bg-landing-wind02-00\"],[9.0,\"raiders-landing-stage-bg-landing-wind02-01\"],[18.0,\"raiders-landing-stage-bg-landing-wind02-02\"],[27.0,\"raiders-landing-stage-bg-landing-wind02-03\"]]],\"Wind03\":[36,[[0.0,\"raiders-landing-stage-bg-landing-wind03-00\"],[9.0,\"raiders-landing-stage-bg-landing-wind03-01\"],[18.0,\"raiders-landing-stage-bg-landing-wind03-02\"],[27.0,\"raiders-landing-stage-bg-landing-wind03-03\"]]],\"Wind04\":[36,[[0.0,\"raiders-landing-stage-bg-landing-wind04-00\"],[9.0,\"raiders-landing-stage-bg-landing-wind04-01\"],[18.0,\"raiders-landing-stage-bg-landing-wind04-02\"],[27.0,\"raiders-landing-stage-bg-landing-wind04-03\"]]],\"Wind05\":[36,[[0.0,\"raiders-landing-stage-bg-landing-wind05-00\"],[9.0,\"raiders-landing-stage-bg-landing-wind05-01\"],[18.0,\"raiders-landing-stage-bg-landing-wind05-02\"],[27.0,\"raiders-landing-stage-bg-landing-wind05-03\"]]],\"Wind06\":[36,[[0.0,\"raiders-landing-stage-bg-landing-wind06-00\"],[9.0,\"raiders-landing-stage-bg-landing-wind06-01\"],[18.0,\"raiders-landing-stage-bg-landing-wind06-02\"],[27.0,\"raiders-landing-stage-bg-landing-wind06-03\"]]],\"Wind07\":[36,[[0.0,\"raiders-landing-stage-bg-landing-wind07-00\"],[9.0,\"raiders-landing-stage-bg-landing-wind07-01\"],[18.0,\"raiders-landing-stage-bg-landing-wind07-02\"],[27.0,\"raiders-landing-stage-bg-landing-wind07-03\"]]]}"

    /**
     * The 28 landing maps by slot: 0 opens every run, 1..5 are easy, 6..14 medium, 15..23 hard
     * and 24..27 the finales. Parts are split by ';', each
     * "wCells,hCells,xCell,yCell,kind,range,style,reversedFlags,shiftFlags" (see
     * RecoveredLandingMaps.Part). Every map keeps the pads and the air above them clear, and
     * leaves a route between the pads in either direction.
     */
    val maps: List<String> = listOf(
        "1,1,10,16,3,0,0,0,0;1,1,16,18,3,0,0,0,0;1,1,22,16,3,0,0,0,0",
        "2,15,16,7,0,0,1,0,16842752;1,1,11,15,3,0,0,0,0;1,1,16,17,3,0,0,0,0;1,1,21,15,3,0,0,0,0",
        "4,7,16,20,0,0,2,0,16842752;1,1,16,14,3,0,0,0,16842752;1,1,10,16,3,0,0,0,0;1,1,22,16,3,0,0,0,0",
        "3,14,11,7,0,0,3,0,257;3,14,20,7,0,0,3,0,257;1,1,11,15,3,0,0,0,16843009;1,1,16,13,3,0,0,0,0;1,1,20,15,3,0,0,0,16843009",
        "8,1,16,15,0,0,4,0,16842752;1,1,16,13,3,0,0,0,16842752;1,1,16,18,3,0,0,0,0;1,1,9,19,3,0,0,0,0;1,1,23,19,3,0,0,0,0",
        "2,13,16,6,0,0,5,0,16842752;6,6,16,17,6,0,1,0,0;1,1,16,19,3,0,0,0,16842752;1,1,9,15,3,0,0,0,0;1,1,23,15,3,0,0,0,0",
        "2,16,11,8,0,0,6,0,0;2,8,21,20,0,0,6,0,0;1,1,11,18,3,0,0,0,0;1,1,21,14,3,0,0,0,0;1,1,16,16,3,0,0,0,0",
        "3,3,16,17,2,4,0,0,0;4,11,16,5,0,0,7,0,16842752;1,1,10,18,3,0,0,0,0;1,1,22,18,3,0,0,0,0;1,1,16,22,3,0,0,0,16842752",
        "3,3,16,19,1,6,0,0,0;8,1,16,13,0,0,8,0,16842752;1,1,16,16,3,0,0,0,0;1,1,9,20,3,0,0,0,0;1,1,23,20,3,0,0,0,0",
        "10,6,16,21,0,0,9,0,0;10,13,16,6,0,0,9,0,16842752;1,1,14,15,3,0,0,0,16842752;1,1,16,15,3,0,0,0,16842752;1,1,18,15,3,0,0,0,16842752",
        "2,17,10,8,0,0,10,0,16842752;2,17,22,8,0,0,10,0,16842752;2,10,16,19,0,0,10,0,0;1,1,13,10,3,0,0,0,0;1,1,19,10,3,0,0,0,0;1,1,16,8,3,0,0,0,0",
        "2,15,16,7,0,0,11,0,16842752;16,6,16,19,7,0,2,0,0;1,1,12,19,3,0,0,0,0;1,1,16,19,3,0,0,0,0;1,1,20,19,3,0,0,0,0",
        "3,3,11,18,1,3,0,0,0;3,3,21,15,1,3,0,1,0;4,12,16,6,0,0,12,0,0;1,1,16,17,3,0,0,0,0;1,1,11,14,3,0,0,0,0;1,1,21,20,3,0,0,0,0",
        "2,2,11,17,10,0,0,0,0;2,2,16,20,10,0,0,0,0;2,2,21,17,10,0,0,0,0;6,13,16,6,0,0,13,0,16842752;1,1,16,16,3,0,0,0,0;1,1,11,21,3,0,0,0,0;1,1,21,21,3,0,0,0,0",
        "8,8,16,20,8,0,3,0,0;3,3,16,16,2,2,0,0,0;2,14,9,7,0,0,14,0,0;2,14,23,7,0,0,14,0,0;1,1,9,16,3,0,0,0,0;1,1,23,16,3,0,0,0,0;1,1,16,21,3,0,0,0,0",
        "2,17,8,8,0,0,16,0,16842752;2,17,24,8,0,0,16,0,16842752;2,9,16,19,0,0,16,0,16842752;3,3,12,8,2,3,0,0,0;3,3,20,8,2,3,0,1,0;1,1,12,13,3,0,0,0,0;1,1,20,13,3,0,0,0,0;1,1,16,6,3,0,0,0,0",
        "2,18,13,9,0,0,17,0,0;2,18,19,9,0,0,17,0,0;3,3,16,22,1,4,0,0,16842752;1,1,16,16,3,0,0,0,0;1,1,10,20,3,0,0,0,0;1,1,22,20,3,0,0,0,0",
        "3,3,10,19,1,2,0,0,0;3,3,22,19,1,2,0,1,0;3,3,16,17,2,5,0,0,0;6,12,16,6,0,0,18,0,0;1,1,16,22,3,0,0,0,16842752;1,1,10,15,3,0,0,0,0;1,1,22,15,3,0,0,0,0",
        "2,2,9,15,10,0,0,0,0;2,2,12,19,10,0,0,0,0;2,2,16,15,10,0,0,0,0;2,2,20,19,10,0,0,0,0;2,2,23,15,10,0,0,0,0;4,3,16,22,0,0,19,0,16842752;1,1,12,16,3,0,0,0,0;1,1,20,16,3,0,0,0,0;1,1,16,18,3,0,0,0,16842752",
        "12,13,16,6,0,0,20,0,16842752;12,7,16,20,0,0,20,0,16842752;6,4,13,15,9,0,4,0,0;6,4,19,15,7,0,5,0,0;2,2,16,13,10,0,0,0,16842752;1,1,12,15,3,0,0,0,0;1,1,20,15,3,0,0,0,0",
        "3,3,16,20,4,0,0,0,0;2,14,16,7,0,0,21,0,0;1,1,10,17,3,0,0,0,0;1,1,16,16,3,0,0,0,0;1,1,22,17,3,0,0,0,0",
        "3,13,9,6,0,0,22,0,16843009;3,15,12,7,0,0,22,0,16843009;4,17,16,8,0,0,22,0,16842752;3,15,19,7,0,0,22,0,16843009;3,13,22,6,0,0,22,0,16843009;8,3,16,22,0,0,22,0,16842752;4,4,16,19,6,0,6,0,0;1,1,9,14,3,0,0,0,257;1,1,12,16,3,0,0,0,257;1,1,19,16,3,0,0,0,257;1,1,22,14,3,0,0,0,257",
        "2,2,10,14,10,0,0,0,0;2,2,13,19,10,0,0,0,0;2,2,16,14,10,0,0,0,0;2,2,19,19,10,0,0,0,0;2,2,22,14,10,0,0,0,0;3,3,16,19,2,1,0,0,0;1,1,13,15,3,0,0,0,16842752;1,1,19,15,3,0,0,0,16842752;1,1,16,22,3,0,0,0,0",
        "3,3,11,21,4,0,0,0,0;3,3,21,21,4,0,0,1,0;2,16,16,8,0,0,23,0,0;1,1,10,15,3,0,0,0,0;1,1,16,18,3,0,0,0,0;1,1,22,15,3,0,0,0,0",
        "2,18,10,9,0,0,24,0,0;2,18,22,9,0,0,24,0,0;2,9,16,19,0,0,24,0,16842752;3,3,13,8,2,3,0,0,0;3,3,19,8,2,3,0,1,0;3,3,16,5,4,0,0,0,0;1,1,13,14,3,0,0,0,0;1,1,19,14,3,0,0,0,0;1,1,16,12,3,0,0,0,0",
        "12,12,16,6,0,0,25,0,0;12,6,16,21,0,0,25,0,0;2,2,14,14,10,0,0,0,0;2,2,19,16,10,0,0,0,0;3,3,7,21,4,0,0,0,0;1,1,12,16,3,0,0,0,0;1,1,16,14,3,0,0,0,0;1,1,20,14,3,0,0,0,0",
        "20,11,16,18,7,0,7,0,16842752;3,3,11,18,1,3,0,0,0;3,3,21,18,1,3,0,1,0;3,3,16,16,2,4,0,0,0;4,12,16,6,0,0,26,0,0;1,1,11,14,3,0,0,0,0;1,1,21,22,3,0,0,0,0;1,1,16,22,3,0,0,0,16842752",
        "2,20,8,10,0,0,27,0,0;2,20,24,10,0,0,27,0,0;8,10,16,19,0,0,27,0,0;3,3,16,8,1,3,0,0,0;3,3,16,3,4,0,0,0,0;1,1,10,16,3,0,0,0,257;1,1,21,16,3,0,0,0,257;1,1,16,12,3,0,0,0,0",
    )
}
