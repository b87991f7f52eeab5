package repository

import kotlinx.coroutines.flow.Flow
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.core.model.UserData

interface UserDataRepository {
    val userDataFlow: Flow<UserData>
    suspend fun setLanguage(language: Language)
}
