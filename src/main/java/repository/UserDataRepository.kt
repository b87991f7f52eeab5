/*
 * Exposes user data as a Flow, which getUserData returns unchanged, and declares a suspend setter
 * for the language.
 */
package repository

import kotlinx.coroutines.flow.Flow
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.core.model.UserData

interface UserDataRepository {
    val userDataFlow: Flow<UserData>
    fun getUserData() = userDataFlow
    suspend fun setLanguage(language: Language)
}
