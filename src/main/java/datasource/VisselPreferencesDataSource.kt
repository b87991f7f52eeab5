/*
 * Exposes the stored user data as a Flow, with a suspending setter for its language.
 */
package datasource

import kotlinx.coroutines.flow.Flow
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.core.model.UserData

interface VisselPreferencesDataSource {
    val userData: Flow<UserData>
    suspend fun setLanguage(language: Language)
}
