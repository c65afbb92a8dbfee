/*
 * Draws the landing result screens from layout nodes parsed once from a JSON string. Each public
 * method picks one node list, and the private draw paints rects and text in node order at quarter
 * scale. A node appears only once the given frame reaches its showAt, and scoreRows applies the
 * same reveal rule as plain rows. Text nodes show a value substituted by name, or else their
 * stored text.
 */
package com.dalmefen.retrogames

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/** Result and status text laid out from Minigame_GameLanding_00.bflyt. */
object RecoveredLandingResultPresentation {
    private val source = kotlinx.serialization.json.Json.parseToJsonElement(RecoveredLandingResultData.source).jsonObject
    /**
     * A missing name, kind or list key throws. Missing numbers read as 0, a missing alignment as 0
     * (centered), and a missing color as all bits set, which becomes -1 as an Int.
     */
    private fun nodes(key:String)=source.getValue(key).jsonArray.map{val n=it.jsonObject;Node(n.getValue("name").jsonPrimitive.content,n.float("showAt"),n.getValue("kind").jsonPrimitive.content=="rect",n.float("x"),n.float("y"),n.float("width"),n.float("height"),(n["color"]?.jsonPrimitive?.long?:0xffffffff).toInt(),n["text"]?.jsonPrimitive?.content.orEmpty(),n["alignment"]?.jsonPrimitive?.int?:0,n.float("baseline"),n.float("emX"),n.float("emY"))}
    private fun JsonObject.float(key:String)=this[key]?.jsonPrimitive?.float?:0f

    /**
     * first throws if a label node is absent. At frame 30, a node with showAt 45 gives visible
     * false.
     */
    fun scoreRows(flow: RecoveredLandingResultFlow, value: LandingPresentation.Breakdown) = listOf("T_ClearScore_00" to value.clear, "T_TimeBonus_00" to value.time, "T_CoinBonus_00" to value.coin, "T_LandingBonus_00" to value.landing, "T_TotalBonus_00" to value.total).map { (name, number) -> val node = scoreNodes.first { it.name == name }; ScoreRow(node.text, number.toString(), flow.entering.frame >= node.showAt) }

    fun score(p:Painter,flow: RecoveredLandingResultFlow,stage: Int,value: LandingPresentation.Breakdown){
        if(!flow.visible)return
        draw(p,scoreNodes,flow.entering.frame,mapOf("T_StageNum_01" to stage.toString().padStart(2,'0'),"T_ClearScoreNum_00" to value.clear.toString(),"T_TimeBonusNum_00" to value.time.toString(),"T_CoinBonusNum_00" to value.coin.toString(),"T_LandingBonusNum_00" to value.landing.toString(),"T_TotalBonusNum_00" to value.total.toString()))
    }
    /**
     * padStart makes 7 read "07", while 123 stays "123".
     */
    fun stage(p:Painter,stage: Int)=draw(p,stageNodes,0f,mapOf("T_Stage_01" to stage.toString().padStart(2,'0')))
    fun congratulations(p: Painter) = draw(p, clearNodes, 0f, emptyMap())
    /**
     * Native offsets are divided by 4 and y is negated, so the defaults shift by (140, -10).
     * finally keeps push and pop paired even if drawing throws.
     */
    fun comeOn(p:Painter,nativeX:Float=560f,nativeY:Float=40f){p.push(nativeX/4f,-nativeY/4f);try{draw(p,comeOnNodes,0f,emptyMap())}finally{p.pop()}}
    fun nice(p:Painter,nativeX:Float=560f,nativeY:Float=40f){p.push(nativeX/4f,-nativeY/4f);try{draw(p,niceNodes,0f,emptyMap())}finally{p.pop()}}
    /**
     * Alignment 1 is left and 2 is right. Otherwise text is centered, so width 100 and a measured
     * width of 40 give n.x+30. Static screens pass frame 0, which hides nodes with a positive
     * showAt.
     */
    private fun draw(p:Painter,nodes:List<Node>,frame: Float,values:Map<String,String>){p.push(0f,0f,0.25f);try{nodes.forEach{n->if(frame>=n.showAt){if(n.rect)p.rect(n.x,n.y,n.width,n.height,n.color)else{val s=values[n.name]?:n.text;val w=OriginalRaidersFont.measure(s,n.emX);val x=when(n.alignment){1->n.x;2->n.x+n.width-w;else->n.x+(n.width-w)/2f};OriginalRaidersFont.draw(p,s,x,n.baseline,n.emX,n.emY,n.color)}}}}finally{p.pop()}}
    private data class Node(val name:String,val showAt:Float,val rect: Boolean,val x:Float,val y:Float,val width:Float,val height:Float,val color:Int,val text:String,val alignment:Int,val baseline:Float,val emX:Float,val emY:Float)
    /**
     * These lists initialize after source, since object properties run in declaration order.
     */
    private val scoreNodes=nodes("score");private val stageNodes=nodes("stage");private val niceNodes=nodes("nice");private val comeOnNodes=nodes("comeOn");private val clearNodes=nodes("clear")
    data class ScoreRow(val label:String,val value:String,val visible:Boolean)
}
