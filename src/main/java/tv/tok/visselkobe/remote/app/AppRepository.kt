/*
 * Fetches banner content over HTTP through AppService, running each request on the IO dispatcher
 * and handing the result to a callback on the main thread. Each successful schedule banner list is
 * stored in shared singleton state so a later failed request can reuse it.
 */
package tv.tok.visselkobe.remote.app

import androidx.core.util.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.ApiFactory
import tv.tok.visselkobe.model.MyPageBannerResponse
import tv.tok.visselkobe.model.ScheduleBannerResponse

object AppRepository {

    private val service: AppService = ApiFactory.createService("https://app.team.example/media/team/", AppService::class.java)

    /**
     * Holds the last successful schedule banner list; it stays null until a request succeeds.
     */
    private var cachedScheduleBanners: List<ScheduleBannerResponse.ScheduleBanner>? = null

    fun loadNotEnrollmentBanner(scope: CoroutineScope, onSuccess: Consumer<MyPageBannerResponse>, onError: Consumer<Throwable>) {
        scope.launch(Dispatchers.Main) {
            runCatching { withContext(Dispatchers.IO) { service.getNotEnrollmentBanner() } }
                .onSuccess(onSuccess::accept)
                .onFailure(onError::accept)
        }
    }

    /**
     * Never reports errors: on failure the consumer gets the cached list, or an empty list if no
     * request has succeeded yet.
     */
    fun loadScheduleBanner(scope: CoroutineScope, consumer: Consumer<List<ScheduleBannerResponse.ScheduleBanner>>) {
        scope.launch(Dispatchers.Main) {
            runCatching { withContext(Dispatchers.IO) { service.getScheduleBanner() } }
                .onSuccess { response -> consumer.accept(response.scheduleBanner.also { cachedScheduleBanners = it }) }
                // Falls back to the last loaded banners when the request fails.
                .onFailure { consumer.accept(cachedScheduleBanners.orEmpty()) }
        }
    }
}
