/*
 * Writes the chosen language to user data through a suspending repository call, apart from the
 * system language.
 */
package tv.tok.visselkobe.core.usecase.language

import repository.UserDataRepository
import tv.tok.visselkobe.core.model.Language

class SetCurrentLanguageUsecase(
    private val userDataRepo: UserDataRepository,
) {
    suspend fun setCurrentLanguage(language: Language) {
        userDataRepo.setLanguage(language)
    }
}
