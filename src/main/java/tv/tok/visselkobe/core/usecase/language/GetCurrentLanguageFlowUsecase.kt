/*
 * Maps each user data emission to its language, so collectors see changes over time; a null
 * language passes through.
 */
package tv.tok.visselkobe.core.usecase.language

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import repository.UserDataRepository
import tv.tok.visselkobe.core.model.Language

class GetCurrentLanguageFlowUsecase(
    private val userDataRepo: UserDataRepository,
) {
    operator fun invoke(): Flow<Language?> =
        userDataRepo.getUserData().map { it.language }
}
