/*
 * Defines a string-to-string store; get returns null when nothing is found.
 */
package r10.one.auth

public interface KeyValueStore {
    public fun put(key: String, value: String)
    public operator fun get(key: String): String?
    public fun remove(key: String)
    public fun clear()
    public fun keys(): Set<String>

    public companion object
}
