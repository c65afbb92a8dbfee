/*
 * Holds a fixed catalogue of level layouts as immutable data, plus two play orders built from it.
 * Each layout lists wall rectangles, coin, fish and fan positions, wind zones and a pad width, all
 * as Float coordinates in one shared space. In the shown data, walls stay within x 40 to 280 and y
 * 0 to 240. Both orders are resolved by id against the catalogue when the object is first
 * accessed, so they hold the same Map instances as `all`, not copies.
 */
package com.dalmefen.retrogames

object OriginalLandingMaps {
    /**
     * Box from (x, y) spanning w along x and h along y; for example Rect(40f,190f,240f,50f) covers
     * x 40 to 280 and y 190 to 240.
     */
    data class Rect(val x: Float, val y: Float, val w: Float, val h: Float)
    /**
     * One position type serves coins, fish and fans alike, so the list it sits in decides its
     * role.
     */
    data class Point(val x: Float, val y: Float)
    /**
     * A Rect-shaped zone plus a direction (dx, dy); every wind in the shown maps uses a unit step
     * on one axis, such as (0, -1) for the wind-shaft column covering x 150 to 220 over the full
     * height 0 to 240.
     */
    data class Wind(val x: Float, val y: Float, val w: Float, val h: Float, val dx: Float, val dy: Float)

    /**
     * Inside this object the name Map means this class and shadows kotlin.collections.Map, so a
     * key-value map here needs the qualified name. An empty list marks a feature a layout lacks,
     * and padWidth is 50 only for basin and 40 for every other layout.
     */
    data class Map(
        val id: String,
        val walls: List<Rect>,
        val coins: List<Point>,
        val winds: List<Wind>,
        val fish: List<Point>,
        val fans: List<Point>,
        val padWidth: Float
    )

