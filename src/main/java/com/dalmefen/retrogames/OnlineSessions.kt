/*
 * JSON helpers: num and flag read a primitive field, and numbers and flags wrap lists as JSON
 * arrays.
 */
package com.dalmefen.retrogames

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * A missing key or an unparsable primitive gives the fallback, but jsonPrimitive throws on an
 * object or array value.
 */
fun JsonObject.num(key: String, fallback: Int = 0): Int = this[key]?.jsonPrimitive?.intOrNull ?: fallback
fun JsonObject.flag(key: String, fallback: Boolean = false): Boolean =
    this[key]?.jsonPrimitive?.booleanOrNull ?: fallback
fun numbers(values: Iterable<Int>) = JsonArray(values.map { JsonPrimitive(it) })
fun flags(values: Iterable<Boolean>) = JsonArray(values.map { JsonPrimitive(it) })
