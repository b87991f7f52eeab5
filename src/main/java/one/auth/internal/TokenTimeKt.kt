/*
 * Measures how much of an Expirable's lifetime remains against the current clock, either in whole
 * seconds or as a capped percentage, and either refreshes or clears a Session.
 */
package one.auth.internal

import java.util.Date
import r10.one.auth.Expirable
import r10.one.auth.Session

internal fun Expirable.secondsLeft(): Long =
    (expiresAt - Date().time).coerceAtLeast(0) / 1000

internal fun Expirable.ttlPercentageLeft(): Double {
    val remaining = expiresAt - Date().time
    if (remaining <= 0) return 0.0
    val total = expiresAt - issuedAt
    if (total <= 0) return 0.0
    // For example, issued at 0 and expiring at 1000 with the time now 250, remaining is 750, which
    // gives 75.0.
    return ((100 * remaining).toDouble() / total).coerceAtMost(100.0)
}

internal suspend fun Session.refreshIfNearExpiry() {
    if (!isMediatedWithin(600L)) clearSession()
    else refreshSession()
}
