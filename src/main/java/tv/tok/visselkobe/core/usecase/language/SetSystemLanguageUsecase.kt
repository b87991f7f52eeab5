/*
 * Sets the system language through the system repository, synchronously, and returns whatever that
 * call returns.
 */
package tv.tok.visselkobe.core.usecase.language

import repository.SystemRepository
import tv.tok.visselkobe.core.model.Language

class SetSystemLanguageUsecase(
    private val systemRepo: SystemRepository,
) {
    fun setSystemLanguage(language: Language) =
        systemRepo.setLanguage(language)
}
