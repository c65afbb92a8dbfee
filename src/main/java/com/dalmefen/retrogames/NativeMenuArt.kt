/*
 * Picks a palette per game and draws that game's menu art: a full-screen background, a showcase
 * scene, a title band and menu row buttons. colors(id) is the only palette source, and every
 * drawing method reads its roles from it. All shapes go through the Painter passed in. Text goes
 * through the caller's drawText callback, so this object never draws glyphs itself. showcase
 * brackets its drawing with push and pop, so its coordinates are on a 400-unit-wide design grid
 * rather than in pixels.
 */
package com.dalmefen.retrogames

/** 15-game floor + marquee art. */
object NativeMenuArt {
    /**
     * Six colours packed as signed ARGB Ints. back fills the screen, panel and edge form boxes and
     * borders, accent marks focus and highlights, ink is text, and muted is secondary lines.
     */
    data class Colors(val back: Int, val panel: Int, val edge: Int, val accent: Int, val ink: Int, val muted: Int)
    /**
     * Branches are tested top to bottom, so the RecoveredRaidersMenu and OriginalMapleMenu
     * predicates override any per-id palette below them. FLAPPY and any other id not listed fall
     * to the else palette.
     */
    fun colors(id: GameId): Colors = when {
        RecoveredRaidersMenu.applies(id) -> Colors(0xFF000000.toInt(), 0xFF000000.toInt(), 0xFFFFFFFF.toInt(), 0xFFFFFF00.toInt(), 0xFFFFFFFF.toInt(), 0xFFAAAAAA.toInt())
        OriginalMapleMenu.applies(id) -> Colors(0xFFDBEAF2.toInt(), 0xFFFFFFFF.toInt(), 0xFF7199B0.toInt(), 0xFFE3A52A.toInt(), OriginalMapleMenu.INK, 0xFF7199B0.toInt())
        id == GameId.OMOK -> Colors(0xFFD7AA70.toInt(), 0xFFF8E6BB.toInt(), 0xFF714223.toInt(), 0xFF8FAE4E.toInt(), 0xFF4B2B1C.toInt(), 0xFF886845.toInt())
        id == GameId.CARDS -> Colors(0xFFBE925F.toInt(), 0xFFFFE9B5.toInt(), 0xFF69412C.toInt(), 0xFFE57E9D.toInt(), 0xFF472D2A.toInt(), 0xFF866A54.toInt())
        id == GameId.JUMP -> Colors(0xFF341E62.toInt(), 0xFF302147.toInt(), 0xFFA5ED57.toInt(), 0xFFB6F257.toInt(), 0xFFFAF8E7.toInt(), 0xFFA6A1BD.toInt())
        id == GameId.RACER -> Colors(0xFF092849.toInt(), 0xFF09213B.toInt(), 0xFF5DD5ED.toInt(), 0xFFF9DD48.toInt(), 0xFFF8F8E8.toInt(), 0xFF9EC0CC.toInt())
        id == GameId.BALL -> Colors(0xFF6C2751.toInt(), 0xFF431F42.toInt(), 0xFFFF83B0.toInt(), 0xFFFFD47B.toInt(), 0xFFFFF6E9.toInt(), 0xFFD7AEC6.toInt())
        id == GameId.BEATZ -> Colors(0xFF25134A.toInt(), 0xFF342052.toInt(), 0xFFAD83F2.toInt(), 0xFFFFD759.toInt(), 0xFFFFF9ED.toInt(), 0xFFBFAED9.toInt())
        id == GameId.BEATZ2 -> Colors(0xFF151331.toInt(), 0xFF252043.toInt(), 0xFFFA5398.toInt(), 0xFF55E4C2.toInt(), 0xFFFFF5FC.toInt(), 0xFFBFB4D3.toInt())
        id == GameId.MINING -> Colors(0xFF362D35.toInt(), 0xFF493B36.toInt(), 0xFFEAB767.toInt(), 0xFF7DE8CF.toInt(), 0xFFFFF5DE.toInt(), 0xFFC9B9A2.toInt())
        id == GameId.HOPPING -> Colors(0xFF233B40.toInt(), 0xFF324C47.toInt(), 0xFF9DE08D.toInt(), 0xFFFFB86A.toInt(), 0xFFF6F6DF.toInt(), 0xFFADCCC1.toInt())
        id == GameId.JUGGLING -> Colors(0xFF193B53.toInt(), 0xFF254A60.toInt(), 0xFF77D6ED.toInt(), 0xFFFFBB73.toInt(), 0xFFF5FAF7.toInt(), 0xFFAFCFDA.toInt())
        id == GameId.LANDING -> Colors(0xFF1E243D.toInt(), 0xFF31344A.toInt(), 0xFFF8C86C.toInt(), 0xFF85E7AC.toInt(), 0xFFFBF7E6.toInt(), 0xFFB7BFD0.toInt())
        id == GameId.TABLETURF -> Colors(0xFF251D37.toInt(), 0xFF39304A.toInt(), 0xFFAA83E8.toInt(), 0xFFFFE05E.toInt(), 0xFFFFFFFF.toInt(), 0xFFC9B9DC.toInt())
        /**
         * PLINKO's edge and accent are the same GOLD, so in row a focused PLINKO border looks the
         * same as an unfocused one.
         */
        id == GameId.PLINKO -> Colors(PlinkoArt.BACK, PlinkoArt.PANEL, PlinkoArt.GOLD, PlinkoArt.GOLD, PlinkoArt.INK, PlinkoArt.DIM)
        else -> Colors(0xFF70C5CE.toInt(), 0xFFF1E9AE.toInt(), 0xFF543847.toInt(), 0xFFDF8745.toInt(), 0xFF543847.toInt(), 0xFF996243.toInt())
    }

