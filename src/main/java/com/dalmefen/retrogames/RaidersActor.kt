/*
 * Parses a JSON layout document into pane definitions, materials, texture names and named
 * animations, and turns them into drawable quads. Each call to quads or trackState first builds a
 * fresh Pose from the layout defaults, then applies each requested clip's tracks at its frame.
 * quads walks the panes in list order, composing each pane's affine transform, visibility and
 * alpha with its parent's. It emits one quad, or two with an overlay, for every visible pane that
 * has a material. renderScaled maps those layout-space quads into a target rectangle through a
 * Painter, and the companion caches actors by name so each source is parsed once per name.
 */
package com.dalmefen.retrogames

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Evaluates a layout actor's panes, materials and animation tracks into textured quads.
 */
class RaidersActor private constructor(source: String) {
    private val document = Json.parseToJsonElement(source).jsonObject
    private val layout = document.getValue("layout").jsonObject
    private val definitions = layout.getValue("panes").jsonArray.map { it.jsonObject }
    private val materials = layout.getValue("materials").jsonArray.map { it.jsonObject }
    private val textures = layout.getValue("textures").jsonArray.map { it.jsonPrimitive.content }
    private val animations = document.getValue("animations").jsonObject
    /**
     * Layout textures plus every name any animation can swap in, deduplicated in first-seen order;
     * trackState sorts this list to get stable indices.
     */
    val textureNames = (textures + animations.values.flatMap { animation ->
        animation.jsonObject.getValue("textures").jsonArray.map { it.jsonPrimitive.content }
    }).distinct()

    /**
     * The frame is clamped to [0, frames] of the named animation when pose samples it.
     */
    data class Clip(val name: String, val frame: Float)

    /**
     * pose builds new Panes on every call, so animated changes never carry over between calls.
     */
    private class Pane(val definition: JsonObject) {
        val name = definition.getValue("name").jsonPrimitive.content
        // A missing or JSON null parent both become -1, meaning root; quads indexes its per-pane
        // lists by parent, so a parent must appear earlier in the list than its children.
        val parent = definition["parent"]?.let { if (it is JsonNull) -1 else it.jsonPrimitive.int } ?: -1
        // Slots 0..2 hold translation, 3..5 rotation in degrees, 6..7 scale, 8..9 width and
        // height; FLPA tracks write directly into these slots by their target index.
        val values = FloatArray(10).also { values ->
            val translation = definition.getValue("translation").jsonArray
            val rotation = definition.getValue("rotation").jsonArray
            val scale = definition.getValue("scale").jsonArray
            val size = definition.getValue("size").jsonArray
            for (index in 0..2) {
                values[index] = translation[index].jsonPrimitive.float
                values[3 + index] = rotation[index].jsonPrimitive.float
            }
            values[6] = scale[0].jsonPrimitive.float
            values[7] = scale[1].jsonPrimitive.float
            values[8] = size[0].jsonPrimitive.float
            values[9] = size[1].jsonPrimitive.float
        }
        // Infix and binds tighter than !=, so this tests bit 0 of flags; bit 1 is read in quads to
        // decide alpha inheritance.
        var visible = definition.getValue("flags").jsonPrimitive.int and 1 != 0
        // Alpha is kept in 0..1, for example 255 becomes 1 and 51 becomes 0.2.
        var alpha = definition.getValue("alpha").jsonPrimitive.int / 255f
        // Bits 0-1 pick the horizontal anchor and bits 2-3 the vertical one, decoded in quads.
        val origin = definition.getValue("origin").jsonPrimitive.int
    }

    /**
     * colors holds each material's black components followed by its white components; quadsColor
     * reads them at offsets 0 and 4.
     */
    private data class Pose(
        val panes: List<Pane>,
        val materialTextures: List<MutableList<String>>,
        val colors: List<MutableList<Float>>,
    )

