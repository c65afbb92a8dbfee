/*
 * Keeps idle progress as one JSON record under a single storage key, holding the snapshot plus
 * save time, a revision counter and the last average coins per second. load reads that record,
 * credits earnings for the time away, writes it back with the revision incremented and returns the
 * result. save validates a snapshot and writes it only if the stored revision still equals the one
 * this instance last loaded or wrote. Successful writes advance observedRevision and clockFloor,
 * which is what lets later saves pass the revision check.
 */
package com.dalmefen.retrogames

import kotlin.math.abs
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

/**
 * Persists the idle layer's progression across app launches and applies passive earnings that accrued
 * while closed. Observed revision and clock floor only carry forward within a running process.
 *
 * Offline earnings use the capped average CPS from the last foreground play session multiplied by the
 * seconds away, capped at [MAX_AWAY_MS].
 */
class PlinkoProgressStore(
    private val storage: Storage,
    private val now: () -> Long,
) {
    private var clockFloor = 0L
    private var observedRevision: Long? = null
    /**
     * Set during read when the stored version is not 1; after that, save refuses to write until a
     * later load clears it.
     */
    private var unsupported = false

    fun load(): PlinkoProgressSnapshot {
        unsupported = false
        // A throwing storage read returns defaults without writing, so observedRevision keeps its
        // earlier value.
        val old = runCatching { read() }.getOrElse { return PlinkoProgressSnapshot() }
        if (unsupported) return PlinkoProgressSnapshot()
        // Never earlier than the stored savedAt, so the time away cannot be negative.
        val loaded = time().coerceAtLeast(old?.savedAt ?: 0L)
        observedRevision = old?.revision
        val current = old?.snapshot ?: PlinkoProgressSnapshot()
        // For example, savedAt 1000 and loaded 3_601_000 give 3600.0 seconds, while anything
        // longer than eight hours is cut to 28800.0 seconds.
        val away = old?.let { ((loaded - it.savedAt).coerceAtMost(MAX_AWAY_MS) / 1000.0) } ?: 0.0
        val rate = old?.lastAverageCps ?: 0.0
        val raw = if (away == 0.0 || rate == 0.0) 0.0 else (rate * away).coerceAtMost(Double.MAX_VALUE)
        // With a rate of 2.5 and 3600 seconds away, raw is 9000. earned is taken after addMoney so
        // that it reflects any clamping at Double.MAX_VALUE.
        val cash = addMoney(current.cash, raw)
        val earned = cash - current.cash
        val loadedSnapshot = current.copy(cash = cash, lifetimeEarned = addMoney(current.lifetimeEarned, earned), sessionGrossCoins = 0.0, sessionActiveSeconds = 0.0, offlineAward = earned)
        // If the write fails, the award is neither shown nor kept, and observedRevision stays at
        // the old revision.
        if (!write(Record(loadedSnapshot, loaded, (old?.revision ?: 0L) + 1, rate))) {
            return current.copy(offlineAward = 0.0)
        }
        return loadedSnapshot
    }

    fun save(snapshot: PlinkoProgressSnapshot): Boolean {
        if (unsupported || !snapshot.valid()) return false
        val current = runCatching { read() }.getOrElse { return false }
        // Skip the save if the stored revision changed since this instance last observed it.
        if (unsupported || current?.revision != observedRevision) return false
        val timestamp = time().coerceAtLeast(current?.savedAt ?: 0L)
        // For example, 1200 gross coins over 60 active seconds gives 20.0. A session with no
        // active seconds keeps the previously stored rate.
        val cps = if (snapshot.sessionActiveSeconds > 0.0) (snapshot.sessionGrossCoins / snapshot.sessionActiveSeconds).coerceAtMost(Double.MAX_VALUE) else current?.lastAverageCps ?: 0.0
        return write(Record(snapshot.copy(offlineAward = 0.0), timestamp, (current?.revision ?: 0L) + 1, cps))
    }

    /**
     * A throwing clock counts as 0, and clockFloor keeps returned times from falling below the
     * last written savedAt.
     */
    private fun time(): Long = runCatching(now).getOrDefault(0L).coerceIn(0L, MAX_TIMESTAMP).coerceAtLeast(clockFloor)
    private fun PlinkoProgressSnapshot.valid() = listOf(cash, lifetimeEarned, activeSeconds, sessionGrossCoins, sessionActiveSeconds).all { it.finiteNonNegative() } && levels.size == 5 && levels.all { it >= 0 } && purchaseQuantity in listOf(1, 10) && sessionActiveSeconds <= activeSeconds
    /**
     * Saturates at Double.MAX_VALUE instead of reaching infinity; callers here pass only
     * non-negative b.
     */
    private fun addMoney(a: Double, b: Double) = if (a > Double.MAX_VALUE - b) Double.MAX_VALUE else a + b
    private fun Double.finiteNonNegative() = abs(this) <= Double.MAX_VALUE && this >= 0.0

    private fun read(): Record? {
        val raw = storage.read(KEY) ?: return null
        // Oversized or unparsable data reads as no save, so load then writes a fresh record at
        // revision 1.
        if (raw.length > MAX_SAVE_CHARS) return null
        return runCatching {
            val objectValue = Json.parseToJsonElement(raw).jsonObject
            fun number(name: String): Double {
                val primitive = objectValue.getValue(name).jsonPrimitive
                require(!primitive.isString)
                return primitive.double.also { require(it.finiteNonNegative()) }
            }
            fun integer(name: String): Long {
                val primitive = objectValue.getValue(name).jsonPrimitive
                require(!primitive.isString)
                return primitive.long
            }
            // An unknown version yields null but sets unsupported, so load returns defaults
            // without overwriting the stored record.
            if (integer("version") != 1L) { unsupported = true; return@runCatching null }
            val levels = objectValue.getValue("levels").jsonArray.map { value -> value.jsonPrimitive.also { require(!it.isString) }.int }
            val snapshot = PlinkoProgressSnapshot(number("cash"), number("lifetimeEarned"), levels, integer("purchaseQuantity").toInt(), number("activeSeconds"), number("sessionGrossCoins"), number("sessionActiveSeconds"))
            require(integer("purchaseQuantity") in listOf(1L, 10L) && snapshot.valid())
            val savedAt = integer("savedAtMs")
            val revision = integer("revision")
            // Capping revision below Long.MAX_VALUE keeps the +1 in load and save from
            // overflowing.
            require(savedAt in 0..MAX_TIMESTAMP && revision in 0 until Long.MAX_VALUE)
            Record(snapshot, savedAt, revision, number("lastAverageCps"))
        }.getOrNull()
    }

    private fun write(record: Record) = runCatching {
        val snapshot = record.snapshot
        val json = buildJsonObject {
            put("version", 1)
            put("revision", record.revision)
            put("savedAtMs", record.savedAt)
            put("lastAverageCps", record.lastAverageCps)
            put("cash", snapshot.cash)
            put("lifetimeEarned", snapshot.lifetimeEarned)
            put("levels", JsonArray(snapshot.levels.map { JsonPrimitive(it) }))
            put("purchaseQuantity", snapshot.purchaseQuantity)
            put("activeSeconds", snapshot.activeSeconds)
            put("sessionGrossCoins", snapshot.sessionGrossCoins)
            put("sessionActiveSeconds", snapshot.sessionActiveSeconds)
        }
        storage.write(KEY, json.toString())
        // These update only after storage.write returns normally, so a failed write leaves the
        // revision check and clock floor unchanged.
        observedRevision = record.revision
        clockFloor = record.savedAt
    }.isSuccess

    private data class Record(val snapshot: PlinkoProgressSnapshot, val savedAt: Long, val revision: Long, val lastAverageCps: Double)

    companion object {
        const val KEY = "plinko.idle.progress.v1"
        const val MAX_AWAY_MS = 8L * 60 * 60 * 1_000
        private const val MAX_SAVE_CHARS = 8_192
        private const val MAX_TIMESTAMP = 253_402_300_799_999L
    }
}
