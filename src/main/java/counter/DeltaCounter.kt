/*
 * Keeps a mutable integer total, starting at zero, which add increases in place.
 */
package counter

data class DeltaCounter(var count: Int = 0) {
    fun add(that: Int) {
        // Int addition wraps on overflow: Int.MAX_VALUE plus 1 gives Int.MIN_VALUE.
        count += that;
    }
}
