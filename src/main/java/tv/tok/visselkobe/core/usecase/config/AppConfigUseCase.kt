/*
 * Passes the stadium button request straight to the app repository, with no caching or mapping of
 * its own.
 */
package tv.tok.visselkobe.core.usecase.config

import repository.AppRepository2
import tv.tok.visselkobe.core.model.StadiumButtonModel

class AppConfigUseCase(
    private val appRepo: AppRepository2,
) {
    /**
     * The stadium buttons of the remote config; failures reach the caller.
     */
    suspend fun getStadiumButtons(): List<StadiumButtonModel> =
        appRepo.getStadiumButton()
}
