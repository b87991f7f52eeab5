package r10.one.auth

/**
 * A memory based cache implementation that will be wiped upon termination
 * of the app process
 */
internal class MemoryKeyValueStore(): KeyValueStore {

    /**
     * This is a plain HashMap without synchronization, and its entries are lost when the process
     * ends.
     */
    private val map: HashMap<String, String> = HashMap()

    override fun put(key: String, value: String) {
        map[key] = value
    }

    override fun get(key: String): String? {
        return map[key]
    }

    override fun clear() {
        map.clear()
    }

    override fun keys(): Set<String> {
        // Returns a copy, so changes to the store don't affect a set already returned.
        return map.keys.toSet()
    }

    override fun remove(key: String) {
        map.remove(key)
    }
}
