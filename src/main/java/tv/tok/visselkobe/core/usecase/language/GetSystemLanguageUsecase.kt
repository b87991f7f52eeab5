/*
 * Returns the system language straight from the system repository, without reading stored user
 * data.
 */
package tv.tok.visselkobe.core.usecase.language

import repository.SystemRepository
import tv.tok.visselkobe.core.model.Language

class GetSystemLanguageUsecase(
    private val systemRepo: SystemRepository,
) {
    fun getSystemLanguage(): Language =
        systemRepo.getLanguage()
}