    /**
     * Declaration order matters: Kotlin runs object initializers top to bottom, so `all` must come
     * before sequenceA and sequenceS, whose lookups read it. Ids are unique here; because lookups
     * take the first match, a duplicate id would leave the later layout unreachable from the
     * sequences.
     */
    val all = listOf(
        Map("basin", listOf(Rect(40f,120f,10f,120f), Rect(270f,120f,10f,120f), Rect(40f,190f,240f,50f)), listOf(), listOf(), listOf(), listOf(), 50f),
        Map("hanging-rock", listOf(Rect(120f,0f,100f,160f), Rect(40f,190f,240f,50f)), listOf(Point(130f,175f),Point(170f,175f),Point(210f,175f)), listOf(), listOf(), listOf(), 40f),
        Map("steps", listOf(Rect(40f,0f,180f,40f),Rect(220f,0f,10f,120f),Rect(40f,120f,70f,120f),Rect(110f,180f,170f,60f)), listOf(Point(125f,85f),Point(165f,125f),Point(205f,165f)), listOf(), listOf(), listOf(), 40f),
        Map("gate", listOf(Rect(140f,0f,40f,60f),Rect(140f,180f,40f,60f)), listOf(Point(70f,95f),Point(105f,75f),Point(140f,95f),Point(180f,145f),Point(215f,165f),Point(250f,145f)), listOf(), listOf(Point(160f,120f)), listOf(), 40f),
        Map("hanging-brick", listOf(Rect(110f,0f,80f,130f)), listOf(Point(215f,70f),Point(265f,50f),Point(215f,120f),Point(265f,100f),Point(265f,150f)), listOf(), listOf(Point(240f,140f)), listOf(), 40f),
        Map("open", listOf(), listOf(Point(95f,125f),Point(160f,100f),Point(225f,135f)), listOf(), listOf(Point(100f,55f),Point(230f,65f),Point(160f,180f)), listOf(), 40f),
        Map("wind-shaft", listOf(Rect(40f,70f,110f,170f),Rect(220f,0f,10f,160f),Rect(220f,200f,10f,40f)), listOf(Point(165f,75f),Point(185f,95f),Point(165f,145f),Point(185f,165f),Point(205f,185f)),
            listOf(Wind(150f,0f,70f,240f,0f,-1f)), listOf(Point(120f,25f),Point(120f,55f)), listOf(Point(200f,140f),Point(160f,210f)), 40f),
        Map("thin-walls", listOf(Rect(110f,0f,30f,50f),Rect(110f,50f,10f,90f),Rect(200f,80f,10f,60f),Rect(210f,130f,30f,10f),Rect(230f,140f,10f,100f),Rect(70f,180f,10f,60f),Rect(270f,0f,10f,40f)),
            listOf(Point(215f,45f),Point(235f,65f),Point(255f,85f),Point(175f,175f),Point(155f,195f)), listOf(), listOf(Point(170f,95f),Point(90f,160f)), listOf(Point(140f,60f),Point(260f,60f),Point(200f,200f)), 40f),
        Map("spiral", listOf(Rect(80f,0f,10f,180f),Rect(80f,170f,90f,10f),Rect(150f,40f,130f,10f),Rect(270f,50f,10f,190f),Rect(180f,90f,10f,60f)),
            listOf(Point(145f,20f),Point(175f,20f),Point(205f,20f),Point(235f,20f),Point(265f,20f),Point(55f,210f),Point(85f,210f),Point(115f,210f),Point(145f,210f),Point(175f,210f)), listOf(), listOf(Point(110f,100f),Point(210f,145f)), listOf(Point(140f,50f),Point(180f,160f)), 40f),
        Map("wind-crossing", listOf(Rect(80f,0f,10f,170f),Rect(80f,160f,30f,10f),Rect(160f,0f,10f,50f),Rect(150f,50f,40f,10f),Rect(150f,100f,40f,10f),Rect(160f,110f,10f,60f),Rect(240f,0f,10f,170f),Rect(240f,160f,30f,10f),Rect(50f,210f,40f,10f),Rect(80f,220f,10f,20f),Rect(160f,220f,10f,20f),Rect(220f,210f,30f,10f),Rect(240f,220f,10f,20f)),
            listOf(Point(100f,80f),Point(100f,100f),Point(100f,120f),Point(160f,80f),Point(180f,80f),Point(230f,120f),Point(230f,140f),Point(230f,160f)), listOf(Wind(40f,170f,240f,40f,1f,0f)), listOf(Point(120f,120f),Point(200f,120f)), listOf(Point(160f,190f)), 40f),
        Map("slalom", listOf(Rect(100f,0f,10f,120f),Rect(220f,0f,10f,120f),Rect(160f,120f,10f,60f),Rect(40f,180f,240f,60f)),
            listOf(Point(95f,145f),Point(155f,95f),Point(205f,145f),Point(255f,95f)),
            listOf(), listOf(), listOf(), 40f),
        Map("wind-shelves", listOf(Rect(40f,70f,120f,20f),Rect(40f,90f,100f,50f),Rect(200f,70f,40f,20f),Rect(230f,0f,10f,140f),Rect(170f,130f,70f,10f),Rect(120f,180f,50f,10f),Rect(160f,190f,10f,50f)),
            listOf(Point(155f,110f),Point(175f,110f),Point(195f,110f),Point(185f,205f),Point(205f,205f),Point(225f,205f),Point(245f,205f)),
            listOf(Wind(40f,30f,190f,40f,1f,0f),Wind(40f,140f,240f,40f,-1f,0f)), listOf(), listOf(Point(170f,20f),Point(50f,210f),Point(270f,210f)), 40f),
        Map("wind-pillars", listOf(Rect(40f,90f,40f,150f),Rect(120f,0f,70f,150f),Rect(120f,200f,70f,40f),Rect(270f,0f,10f,20f),Rect(270f,50f,10f,190f)),
            listOf(Point(205f,35f),Point(215f,65f),Point(225f,95f),Point(235f,125f),Point(245f,155f),Point(225f,175f),Point(205f,195f)),
            listOf(Wind(80f,0f,40f,240f,0f,1f),Wind(190f,0f,80f,240f,0f,-1f)), listOf(), listOf(Point(260f,70f),Point(200f,150f)), 40f),
        Map("brick-pillars", listOf(Rect(110f,0f,60f,110f),Rect(200f,40f,40f,100f),Rect(80f,170f,90f,70f),Rect(170f,210f,70f,30f)),
            listOf(Point(130f,120f),Point(150f,120f),Point(185f,175f),Point(205f,175f),Point(225f,175f),Point(185f,195f),Point(205f,195f),Point(225f,195f)),
            listOf(), listOf(Point(260f,100f),Point(155f,155f)), listOf(Point(90f,120f),Point(260f,200f)), 40f),
        Map("low-ceiling", listOf(Rect(90f,0f,110f,140f),Rect(40f,90f,10f,80f),Rect(120f,140f,10f,30f),Rect(270f,0f,10f,50f),Rect(270f,90f,10f,50f)),
            listOf(Point(220f,70f),Point(220f,100f),Point(220f,130f),Point(110f,220f),Point(140f,220f),Point(170f,220f)),
            listOf(), listOf(Point(150f,190f),Point(200f,150f)), listOf(Point(100f,160f),Point(250f,130f),Point(210f,220f)), 40f)
    )

    // Map ids in play order, resolved against `all`; an unknown id throws NoSuchElementException.
    val sequenceA = listOf(
        "basin", "hanging-rock", "steps", "gate", "hanging-brick", "open", "wind-shaft",
        "thin-walls", "spiral", "wind-crossing"
    ).map { id -> all.first { it.id == id } }

    /**
     * A second order of ten layouts. It shares basin, hanging-rock, open, hanging-brick and gate
     * with sequenceA and adds the five layouts from slalom onward in `all`, so every catalogue
     * entry appears in at least one sequence.
     */
    val sequenceS = listOf(
        "basin", "slalom", "hanging-rock", "open", "hanging-brick", "gate",
        "wind-shelves", "wind-pillars", "brick-pillars", "low-ceiling"
    ).map { id -> all.first { it.id == id } }
}
