/*
 * Steps a stage transition one update at a time through phases 4, 5, 7, 6 and then 1. The phases
 * are a 48-frame departure clock, a 60-frame scroll that raises stage and slides the old and new
 * maps left, a stage card that closes on a press or after 45 frames, and a 48-frame arrival.
 * update returns true only on the call that reaches phase 1, and false on every call after that.
 */
package com.dalmefen.retrogames

/** Stage transition: departure, scroll to the next map, stage card, then arrival. */
internal class RecoveredLandingStageFlow(initialStage:Int,initialBodyX:Float,initialLaunchX:Float,initialGoalX:Float,initialMapX:Float,initialRemaining:Int,initialSquidX:Float,initialSquidY:Float) {
    var phase=4
        private set
    var phaseFrame=0
        private set
    var stage=initialStage
        private set
    var specialPad=false
        private set
    var comeOnVisible=false
        private set
    var cardVisible=false
        private set
    var bodyX=initialBodyX
        private set
    var oldLaunchX=initialLaunchX
        private set
    var oldGoalX=initialGoalX
        private set
    var oldMapX=initialMapX
        private set
    var newMapX=0f
        private set
    var remainingFrames=initialRemaining
        private set
    var goalX=initialSquidX
        private set
    var goalY=initialSquidY
        private set
    var oldMapVisible=true
        private set
    val departure=RecoveredLandingResultFlow.Clock(48f); val arrival=RecoveredLandingResultFlow.Clock(48f)
    /**
     * Clocks tick only after a phase's first frame, so the frame that calls play is not counted.
     * change resets phaseFrame and returns before the increment.
     */
    fun update(pressed:Boolean):Boolean { if (phase==1) return false; if (phaseFrame>0){departure.tick();arrival.tick()}; when(phase){
        4->{ if(phaseFrame==0) departure.play(); if(departure.flags and 1!=0) return change(5) }
        // Frame 29 subtracts one step from oldLaunchX before replacing it, so the new value is
        // shifted only on frames 30 to 59.
        5->{ if(phaseFrame==0){stage++;newMapX=1120f}; bodyX-=SCROLL_STEP; oldLaunchX-=SCROLL_STEP; oldGoalX-=SCROLL_STEP; if(phaseFrame==29) { oldLaunchX=RecoveredRaidersMath.fused(160f,-.5f,1200f); specialPad=stage==10 }
            // Sixty steps of 1120/60 move newMapX from 1120 to 0 by phaseFrame 59.
            oldMapX-=SCROLL_STEP; newMapX-=SCROLL_STEP; if(phaseFrame>=59){remainingFrames=3600; oldMapVisible=false; return change(7)} }
        // A press on the card's first frame closes it at once. Without a press it closes on
        // phaseFrame 46.
        7->{ if(phaseFrame==0) cardVisible=true; if(phaseFrame>45||pressed){cardVisible=false;return change(6)} }
        6->{ if(phaseFrame==0){goalX=oldLaunchX+0f;goalY=40f;arrival.play()}; if(arrival.flags and 1!=0){comeOnVisible=true;return change(1)} } }
        phaseFrame++; return false }
    private fun change(next:Int):Boolean { phase=next; phaseFrame=0; return next==1 }

    companion object {
        private const val SCROLL_STEP=1120f/60f
    }
}
