/*
 * Reads and writes string values by key; values may be null.
 */
package com.dalmefen.retrogames

interface Storage {
    fun read(key: String): String?
    fun write(key: String, value: String?)
}
