/*
 * Retrofit endpoint fetching the language map JSON as a suspend call.
 */
package tv.tok.visselkobe.provide.datasource.api

import retrofit2.http.GET
import tv.tok.visselkobe.core.datasource.responses.GetAppLanguageMapResponse

interface AppLanguageService {

    @GET("multilingual/matcharea_info.json")
    suspend fun getAppLanguageMap(): GetAppLanguageMapResponse

}
