/*
 * Builds, parses and reads the JSON objects sent online, and percent-encodes strings for URLs. obj
 * converts plain Kotlin values through value. Each reader returns a caller default or an empty
 * container, instead of failing, when a key is absent or holds the wrong kind of element.
 */
package com.dalmefen.retrogames

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

object OnlineWire {
    /**
     * With repeated keys, associate keeps the value of the last pair.
     */
    fun obj(vararg fields: Pair<String, Any?>): JsonObject =
        JsonObject(fields.associate { (k, v) -> k to value(v) })

    /**
     * Any value other than null, a JSON element, a string, a Boolean or a number throws
     * IllegalStateException.
     */
    fun value(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        else -> error("Unsupported wire value")
    }

    /**
     * Throws when the text is not valid JSON or its top level is not an object.
     */
    fun parse(text: String) = Json.parseToJsonElement(text).jsonObject

    fun text(o: JsonObject, key: String, default: String = ""): String =
        (o[key] as? JsonPrimitive)?.contentOrNull ?: default

    /**
     * A missing key, a JSON null, an array or object, or content that does not fit the type (such
     * as 3.5) gives the default.
     */
    fun int(o: JsonObject, key: String, default: Int = 0): Int =
        (o[key] as? JsonPrimitive)?.intOrNull ?: default

    fun long(o: JsonObject, key: String, default: Long = 0L): Long =
        (o[key] as? JsonPrimitive)?.longOrNull ?: default

    fun bool(o: JsonObject, key: String, default: Boolean = false): Boolean =
        (o[key] as? JsonPrimitive)?.booleanOrNull ?: default

    fun array(o: JsonObject, key: String): JsonArray = o[key] as? JsonArray ?: JsonArray(emptyList())

    fun objectAt(o: JsonObject, key: String): JsonObject = o[key] as? JsonObject ?: JsonObject(emptyMap())

    // Percent-encodes every UTF-8 byte outside the unreserved URL characters.
    fun encode(value: String): String = buildString {
        for (byte in value.encodeToByteArray()) {
            // Byte is signed in Kotlin, so masking turns 0xC3 from -61 into 195. That keeps both
            // hex indices in 0..15: 195 gives C and 3, written as "%C3".
            val code = byte.toInt() and 0xff
            val safe = code in 'A'.code..'Z'.code ||
                code in 'a'.code..'z'.code ||
                code in '0'.code..'9'.code ||
                code in listOf('-'.code, '.'.code, '_'.code, '~'.code)
            if (safe) append(code.toChar()) else append('%').append("0123456789ABCDEF"[code / 16]).append("0123456789ABCDEF"[code % 16])
        }
    }
}
