/*
 * Reads credentials from an older login state on the IO dispatcher. If the login prefs report a
 * logged-in, non-empty user ID, it decrypts the username and password from the "user"
 * EncryptedDataStore. It returns them only when the username equals that ID.
 */
package r10.one.auth.compatibility.rem

import android.content.Context
import java.security.GeneralSecurityException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import r10.one.auth.LegacyCredential

internal suspend fun extractLegacyCredentials(context: Context): LegacyCredential? = withContext(Dispatchers.IO) {
    try {
        val loginPrefs = context.getSharedPreferences("jp.co.rakuten.sdtd.user.login_state", Context.MODE_PRIVATE)
        val userId = loginPrefs.getString("userId", null)
        if (loginPrefs.getBoolean("loggedIn", false) && userId != null && userId.isNotEmpty()) {
            with(EncryptedDataStore(context, "user")) {
                val username = getString("u", null)
                val password = getString("p", null)
                // A username that differs from userId, or a value that failed to decrypt
                // (getString returns null), yields null.
                if (username != null && password != null && username == userId) {
                    return@withContext LegacyCredential(username, password, true)
                }
            }
        }
    } catch (gse: GeneralSecurityException) {
        // Just continue, ignore
    }
    // Reached for a logged-out state, missing values, a mismatch or a caught
    // GeneralSecurityException; other exceptions propagate.
    null
}
