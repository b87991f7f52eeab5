/*
 * Holds a single IdServiceStore instance for the whole process.
 */
package r10.one.auth

object IdServiceStoreProvider {
    internal val store = IdServiceStore()
}