    /**
     * Paints the whole w by h area with a flat fill, then draws per-game decorations on top of it.
     */
    fun background(p: Painter, id: GameId, w: Float, h: Float) {
        // Each of these checks fills the area with one colour and returns, so no decoration below
        // is drawn for ids they match.
        if (id == GameId.BEATZ2) { p.rect(0f, 0f, w, h, 0xFF000000.toInt()); return }
        if (ClassicPortMenu.applies(id)) { p.rect(0f, 0f, w, h, 0xFF000000.toInt()); return }
        if (RecoveredRaidersMenu.applies(id)) { p.rect(0f, 0f, w, h, 0xFF000000.toInt()); return }
        if (OriginalMapleMenu.applies(id)) { p.rect(0f, 0f, w, h, 0xFFDBEAF2.toInt()); return }
        // The fill must come first, because later shapes are painted over it.
        val c = colors(id); p.rect(0f, 0f, w, h, c.back)
        when (id) {
            // 0..12 is inclusive, so 13 lines run each way, from 0 to exactly w (12*w/12) and h.
            // Each stone image is offset by -17 and sized 34, so it sits centred over the
            // radius-17 circle drawn under it.
            GameId.OMOK -> { for (i in 0..12) { val x = i * w / 12f; val y = i * h / 12f; p.line(x, 0f, x, h, 0x26704422, 1f); p.line(0f, y, w, y, 0x26704422, 1f) }; p.circle(w * .11f, h * .79f, 17f, 0xFF423635.toInt()); p.circle(w * .88f, h * .70f, 17f, 0xFFF6EED6.toInt()); p.image("omok-black", w * .11f - 17f, h * .79f - 17f, 34f, 34f); p.image("omok-white", w * .88f - 17f, h * .70f - 17f, 34f, 34f) }
            GameId.CARDS -> { for (i in 0..9) p.line(0f, i * h / 9f, w, i * h / 9f, 0x3074482E, 2f); p.image("cards-card-back1", w*.04f,h*.63f,48f,61f); p.image("cards-card-back1", w*.82f,h*.73f,48f,61f) }
            // Strips rise 68 units at a time from the bottom. Platforms alternate between x 0 and
            // x w*.5 by i parity, so h=600 gives strips at y 600, 532 and so on up to 260.
            GameId.JUMP -> { for (i in 0..5) { val y = h - i * 68f; p.rect(0f, y, w, 3f, 0x554CF878); p.rect((i%2)*w*.5f, y-8f, w*.39f, 9f, 0xFF83D653.toInt()) }; p.image("squid", w*.81f, h*.79f, 24f, 28f) }
            GameId.RACER -> { p.line(w*.18f,h,w*.40f,0f,c.edge,4f); p.line(w*.82f,h,w*.60f,0f,c.edge,4f); for (i in 0..7) p.rect(w*.48f,h-i*72f,4f,30f,0x77E7ECDC); p.image("squid", w*.08f,h*.77f,28f,32f) }
            GameId.BALL -> { for (i in 0..5) p.line(0f,h*.61f+i*16f,w,h*.61f+i*16f,0x306FD9DE,1f); p.line(w*.5f,h*.65f,w*.5f,h,c.edge,3f); p.circle(w*.81f,h*.77f,18f,c.accent); p.circle(w*.81f,h*.77f,12f,0xFFFFF5D5.toInt()) }
            // The bar height follows i. When i%3==0 it is 30, else even i gives 18 and odd i gives
            // 8, so i=0..4 gives 30, 8, 18, 30, 18. Each bar is centred on h*.76 because it starts
            // at centre minus amp and is 2*amp tall.
            GameId.BEATZ -> { for (i in 0..17) { val x=i*w/17f; val amp=if(i%3==0)30f else if(i%2==0)18f else 8f; p.rect(x,h*.76f-amp,3f,amp*2f,c.edge) }; p.image("beatz-left",w*.06f,h*.78f,25f,25f); p.image("beatz-right",w*.85f,h*.78f,25f,25f) }
            GameId.BEATZ2 -> { for (i in 0..7) { val y=h*.58f+i*21f; p.line(0f,y,w,y,if(i%2==0)c.edge else c.accent,2f) }; p.image("beatz2-Tone_A",w*.07f,h*.67f,30f,30f); p.image("beatz2-Tone_B",w*.82f,h*.78f,30f,30f) }
            // The modulo by maxOf(1, w) keeps dash x in [0, w) and avoids a zero divisor when w is
            // below 1. For example w=360, i=1, j=2 gives (166+27)%360 = 193.
            GameId.MINING -> { for (i in 0..8) { val y=h*.55f+i*35f; p.rect(0f,y,w,2f,0x667F6255); for (j in 0..3) p.rect(((j*83+i*27)%maxOf(1,w.toInt())).toFloat(),y+9f,19f,3f,0x667F6255) }; p.image("mining-crystal",w*.82f,h*.72f,24f,27f) }
            GameId.HOPPING -> { for (i in 0..4) { val y=h*.60f+i*58f; p.rect(if(i%2==0)w*.03f else w*.66f,y,w*.30f,8f,c.edge) }; p.image("hopping-squid",w*.82f,h*.74f,28f,29f) }
            GameId.JUGGLING -> { p.rect(w*.49f,h*.61f,3f,h*.39f,c.edge); for(i in 0..5) p.line(0f,h*.70f+i*13f,w,h*.70f+i*13f,0x3377D6ED); p.image("juggling-fish",w*.09f,h*.76f,31f,27f); p.image("juggling-fish-1",w*.80f,h*.68f,31f,27f) }
            // The big circle's centre is below the screen at h*1.36, so only its top arc can show,
            // as ground. With w=360 and h=640 its top is at 870-299=571. The small dots wrap into
            // the top half of the area by the same modulo rule as MINING.
            GameId.LANDING -> { p.circle(w*.5f,h*1.36f,w*.83f,0xFF5B6376.toInt()); p.rect(w*.30f,h*.91f,w*.40f,6f,c.accent); p.image("landing-traced-bot",w*.79f,h*.73f,31f,31f); for(i in 0..6) p.circle((i*79%maxOf(1,w.toInt())).toFloat(),(i*61%maxOf(1,(h*.5f).toInt())).toFloat(),2f,c.edge) }
            // The grid loops are inclusive, so the last row and column can run up to one cell past
            // the edge. Of the 11 residues, 0 and 1 take one colour, 2 takes another and the rest
            // are dim. Each cell is 1 unit smaller than its step, which leaves gaps.
            GameId.TABLETURF -> { val cell=minOf(w,h)/13f; for(y in 0..(h/cell).toInt()) for(x in 0..(w/cell).toInt()) { val color=when((x*7+y*3)%11){0,1->0x667951BD;2->0x66E6B052;else->0x333B3750} ; p.rect(x*cell,y*cell,cell-1f,cell-1f,color) }; p.image("tableturf-card-ShooterNormal00",w*.81f,h*.70f,38f,53f) }
            // Odd rows shift by half a column. x spans 0..6 over w/6, so pegs reach the right edge
            // and, on odd rows, half a step beyond it.
            GameId.PLINKO -> { for(y in 0..6) for(x in 0..6) p.circle((x+(y%2)*.5f)*w/6f,.56f*h+y*35f,3f,PlinkoArt.GOLD); p.image("plinko-gbc-coin",w*.82f,h*.72f,30f,30f) }
            GameId.FLAPPY -> {}
        }
    }

