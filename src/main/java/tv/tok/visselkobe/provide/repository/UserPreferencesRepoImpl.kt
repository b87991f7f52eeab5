/*
 * Exposes the stored UserData flow and writes language changes through the same preferences data
 * source.
 */
package tv.tok.visselkobe.provide.repository

import kotlinx.coroutines.flow.Flow
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.core.model.UserData
import repository.UserDataRepository
import datasource.VisselPreferencesDataSource

class UserPreferencesRepoImpl(
    visselUserPreferencesDataSource: VisselPreferencesDataSource
) : UserDataRepository {

    private val preferencesSource = visselUserPreferencesDataSource

    /**
     * The flow is taken once, at construction, so it reflects whatever the data source emits,
     * including later setLanguage writes.
     */
    override val userDataFlow: Flow<UserData> = visselUserPreferencesDataSource.userData

    override suspend fun setLanguage(language: Language) {
        preferencesSource.setLanguage(language)
    }

}