    private fun pose(vararg clips: Clip): Pose {
        val panes = definitions.map(::Pane)
        val materialTextures = materials.map {
            it.getValue("textures").jsonArray.map { index -> textures[index.jsonPrimitive.int] }.toMutableList()
        }
        val colors = materials.map {
            (it.getValue("black").jsonArray + it.getValue("white").jsonArray)
                .map { value -> value.jsonPrimitive.float }
                .toMutableList()
        }

        /**
         * Clips apply in argument order, so when two clips animate the same property the last one
         * wins.
         */
        for (clip in clips) {
            val animation = animations[clip.name]?.jsonObject
                ?: error("Missing original animation ${clip.name}")
            // For example, frame 40 on a 30-frame animation samples at 30, and negative frames
            // sample at 0.
            val frame = clip.frame.coerceIn(0f, animation.getValue("frames").jsonPrimitive.float)
            val textureIndices = animation.getValue("textures").jsonArray
            // Entries match by name: panes.first throws if no pane has it, and for material tags
            // indexOfFirst yields -1, which makes the list access throw; tags not listed below are
            // ignored.
            animation.getValue("entries").jsonArray.map { it.jsonObject }.forEach { entry ->
                val name = entry.getValue("name").jsonPrimitive.content
                entry.getValue("tracks").jsonArray.map { it.jsonObject }.forEach { track ->
                    val value = sample(track, frame)
                    when (track.getValue("tag").jsonPrimitive.content) {
                        "FLVI" -> panes.first { it.name == name }.visible = value != 0f
                        "FLVC" -> {
                            // These checks throw IllegalStateException unless the track has index
                            // 0 and target 16.
                            check(track.getValue("index").jsonPrimitive.int == 0)
                            check(track.getValue("target").jsonPrimitive.int == 16)
                            panes.first { it.name == name }.alpha = value.coerceIn(0f, 255f) / 255f
                        }
                        "FLMC" -> {
                            val material = materials.indexOfFirst { it.getValue("name").jsonPrimitive.content == name }
                            // The target picks one of the material's color slots, and the sampled
                            // value goes through colorByte before being stored.
                            colors[material][track.getValue("target").jsonPrimitive.int] =
                                RecoveredRaidersTrack.colorByte(value).toFloat()
                        }
                        "FLTP" -> {
                            val material = materials.indexOfFirst { it.getValue("name").jsonPrimitive.content == name }
                            // The sampled value is truncated to an index into this animation's own
                            // texture list, not the layout's, so 2.0 selects its third name.
                            materialTextures[material][track.getValue("index").jsonPrimitive.int] =
                                textureIndices[value.toInt()].jsonPrimitive.content
                        }
                        "FLPA" -> panes.first { it.name == name }.values[track.getValue("target").jsonPrimitive.int] = value
                    }
                }
            }
        }
        return Pose(panes, materialTextures, colors)
    }

    /**
     * Curve type 2 reads three numbers per key for hermite; any other curve reads two numbers per
     * key for step.
     */
    private fun sample(track: JsonObject, frame: Float): Float {
        val keys = track.getValue("keys").jsonArray.map { it.jsonArray }
        return when (track.getValue("curve").jsonPrimitive.int) {
            2 -> RecoveredRaidersTrack.hermite(keys.map {
                floatArrayOf(it[0].jsonPrimitive.float, it[1].jsonPrimitive.float, it[2].jsonPrimitive.float)
            }, frame)
            else -> RecoveredRaidersTrack.step(keys.map {
                floatArrayOf(it[0].jsonPrimitive.float, it[1].jsonPrimitive.float)
            }, frame)
        }
    }

    /** Flattened pose state: pane visibility and raw values, then material colors and texture indices. */
    internal fun trackState(vararg clips: Clip): List<Int> {
        // Each pane contributes eleven ints, so two panes and one material with four-component
        // black and white and one texture give 22 + 8 + 1 = 31 entries; a texture missing from the
        // catalog maps to -1.
        val state = pose(*clips)
        val catalog = textureNames.sorted()
        return buildList {
            state.panes.forEach {
                add(if (it.visible) 1 else 0)
                addAll(it.values.map(Float::toRawBits))
            }
            repeat(materials.size) { index ->
                addAll(state.colors[index].map(Float::toInt))
                addAll(state.materialTextures[index].map { texture -> catalog.indexOf(texture) })
            }
        }
    }

    /**
     * (x, y) is the anchored corner in layout space, (ux, uy) spans the width and (vx, vy) spans
     * the height; the default black 0 and white -1 mark an untinted quad.
     */
    data class Quad(
        val texture: String,
        val x: Float,
        val y: Float,
        val ux: Float,
        val uy: Float,
        val vx: Float,
        val vy: Float,
        val alpha: Float,
        val black: Int = 0,
        val white: Int = -1,
    )

