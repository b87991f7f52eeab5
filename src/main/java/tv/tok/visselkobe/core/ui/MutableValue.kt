/*
 * A single read-write value holder, implemented by saved-state-backed stores.
 */
package tv.tok.visselkobe.core.ui

interface MutableValue<T> {
    var value: T
}
