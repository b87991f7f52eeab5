/*
 * Fetches the app's language map from the repository in a suspending call.
 */
package tv.tok.visselkobe.core.usecase.language

import repository.LanguageRepository
import tv.tok.visselkobe.core.model.LanguageMap

class GetLanguageMapUsecase(
    private val repo: LanguageRepository,
) {
    suspend fun getLanguageMap(): LanguageMap =
        repo.getAppLanguageMap()
}
