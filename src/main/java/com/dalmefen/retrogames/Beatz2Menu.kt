/*
 * Works out and draws the Beatz 2 menu screens: layout turns the screen size into a Layout
 * measured in units of the shorter side divided by 400, and frame, row and footer all place what
 * they draw from that one Layout.
 */
package com.dalmefen.retrogames

import kotlin.math.ceil

object Beatz2Menu {
	data class Layout(val x : Float, val y : Float, val w : Float, val h : Float, val unit : Float, val columns : Int, val capacity : Int, val row : Float, val footerY : Float, val footerH : Float, val heroX : Float, val heroY : Float, val heroW : Float, val heroH : Float, val titleY : Float) {
		/**
		 * Cells fill row by row; with w 400, unit 1 and two columns, each cell is 180 wide, and
		 * cell 3 starts at x+204, y+54.
		 */
		fun rect(i : Int) : FloatArray { val pad = 16f * unit; val gap = 8f * unit; val rw = (w - pad*2 - (columns - 1) * gap) / columns; return floatArrayOf(x + pad + i % columns * (rw + gap), y + 8f * unit + i / columns * row, rw, row) }
	}
	fun layout(width : Float, height : Float, round : Boolean, wear : Boolean, grid : Boolean, home : Boolean, footer : Boolean) : Layout {
		// Capacity is 6 or 4 for a grid and 4 or 3 for a list, with the smaller value on round
		// screens.
		val unit = minOf(width, height) / 400f; val columns = if (grid) 2 else 1; val capacity = if (grid) if (round) 4 else 6 else if (round) 3 else 4; val row = unit * 46f
		val bodyH = ceil(capacity.toFloat() / columns) * row + 16f * unit; val footerH = if (footer) 36f * unit else 0f
		if (!wear && width >= height * 1.25f) {
			// Wide screens: hero on the left, menu body on the right, both the same width
			val total = minOf(width * 0.92f, minOf(width, height) * 1.3f); val left = (width - total) / 2f; val w = total * .47f; val heroH = w * 256f / 435f
			// For 800x400 the total is 520 and left is 140, so each side is 244.4 wide and the
			// hero is 143.8 tall, keeping the 435:256 ratio.
			val x = left + total - w; val y = (height - bodyH - footerH) / 2f + 10f * unit; return Layout(x,y,w,bodyH,unit,columns,capacity,row,y+bodyH+6f*unit,footerH,left,(height-heroH)/2f,w,heroH,y-26f*unit)
		}
		// Off the home screen heroW is 0, so frame draws no hero, and the larger 48u gap leaves
		// room for the title.
		val availableW = if (round) minOf(width, height) * .78f else minOf(width * .90f, 560f); val heroW = if (home) if (round) 200f * unit else minOf(availableW, 310f * unit) else 0f; val heroH = heroW * 256f / 435f; val gap = (if (home) 14f else 48f) * unit
		// Hero, gap, body and footer are stacked and centred vertically as one block.
		val heroY = (height - bodyH - footerH - heroH - gap) / 2f; val y = heroY + heroH + gap
		return Layout((width - availableW) / 2f,y,availableW,bodyH,unit,columns,capacity,row,y+bodyH+6f*unit,footerH,(width-heroW)/2f,heroY,heroW,heroH,y-22f*unit)
	}
	/**
	 * The alpha byte of color is ignored; only red, green and blue reach the font, as 0..1
	 * fractions.
	 */
	fun text(p : Painter, label : String, x : Float, cy : Float, em : Float, width : Float, color : Int = 0xffffffff.toInt()) = OriginalBeatz2Font.draw(p, label, x, cy + em * .42f, em, width, (color ushr 16 and 255) / 255f, (color ushr 8 and 255) / 255f, (color and 255) / 255f)
	fun frame(p : Painter, g : Layout, title : String, home : Boolean, screenWidth : Float, screenHeight : Float) {
		p.rect(0f, 0f, screenWidth, screenHeight, 0xFF000000.toInt())
		if (g.heroW > 0) p.image("beatz2-Title", g.heroX, g.heroY, g.heroW, g.heroH)
		if (!home) text(p, title, g.x+g.w/2, g.titleY, 30*g.unit, g.w)
		// Nine-slice border around the menu body; the centre cell is skipped
		val e = 12f * g.unit; repeat(3) { row -> repeat(3) { col -> if (row == 1 && col == 1) return@repeat; p.imageRegion("beatz2-IcolizerFrame", g.x+if(col==1)e else if(col==0)0f else g.w-e, g.y+if(row==1)e else if(row==0)0f else g.h-e, if(col==1)g.w-e*2 else e, if(row==1)g.h-e*2 else e, if(col==1)16f else if(col==0)0f else 640f, if(row==1)16f else if(row==0)0f else 248f, if(col==1)624f else 16f, if(row==1)232f else 16f) } }
		// The notation strip keeps a 1080:130 ratio and sits 35u below the footer, but never
		// closer than 16u to the bottom edge; on the home screen the tone icons sit on the body's
		// top border instead.
		if (!home) { val nw = minOf(screenWidth*.72f, 330*g.unit); val nh = 130f*nw/1080f; val y = minOf(screenHeight-nh-16f*g.unit, g.footerY+g.footerH+35f*g.unit); p.image("beatz2-Base_notation", (screenWidth-nw)/2, y, nw, nh); val t = 20*g.unit; p.image("beatz2-Tone_A", screenWidth/2-54*g.unit, y+nh*.25f-t/2, t, t); p.image("beatz2-Tone_B", screenWidth/2+34*g.unit, y+nh*.75f-t/2, t, t) } else { val t = 18*g.unit; p.image("beatz2-Tone_A", g.x+g.w/2-24*g.unit, g.y-10*g.unit, t, t); p.image("beatz2-Tone_B", g.x+g.w/2+6*g.unit, g.y-10*g.unit, t, t) }
	}
	fun row(p : Painter, g : Layout, label : String, index : Int, focus : Boolean) {
		val r = g.rect(index); val maxW = r[2] - 20f*g.unit; val lines = mutableListOf("")
		// Word-wrap the label into at most two lines
		for (word in label.replace('\n',' ').split(' ')) { val candidate = if (lines.last().isEmpty()) word else "${lines.last()} $word"; if (OriginalBeatz2Font.measure(candidate, 21f*g.unit) > maxW && lines.last().isNotEmpty() && lines.size < 2) lines += ""; lines[lines.lastIndex] = if (lines.last().isEmpty()) word else "${lines.last()} $word" }
		// With two lines the size drops to 46u*0.82/2, about 18.9u, which is below the 21u cap.
		val size = minOf(21f*g.unit, g.row*.82f/lines.size)
		lines.forEachIndexed { line, value -> text(p, value, r[0]+r[2]/2+5*g.unit, r[1]+g.row/2+(line-(lines.size-1)/2f)*size, size, maxW, if (focus) 0xFF08DF18.toInt() else -1) }
		if (focus) p.image("beatz2-Playmark", r[0]+2*g.unit, r[1]+g.row/2-8.5f*g.unit, 13*g.unit, 17*g.unit)
	}
	fun footer(p : Painter, g : Layout, label : String, x : Float, width : Float, focus : Boolean) = text(p,label,x+width/2,g.footerY+g.footerH/2,16*g.unit,width-10*g.unit, if(focus)0xFF08DF18.toInt() else -1)
}
