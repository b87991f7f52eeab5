/*
 * Reads the language once from the first user data emission; null if the flow ends empty or holds
 * no language.
 */
package tv.tok.visselkobe.core.usecase.language

import kotlinx.coroutines.flow.firstOrNull
import repository.UserDataRepository
import tv.tok.visselkobe.core.model.Language

class GetCurrentLanguageUsecase(
    private val userDataRepo: UserDataRepository,
) {
    suspend operator fun invoke(): Language? =
        userDataRepo.getUserData().firstOrNull()
            ?.language
}
