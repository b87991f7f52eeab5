/*
 * Invoking this cancels the wrapped OkHttp call; the given throwable is ignored.
 */
package tv.tok.visselkobe.core.idsdk

import okhttp3.Call

internal class CancelCallOnError(private val call: Call) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) = call.cancel()
}