    fun showcase(p: Painter, id: GameId, w: Float, h: Float) {
        // s fits the 400-unit design to the shorter side, and the x offset centres it, while y
        // stays anchored at the top. For w=800 and h=600, s=1.5 and the offset is (800-600)/2=100.
        val s = minOf(w, h) / 400f; p.push((w - 400f*s)/2f, 0f, s); val c = colors(id)
        when (id) {
            // The panel is inset 5 units inside the edge rect, so the edge shows as a frame.
            GameId.OMOK -> { p.rect(97f,78f,206f,99f,c.edge,5f); p.rect(102f,83f,196f,89f,c.panel); for(i in 0..6){p.line(114f+i*29f,87f,114f+i*29f,168f,c.muted,1f);p.line(108f,90f+i*12f,292f,90f+i*12f,c.muted,1f)}; p.image("omok-black",155f,98f,23f,23f); p.image("omok-white",184f,110f,23f,23f); p.image("omok-black",213f,122f,23f,23f); p.image("omok-white",155f,134f,23f,23f) }
            GameId.CARDS -> { for(i in 0..3){val x=99f+i*53f; p.rect(x,91f,48f,72f,c.edge,4f); p.image(if(i==1)"cards-card-back1" else "cards-card-back0",x+3f,94f,42f,66f)}; p.image("cards-card-back1",179f,105f,48f,68f) }
            GameId.JUMP -> { p.rect(72f,168f,260f,6f,c.edge); p.rect(93f,137f,83f,8f,c.accent); p.rect(224f,105f,81f,8f,c.accent); p.image("squid",176f,121f,38f,44f); for(i in 0..3) p.circle(102f+i*61f,86f,3f,c.accent) }
            GameId.RACER -> { p.line(68f,177f,133f,76f,c.edge,5f); p.line(332f,177f,267f,76f,c.edge,5f); for(i in 0..3)p.rect(197f,87f+i*23f,6f,12f,c.ink); p.rect(179f,136f,42f,32f,c.accent,7f); p.rect(185f,130f,30f,16f,c.edge,5f); p.circle(186f,165f,6f,c.ink); p.circle(214f,165f,6f,c.ink) }
            GameId.BALL -> { p.rect(75f,84f,250f,92f,c.panel,4f); p.line(200f,86f,200f,176f,c.edge,3f); for(i in 0..5) p.line(177f+i*9f,117f,177f+i*9f,161f,c.muted,1f); p.circle(270f,104f,17f,c.accent); p.circle(270f,104f,10f,c.panel); p.image("squid",111f,124f,30f,40f) }
            GameId.BEATZ -> { for(i in 0..4){val x=105f+i*46f; p.line(200f,78f,x,171f,c.edge,2f)}; p.rect(91f,162f,218f,7f,c.accent); p.image("beatz-left",142f,103f,28f,28f); p.image("beatz-right",239f,120f,28f,28f); p.circle(200f,141f,15f,c.accent) }
            GameId.BEATZ2 -> { for(i in 0..3) p.line(88f,101f+i*19f,312f,101f+i*19f,c.edge,2f); p.image("beatz2-Tone_A",131f,106f,31f,31f); p.image("beatz2-Tone_B",228f,126f,31f,31f); p.rect(91f,169f,217f,5f,c.accent) }
            GameId.MINING -> { for(i in 0..3) p.rect(72f,109f+i*20f,256f,18f,if(i%2==0)c.edge else c.panel); p.image("mining-crystal",254f,112f,29f,35f); p.circle(196f,98f,16f,c.accent); p.rect(182f,108f,28f,40f,c.accent,7f); p.rect(189f,148f,14f,23f,c.edge) }
            GameId.HOPPING -> { p.rect(85f,155f,82f,9f,c.edge); p.rect(229f,122f,91f,9f,c.edge); p.rect(115f,90f,64f,8f,c.edge); p.image("hopping-squid",175f,111f,43f,45f); p.image("hopping-gem",263f,94f,21f,26f) }
            GameId.JUGGLING -> { p.rect(77f,165f,246f,6f,c.edge); p.rect(93f,143f,67f,7f,c.accent); p.rect(240f,143f,67f,7f,c.accent); p.image("juggling-fish",141f,94f,31f,29f); p.image("juggling-fish-1",236f,111f,31f,29f); p.image("juggling-heart",190f,80f,21f,20f) }
            // An edge circle with a back-coloured circle drawn over it leaves a band. The outer
            // top is at 128 and the inner top at 158, so the band is 30 units thick at the top.
            GameId.LANDING -> { for(i in 0..6) p.circle(99f+i*33f,83f+(i%2)*19f,2f,c.ink); p.circle(200f,221f,93f,c.edge); p.circle(200f,236f,78f,c.back); p.image("landing-traced-bot",180f,89f,40f,51f); p.line(191f,143f,177f,174f,c.accent,4f); p.line(209f,143f,223f,174f,c.accent,4f) }
            // (y*3+x)%5<2 picks 2 of every 5 residues for the edge colour, which gives a diagonal
            // pattern.
            GameId.TABLETURF -> { for(y in 0..4) for(x in 0..8) p.rect(91f+x*24f,78f+y*20f,22f,18f,if((y*3+x)%5<2)c.edge else c.panel,2f); p.image("tableturf-card-ShooterNormal00",246f,93f,46f,65f) }
            GameId.PLINKO -> { for(y in 0..4)for(x in 0..5)p.circle(117f+x*34f+(y%2)*17f,91f+y*18f,3f,c.accent); p.image("plinko-gbc-coin",186f,91f,28f,28f); p.rect(106f,166f,188f,8f,c.edge,2f) }
            GameId.FLAPPY -> {}
        }
        // Restores the transform pushed at the start. No branch returns early, so push and pop
        // always pair.
        p.pop()
    }

