/*
 * Holds top and bottom padding packed into one Long, with top in the high 32 bits.
 */
package text.layout

@JvmInline
internal value class PackedPadding(val packedValue: Long) {

    val bottom: Int
        get() = (packedValue and 0xffffffffL).toInt()

    val top: Int
        get() = (packedValue shr 32).toInt()
}