    /** Textured quads for every visible pane with a material, in layout space. */
    fun quads(vararg clips: Clip): List<Quad> {
        val state = pose(*clips)
        val panes = state.panes
        val materialTextures = state.materialTextures
        val colors = state.colors
        /**
         * These three lists run parallel to panes and are filled in pane order, so looking up a
         * parent's entry requires the parent to come first.
         */
        val worldXforms = mutableListOf<Transform>()
        val worldVis = mutableListOf<Boolean>()
        val worldAlpha = mutableListOf<Float>()
        val result = mutableListOf<Quad>()
        panes.forEach { pane ->
            val values = pane.values
            // Only values[4] and values[5] are read as angles: the cosine of values[4] shortens
            // the horizontal axis only, so 60 degrees halves the drawn width.
            val z = values[5] * PI.toFloat() / 180f
            val cosZ = cos(z)
            val sinZ = sin(z)
            val cosX = cos(values[4] * PI.toFloat() / 180f)
            val own = Transform(
                a = values[6] * cosZ * cosX,
                b = values[6] * sinZ * cosX,
                c = -sinZ * values[7],
                d = cosZ * values[7],
                x = values[0],
                y = values[1],
            )
            // Multiplying parent by own maps child coordinates through own first, then through the
            // parent chain.
            val transform = if (pane.parent < 0) own else worldXforms[pane.parent] * own
            worldXforms += transform
            // Visibility is and-ed down the chain, so a hidden ancestor hides every descendant.
            worldVis += pane.visible && (pane.parent < 0 || worldVis[pane.parent])
            // With flag bit 1 set, a child's alpha of 0.8 under a parent world alpha of 0.5
            // becomes 0.4; without it the child stays at 0.8.
            val inherited = if (pane.parent >= 0 && pane.definition.getValue("flags").jsonPrimitive.int and 2 != 0) {
                worldAlpha[pane.parent]
            } else {
                1f
            }
            worldAlpha += pane.alpha * inherited
            // Panes with no material or hidden ones have already pushed their world entries, so
            // later children still index their parents correctly.
            val materialIndex = pane.definition["material"]?.jsonPrimitive?.int ?: return@forEach
            if (!worldVis.last()) return@forEach
            // With width 100, anchor 1 puts the left edge at 0, anchor 2 at -100, and anchors 0 or
            // 3 centre it at -50.
            val left = when (pane.origin and 3) {
                1 -> 0f
                2 -> -values[8]
                else -> -values[8] / 2f
            }
            // Layout y points up, so the default top edge sits half the height above the pane
            // origin.
            val top = when ((pane.origin shr 2) and 3) {
                1 -> 0f
                2 -> values[9]
                else -> values[9] / 2f
            }
            // The corner is the transform applied to (left, top); the v vector is negated because
            // the height runs downward from the top edge.
            result += Quad(
                texture = materialTextures[materialIndex][0],
                x = transform.a * left + transform.c * top + transform.x,
                y = transform.b * left + transform.d * top + transform.y,
                ux = transform.a * values[8],
                uy = transform.b * values[8],
                vx = -transform.c * values[9],
                vy = -transform.d * values[9],
                alpha = worldAlpha.last(),
                black = quadsColor(colors, materialIndex, 0),
                white = quadsColor(colors, materialIndex, 4),
            )
            // An overlay material gets a second identical quad drawn with its second texture right
            // after the first.
            if (materials[materialIndex]["binaryAlphaOverlay"]?.jsonPrimitive?.boolean == true) {
                result += result.last().copy(texture = materialTextures[materialIndex][1])
            }
        }
        return result
    }

    /**
     * Packs clamped components as ARGB with component 3 in the high byte, so four 255s give -1 and
     * four zeros give 0, matching the untinted defaults.
     */
    private fun quadsColor(colors: List<List<Float>>, material: Int, offset: Int): Int {
        val value = colors[material]
        fun channel(index: Int) = value[offset + index].toInt().coerceIn(0, 255)
        return (channel(3) shl 24) or (channel(0) shl 16) or (channel(1) shl 8) or channel(2)
    }

    /**
     * Same as renderScaled with a scale of 1 on both axes.
     */
    fun render(p: Painter, width: Float, height: Float, x: Float, y: Float, vararg clips: Clip) {
        renderScaled(p, width, height, x, y, 1f, 1f, *clips)
    }

    /** Draws the quads into a width x height target that maps a centred 1280x960 layout plane. */
    fun renderScaled(
        p: Painter,
        width: Float,
        height: Float,
        x: Float,
        y: Float,
        scaleX: Float,
        scaleY: Float,
        vararg clips: Clip,
    ) {
        // Layout coordinates are centred with y up, so 640 and 480 shift the origin to the
        // top-left; with width 640, sx is 0.5 and layout x 0 lands at 320.
        val sx = width / 1280f
        val sy = height / 960f
        quads(*clips).forEach { q ->
            if (q.black == 0 && q.white == -1) {
                p.imageAffine(
                    q.texture,
                    (x + q.x * scaleX + 640f) * sx,
                    (480f - y - q.y * scaleY) * sy,
                    q.ux * scaleX * sx,
                    -q.uy * scaleY * sy,
                    q.vx * scaleX * sx,
                    -q.vy * scaleY * sy,
                    q.alpha,
                )
            } else {
                p.imageMappedAffine(
                    q.texture,
                    (x + q.x * scaleX + 640f) * sx,
                    (480f - y - q.y * scaleY) * sy,
                    q.ux * scaleX * sx,
                    -q.uy * scaleY * sy,
                    q.vx * scaleX * sx,
                    -q.vy * scaleY * sy,
                    q.black,
                    q.white,
                    q.alpha,
                )
            }
        }
    }

    companion object {
        /**
         * Unbounded and keyed by name; entries are never removed.
         */
        private val cache = mutableMapOf<String, RaidersActor>()
        /**
         * getValue throws if the name has no source.
         */
        fun bank(name: String) = cache.getOrPut(name) { RaidersActor(RecoveredRaidersActors.source.getValue(name)) }
    }

    private data class Transform(
        val a: Float = 1f,
        val b: Float = 0f,
        val c: Float = 0f,
        val d: Float = 1f,
        val x: Float = 0f,
        val y: Float = 0f,
    ) {
        /**
         * (this * q) applies q first, so a translation by 10 times a uniform scale by 2 maps x = 3
         * to 16.
         */
        operator fun times(q: Transform) = Transform(
            c * q.b + a * q.a,
            d * q.b + b * q.a,
            c * q.d + a * q.c,
            d * q.d + b * q.c,
            x + (a * q.x + c * q.y),
            y + (b * q.x + d * q.y),
        )
    }
}
