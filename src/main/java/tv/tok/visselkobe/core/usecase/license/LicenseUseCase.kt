/*
 * Suspends while the repository loads the library list, then returns that list unchanged to
 * whoever invokes the use case.
 */
package tv.tok.visselkobe.core.usecase.license

import repository.LicenseRepository
import tv.tok.visselkobe.core.model.LibraryModel

class LicenseUseCase(
    private val licenseRepo: LicenseRepository,
) {
    /**
     * The open-source libraries shipped with the app, with their licence texts.
     */
    suspend operator fun invoke(): List<LibraryModel> =
        licenseRepo.loadLibraries()
}
