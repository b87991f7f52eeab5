/*
 * Wraps the my-page Retrofit service in callback-style calls. Each public method launches a
 * coroutine on the Main dispatcher in the caller's scope, runs the suspend request on IO, and
 * hands the outcome to the given Consumer back on Main. The service is built once, when the object
 * is first used, and is shared by all calls.
 */
package tv.tok.visselkobe.remote.mypage

import androidx.core.util.Consumer
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.ApiFactory
import tv.tok.visselkobe.model.Courses
import tv.tok.visselkobe.model.NewsResponse
import tv.tok.visselkobe.model.StampBanner
import tv.tok.visselkobe.ui.activities.mypage.ViewSku

/**
 * マイページ画面のリポジトリ。
 * サービスの生成・会員種別の算出・バックグラウンド取得を集約する。
 */
object MyPageRepository {
    private val service: MyPageService =
        ApiFactory.createService("https://gateway-api.example", MyPageService::class.java)

    // SKU があれば会員、なければ非会員として扱う
    private fun memberTypeOf(type: ViewSku?) = if (type == null) "nonmember" else "member"

    fun getCourses(
        scope: CoroutineScope,
        authorization: String,
        onResult: Consumer<Courses>,
        onError: Consumer<Throwable>
    ) {
        scope.launch(Dispatchers.Main) {
            // runCatching turns any exception thrown by the request into a failure that goes to
            // onError instead of propagating into the scope.
            runCatching { withContext(Dispatchers.IO) { service.getCourses(authorization) } }
                .onSuccess(onResult::accept)
                .onFailure(onError::accept)
        }
    }

    fun getNewsData(
        scope: CoroutineScope,
        type: ViewSku?,
        onResult: Consumer<List<NewsResponse.NewsModel>>,
        onError: Consumer<Throwable>
    ) {
        scope.launch(Dispatchers.Main) {
            runCatching {
                withContext(Dispatchers.IO) {
                    val now = Calendar.getInstance()
                    // The year is read when the request runs. A null ViewSku sends type
                    // "nonmember", and a null item list becomes an empty list, so onResult never
                    // receives null.
                    service.getNewsData(now.get(Calendar.YEAR), memberTypeOf(type)).item
                        ?: emptyList()
                }
            }
                .onSuccess(onResult::accept)
                .onFailure(onError::accept)
        }
    }

    fun getStampBanner(
        scope: CoroutineScope,
        onResult: Consumer<StampBanner>
    ) {
        scope.launch(Dispatchers.Main) {
            runCatching { withContext(Dispatchers.IO) { service.getStampBanner() } }
                .onSuccess(onResult::accept)
        }
    }
}
