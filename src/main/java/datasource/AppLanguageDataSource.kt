/*
 * Supplies the app's language map response through one suspending fetch.
 */
package datasource

import tv.tok.visselkobe.core.datasource.responses.GetAppLanguageMapResponse

interface AppLanguageDataSource {
    suspend fun getAppLanguageMap(): GetAppLanguageMapResponse
}