    /**
     * The band top sits size*.95 above y. For size 30 and y=100, bandY is 71.5 and a 39-unit band
     * ends at 110.5. In each branch the larger edge rect goes down first and the panel over it, so
     * the edge shows as a border. The title is drawn last so it sits on top.
     */
    fun heading(p: Painter, id: GameId, title: String, w: Float, y: Float, size: Float, drawText:(String,Float,Float,Float,Int)->Unit) {
        val c = colors(id); val bandH = if(id==GameId.BEATZ2) 42f else 39f; val bandY = y - size*.95f
        when(id){GameId.OMOK,GameId.CARDS -> {p.rect(w*.08f,bandY-4f,w*.84f,bandH+8f,c.edge,8f); p.rect(w*.09f,bandY-1f,w*.82f,bandH+2f,c.panel,6f)}
            // RACER's band is square-cornered, with an 8-wide accent stripe at the panel's left
            // end.
            GameId.RACER -> {p.rect(w*.07f,bandY-4f,w*.86f,bandH+8f,c.edge); p.rect(w*.09f,bandY,w*.82f,bandH,c.panel); p.rect(w*.09f,bandY,8f,bandH,c.accent)}
            // The large corner radius on the BEATZ pair makes the band nearly a pill.
            GameId.BEATZ,GameId.BEATZ2 -> {p.rect(w*.08f,bandY-3f,w*.84f,bandH+6f,c.edge,18f); p.rect(w*.09f,bandY,w*.82f,bandH,c.panel,15f)}
            GameId.TABLETURF -> {p.rect(w*.08f,bandY-3f,w*.84f,bandH+6f,c.edge,5f); p.rect(w*.09f,bandY,w*.82f,bandH,c.panel,4f)}
            else -> {p.rect(w*.08f,bandY-3f,w*.84f,bandH+6f,c.edge); p.rect(w*.09f,bandY,w*.82f,bandH,c.panel)}}
        drawText(title,w/2f,y,size,c.ink)
    }

