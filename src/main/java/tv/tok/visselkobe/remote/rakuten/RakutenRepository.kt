/*
 * Fetches the signed-in member's name from a remote endpoint and passes the result to callbacks.
 * requestName sends the stored access token as the request body. getNameAsync runs that request
 * off the main thread and reports success or failure back on the main dispatcher.
 */
package tv.tok.visselkobe.remote.rakuten

import androidx.core.util.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.ApiFactory
import tv.tok.visselkobe.core.idsdk.IdsdkTool
import tv.tok.visselkobe.model.MemberNameResponse

object RakutenRepository {
    private val service: RakutenService = ApiFactory.createService(
            "https://24x7.app.rakuten.co.jp",
            RakutenService::class.java
    )

    private suspend fun requestName() =
            service.getName(HashMap<String, String>().apply {
                // A missing token becomes an empty string, so the request is still sent instead of
                // failing here.
                put("access_token", IdsdkTool.getInstance().readRaeAccessToken().orEmpty())
            })

    fun getNameAsync(
            scope: CoroutineScope,
            onSuccess: Consumer<MemberNameResponse?>,
            onError: Consumer<Throwable>
    ) {
        // Both callbacks run on Main and the call itself runs on Default. Any throwable, including
        // cancellation of the scope, reaches onError.
        scope.launch(Dispatchers.Main) {
            try {
                onSuccess.accept(
                        withContext(Dispatchers.Default) { requestName() }
                )
            } catch (throwable: Throwable) {
                onError.accept(throwable)
            }
        }
    }
}
