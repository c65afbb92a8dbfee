/*
 * A Storage that keeps its values only in an in-memory map.
 */
package com.dalmefen.retrogames

/** In-memory [Storage]. */
class MemoryStorage : Storage {
    private val values = mutableMapOf<String, String>()
    override fun read(key: String): String? = values[key]
    /**
     * Writing null removes the key, so a later read returns null.
     */
    override fun write(key: String, value: String?) { if (value == null) values.remove(key) else values[key] = value }
}
