/*
 * Wraps a lifetime string; toString returns it unchanged for the scope list.
 */
package one.auth.rae

/** A requested lifetime of the RAE token, sent as one more scope entry (e.g. "1h@Expiration"). */
data class Expiration(val value: String) {
    override fun toString(): String = value
}
