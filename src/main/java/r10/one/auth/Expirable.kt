package r10.one.auth

import java.util.Date

/**
 * Implemented by objects that can expire.
 */
interface Expirable {
    /**
     * Time at which this object's associated object is issued.
     */
    val issuedAt: Long

    /**
     * Time at which this object expires
     */
    val expiresAt: Long

    /**
     * Returns `true` if this object's associated object has expired
     */
    fun isExpired(): Boolean {
        // Inclusive check: an expiresAt equal to the current epoch millisecond already counts as
        // expired.
        return Date().time >= expiresAt
    }
}
