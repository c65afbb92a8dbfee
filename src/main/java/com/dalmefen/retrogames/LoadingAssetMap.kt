package com.dalmefen.retrogames

/**
 * Read-only map over a fixed set of names whose values are loaded on demand.
 *
 * The map reports the complete lookup domain through [keys]/[size] while retaining only a bounded,
 * least-recently-used set of loaded values. Eviction removes references only.
 */
internal class LoadingAssetMap<V>(
    names: Collection<String>,
    private val byteLimit: Long,
    private val cost: (V) -> Long,
    private val load: (String) -> V
) : AbstractMap<String, V>() {
    /**
     * Duplicate names collapse here, so keys and size count distinct names only.
     */
    private val names: Set<String> = names.toSet()

    /**
     * A non-positive limit is rejected at construction.
     */
    init { require(byteLimit > 0L) }

    // Insertion-ordered residency; a hit is re-inserted so the first key is always the least recently used.
    private val resident = LinkedHashMap<String, Pair<V, Long>>()
    var residentBytes = 0L
        private set

    val residentCount: Int get() = resident.size

    override val keys: Set<String> = this.names
    override val size: Int = this.names.size
    override fun containsKey(key: String): Boolean = key in names
    override val entries: Set<Map.Entry<String, V>> get() = object : AbstractSet<Map.Entry<String, V>>() {
        override val size: Int = names.size
        override fun contains(element: Map.Entry<String, V>): Boolean = super.contains(element)
        override fun iterator(): Iterator<Map.Entry<String, V>> {
            val nameIterator = names.iterator()
            return object : Iterator<Map.Entry<String, V>> {
                override fun hasNext(): Boolean = nameIterator.hasNext()
                override fun next(): Map.Entry<String, V> {
                    val name = nameIterator.next()
                    return object : Map.Entry<String, V> {
                        override val key: String = name
                        // Reading an entry's value calls get, so iterating values loads on demand
                        // and reorders or evicts resident values.
                        override val value: V get() = this@LoadingAssetMap[name]!!
                    }
                }
            }
        }
    }

    override operator fun get(key: String): V? {
        if (key !in names) return null
        // A hit is removed and re-inserted to move it to the most-recent end.
        resident.remove(key)?.let { resident[key] = it; return it.first }
        val value = load(key)
        // At least 1, so zero-cost values still count against the budget and residentCount never
        // exceeds byteLimit.
        val bytes = cost(value).coerceAtLeast(1L)
        // A single over-budget value is returned but never retained.
        if (bytes > byteLimit) return value
        // Evicts oldest first. With limit 100 holding 70 then 20, adding 30 evicts only the 70,
        // leaving 50. Once empty, the value fits, so first() never runs on an empty map.
        while (residentBytes + bytes > byteLimit) {
            val oldest = resident.keys.first()
            residentBytes -= resident.remove(oldest)!!.second
        }
        resident[key] = value to bytes
        residentBytes += bytes
        return value
    }

    /**
     * Drops loaded values only; keys and size are unchanged.
     */
    fun clearCache() {
        resident.clear()
        residentBytes = 0L
    }
}
