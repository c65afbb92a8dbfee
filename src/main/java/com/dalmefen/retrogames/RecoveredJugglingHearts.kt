/*
 * Tracks up to five lives as HUD clock animations, plus a five-slot pool of heart sprites that
 * rise from y = -295 until their clock reports done.
 */
package com.dalmefen.retrogames

class RecoveredJugglingHearts {
    class Heart { var x=0f; var y=0f; var oldX=0f; var oldY=0f; var mode=0; var paneX=0f; var paneY=0f; var paneFlags=0; val clock=RecoveredHoppingAnimation.Clock(60,false); var retro=true; fun refresh(){ val p=RecoveredRaidersDisplay.position(x,y,40f,40f,snap=retro); paneX=p.first; paneY=p.second; paneFlags=paneFlags or 0x10} }
    /**
     * `hudFrames` exposes the frames of the first `lifeNum.frame` HUD clocks.
     */
    val pool = List(5){Heart()}; val lifeNum=RecoveredHoppingAnimation.Clock(5,false); val hud=List(5){RecoveredHoppingAnimation.Clock(60,false)}; val clocks get() = listOf(lifeNum)+hud+pool.map{it.clock}; val hudFrames get() = hud.take(lifeNum.frame.toInt().coerceIn(0,5)).map{it.frame}
    /**
     * Replacing `flags` outright clears bit 1, the done bit tested in `tickActors`.
     */
    private fun command(c:RecoveredHoppingAnimation.Clock, frame:Float, speed:Float=0f){c.frame=frame;c.speed=speed;c.flags=1 shl 11}
    /**
     * At zero lives, only `lifeNum` and the first HUD clock are set. Otherwise, slots below
     * `lives` are reset to frame 0, and resting slots above it start playing from frame 15 at
     * speed 0.75.
     */
    var lives=5
        set(value){ field=value.coerceIn(0,5); if (field==0){command(lifeNum,1f);command(hud[0],60f);return}; if (field>=5) command(lifeNum,5f); hud.forEachIndexed{i,c-> if (i<lives) command(c,0f) else if (c.speed==0f && c.frame==0f) command(c,15f,.75f)} }
    /**
     * The property initializer bypasses the setter, so this assignment is needed to run the
     * initial HUD commands.
     */
    init{lives=5}
    fun spawn(x: Float, retro: Boolean = true){ val h=pool.firstOrNull{it.mode==0}?:return
        h.retro = retro
        // While lives remain the heart plays from frame 0 at speed 1; with no lives left it is
        // held at frame 60.
        h.x=x.coerceIn(-600f,600f); h.y=-295f; h.mode=2; h.paneFlags=h.paneFlags or 1; h.refresh(); command(h.clock,if(lives>0)0f else 60f,if(lives>0)1f else 0f)
    }
    fun tickActors(){ pool.forEach{h-> if (h.mode in 1..3){ h.oldX=h.x; h.oldY=h.y; h.x+=0f; h.y+=1f; h.refresh(); if (h.clock.flags and 1 != 0){h.paneFlags=h.paneFlags and 1.inv();h.mode=0;h.x=0f;h.y=0f;h.refresh()}}}
        // When a HUD clock finishes, `lifeNum` jumps to that clock's index.
        hud.forEachIndexed{i,c-> if(c.flags and 1 != 0) command(lifeNum,i.toFloat())}
    }
    fun tickClocks()=clocks.forEach{it.tick()}
    fun render(p:Painter,width:Float,height:Float)=pool.filter{it.mode in 1..3 && it.paneFlags and 1 != 0}.forEach{RaidersActor.bank("Twin_Heart").render(p,width,height,it.paneX,it.paneY,RaidersActor.Clip("In",it.clock.frame))}
}