    fun row(p: Painter, id: GameId, label: String, x: Float, y: Float, w: Float, h: Float, focused: Boolean, primary: Boolean, index: Int, drawText:(String,Float,Float,Float,Int)->Unit) {
        // Focus and primary look alike: either one sets the accent border.
        val c = colors(id); val active = focused || primary; val border = if(active) c.accent else c.edge
        val wideFont = id in listOf(GameId.JUMP,GameId.RACER,GameId.BALL,GameId.BEATZ)
        val fill = if(active && !wideFont) c.edge else c.panel
        val radius = when(id){GameId.OMOK,GameId.CARDS -> 8f; GameId.BEATZ,GameId.BEATZ2 -> h/2f; GameId.HOPPING,GameId.JUGGLING -> 10f; else -> 2f}
        // The fill is inset 3 units with its radius reduced by 3, clamped at 0, so it follows the
        // border's corners. For BEATZ, h=44 gives radii 22 and 19.
        p.rect(x,y,w,h,border,radius); p.rect(x+3f,y+3f,w-6f,h-6f,fill,maxOf(0f,radius-3f))
        // Icons sit in roughly the left 30 units. Some ids alternate between two images by index
        // parity.
        when(id){GameId.OMOK -> p.image(if(index%2==0)"omok-black" else "omok-white",x+9f,y+h/2f-9f,18f,18f)
            GameId.CARDS -> p.image("cards-card-back0",x+10f,y+8f,19f,h-16f)
            GameId.JUMP -> p.rect(x+10f,y+h/2f-3f,18f,6f,c.accent)
            GameId.RACER -> {p.rect(x+9f,y+9f,5f,5f,c.accent); p.rect(x+16f,y+9f,5f,5f,c.ink); p.rect(x+9f,y+16f,5f,5f,c.ink); p.rect(x+16f,y+16f,5f,5f,c.accent)}
            GameId.BALL -> p.circle(x+20f,y+h/2f,9f,c.accent)
            GameId.BEATZ -> p.image(if(index%2==0)"beatz-left" else "beatz-right",x+8f,y+h/2f-10f,20f,20f)
            GameId.BEATZ2 -> p.image(if(index%2==0)"beatz2-Tone_A" else "beatz2-Tone_B",x+7f,y+h/2f-11f,22f,22f)
            GameId.MINING -> p.image("mining-crystal",x+11f,y+h/2f-10f,18f,20f)
            GameId.HOPPING -> p.image("hopping-gem",x+11f,y+h/2f-10f,18f,20f)
            GameId.JUGGLING -> p.image("juggling-heart",x+10f,y+h/2f-9f,19f,18f)
            GameId.LANDING -> {p.line(x+10f,y+h/2f+6f,x+20f,y+h/2f-6f,c.accent,2f); p.line(x+20f,y+h/2f-6f,x+29f,y+h/2f+6f,c.accent,2f)}
            // The three squares sit at (11, -12), (19, -4) and (11, +4) from the row's left and
            // middle, and the middle one is accent-coloured.
            GameId.TABLETURF -> for(i in 0..2) p.rect(x+11f+(i%2)*8f,y+h/2f-12f+i*8f,7f,7f,if(i==1)c.accent else c.edge)
            GameId.PLINKO -> p.image("plinko-gbc-pin",x+11f,y+h/2f-9f,18f,18f)
            GameId.FLAPPY -> {}}
        // The text size is capped at 17 and shrinks to fit w-48 at about unit*size per character.
        // With w=300, a 10-character label gives 252/5.5≈45.8, so 17, and a 30-character one gives
        // 252/16.5≈15.3. coerceAtLeast(1) keeps an empty label from dividing by zero.
        val unit = if(wideFont) .68f else .55f; val size = minOf(17f,(w-48f)/(label.length.coerceAtLeast(1)*unit)); val textColor = if(active) when(id){GameId.OMOK,GameId.CARDS -> c.panel; GameId.BEATZ2,GameId.MINING,GameId.HOPPING,GameId.JUGGLING,GameId.LANDING,GameId.TABLETURF -> c.back; else -> c.ink} else c.ink
        // x is shifted 8 right of centre to clear the icon, and y is lowered by size*.34 to place
        // the text in the row.
        drawText(label,x+w/2f+8f,y+h/2f+size*.34f,size,textColor)
    }
}
