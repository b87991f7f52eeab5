package tv.tok.visselkobe.core.usecase.launcher

import repository.AppRepository2
import tv.tok.visselkobe.core.model.Notify
import tv.tok.visselkobe.core.model.UpdateModel
import tv.tok.visselkobe.core.model.fromThrowable
import tv.tok.visselkobe.core.model.successOf

class GetUpdateVersionUseCase(
    private val appRepo: AppRepository2,
) {
    /**
     * Any Exception from the repository becomes a failure Notify rather than propagating, so
     * callers only need to inspect the result.
     */
    suspend fun fetchUpdateVersion(): Notify<UpdateModel> {
        return try {
            val response = appRepo.getUpdateVersion()
            return response.successOf()
        } catch (e: Exception) {
            e.fromThrowable()
        }
    }
}
