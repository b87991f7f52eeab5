/*
 * Requests an exchange token through RaeTokenInner on Dispatchers.IO and passes it to consumer, or
 * passes any failure to onError.
 */
package tv.tok.visselkobe.core.idsdk

import androidx.core.util.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RaeTokenCallback(
    private val consumer: Consumer<String>,
    private val onError: Consumer<Throwable>,
    private val tool: IdsdkTool,
) {
    suspend fun run() = try {
        val result = withContext(Dispatchers.IO) { RaeTokenInner(tool).load() }
        consumer.accept(result)
    } catch (t: Throwable) {
        // Unlike LoadOpenIdCallback, this catches every Throwable, including Errors.
        onError.accept(t)
    }
}
