/*
 * Fetches update-version data from the app repository as a Notify: the response becomes a success,
 * and any Exception thrown is converted with fromThrowable rather than propagated.
 */
package tv.tok.visselkobe.core.usecase.launcher

import repository.AppRepositoryInterface
import tv.tok.visselkobe.core.model.Notify
import tv.tok.visselkobe.core.model.UpdateModel
import tv.tok.visselkobe.core.model.fromThrowable
import tv.tok.visselkobe.core.model.successOf

class GetUpdateVersionUseCase(
    private val appRepo: AppRepositoryInterface,
) {
    suspend fun fetchUpdateVersion(): Notify<UpdateModel> {
        return try {
            val response = appRepo.getUpdateVersion()
            return response.successOf()
        } catch (e: Exception) {
            e.fromThrowable()
        }
    }
}
