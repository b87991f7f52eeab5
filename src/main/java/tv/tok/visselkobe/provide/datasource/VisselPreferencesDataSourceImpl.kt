/*
 * Keeps the user's language choice in a proto DataStore and exposes it as a Flow of UserData;
 * setLanguage writes the enum name and userData maps every stored snapshot back to a Language.
 */
package tv.tok.visselkobe.provide.datasource

import androidx.datastore.core.DataStore
import datasource.VisselPreferencesDataSource
import proto.UserPreferences
import proto.copy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.core.model.UserData

class VisselPreferencesDataSourceImpl(
    private val userPreferences: DataStore<UserPreferences>
) : VisselPreferencesDataSource {
    override suspend fun setLanguage(language: Language) {
        // updateData applies this copy as one atomic read-modify-write and suspends until the new
        // value is stored.
        userPreferences.updateData {
            it.copy {
                languageCode = language.name
            }
        }
    }

    override val userData: Flow<UserData> = userPreferences.data
        .map {
            // Only the codes EN and JP map to a language; any other stored value, such as an unset
            // code, gives null, so reading depends on these strings matching the enum names that
            // setLanguage writes.
            val language = when (it.languageCode) {
                "EN" -> Language.EN
                "JP" -> Language.JP
                else -> null
            }
            UserData(
                language = language
            )
        }
}
