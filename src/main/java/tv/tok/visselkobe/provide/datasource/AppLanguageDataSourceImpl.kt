/*
 * Implements AppLanguageDataSource by passing the language map request straight to
 * AppLanguageService, so its response or exception reaches the caller unchanged.
 */
package tv.tok.visselkobe.provide.datasource

import datasource.AppLanguageDataSource
import tv.tok.visselkobe.core.datasource.responses.GetAppLanguageMapResponse
import tv.tok.visselkobe.provide.datasource.api.AppLanguageService

class AppLanguageDataSourceImpl(
    private val service: AppLanguageService,
) : AppLanguageDataSource {

    override suspend fun getAppLanguageMap(): GetAppLanguageMapResponse =
        service.getAppLanguageMap()
}
