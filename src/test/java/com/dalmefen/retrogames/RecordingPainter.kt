package com.dalmefen.retrogames

// A Painter for tests: draws nothing, keeps the image names and the text a frame asks for.
open class RecordingPainter : Painter {
    val images = sortedSetOf<String>()
    val texts = StringBuilder()
    override fun rect(x: Float, y: Float, w: Float, h: Float, color: Int, radius: Float) = Unit
    override fun image(name: String, x: Float, y: Float, w: Float, h: Float) { images += name }
    override fun circle(x: Float, y: Float, r: Float, color: Int) = Unit
    override fun line(x: Float, y: Float, x2: Float, y2: Float, color: Int, width: Float) = Unit
    override fun text(text: String, x: Float, y: Float, size: Float, color: Int, centered: Boolean) { texts.append(text) }
    override fun push(x: Float, y: Float, scale: Float) = Unit
    override fun pop() = Unit
}
