/*
 * Declares a suspend lookup of the app's language map.
 */
package repository

import tv.tok.visselkobe.core.model.LanguageMap

interface LanguageRepository {
    suspend fun getAppLanguageMap(): LanguageMap
}
