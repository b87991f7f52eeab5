/*
 * Logs a fetch failure as a warning that carries the provider descriptor's name, and appends the
 * formatted throwable when one is produced.
 */
package r10.one.auth.providers

import android.util.Log
import one.auth.internal.ThrowableUtils

/**
 * Logger for retry failures
 */
internal class RetryFailureLogger<T : Any>(
    private val provider: FreshArtifactProvider<T, *>,
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        // Skips building the message when warnings for this tag are not loggable.
        if (Log.isLoggable("r10.one.auth.providers", Log.WARN)) {
            val message = "[${provider.descriptor.name}] Failed to fetch"
            val details = ThrowableUtils.formatForLog(e)
            // A null from formatForLog leaves only the base message.
            Log.println(Log.WARN, "r10.one.auth.providers", message + (details ?: ""))
        }
    }
}
