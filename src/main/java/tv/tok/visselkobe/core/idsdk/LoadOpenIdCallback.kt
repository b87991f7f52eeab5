/*
 * Fetches an OpenID through LoadOpenIdInner on Dispatchers.IO and passes it to onSuccess, or
 * passes any thrown Exception to onError.
 */
package tv.tok.visselkobe.core.idsdk

import androidx.core.util.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadOpenIdCallback(
    private val onSuccess: Consumer<String>,
    private val onError: Consumer<Throwable>,
    private val tool: IdsdkTool,
) {
    suspend fun run() = try {
        val result = withContext(Dispatchers.IO) { LoadOpenIdInner(tool).load() }
        onSuccess.accept(result)
    } catch (t: Exception) {
        // Errors are not Exceptions, so they are not caught here and propagate out of run.
        onError.accept(t)
    }
}
