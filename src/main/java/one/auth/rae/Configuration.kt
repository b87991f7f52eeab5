/*
 * Holds the settings that configure how an access token is requested.
 */
package one.auth.rae

import android.net.Uri

data class Configuration(
    val baseUrl: Uri,
    val service: String,
    val scope: Set<String>,
    val expiry: Expiration?,
    val audience: String,
)
