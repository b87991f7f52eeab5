/*
 * Fetches match-day event data from the app repository as a Notify: the response becomes a
 * success, and any Exception thrown is converted with fromThrowable rather than propagated.
 */
package tv.tok.visselkobe.core.usecase.mypage

import repository.AppRepositoryInterface
import tv.tok.visselkobe.core.model.MatchDayEvent
import tv.tok.visselkobe.core.model.Notify
import tv.tok.visselkobe.core.model.fromThrowable
import tv.tok.visselkobe.core.model.successOf

class GetMatchDayEventUseCase(
    private val appRepo: AppRepositoryInterface,
) {
    suspend fun fetchMatchDayEvent(): Notify<MatchDayEvent> {
        return try {
            val response = appRepo.getMatchDayEvent()
            return response.successOf()
        } catch (e: Exception) {
            e.fromThrowable()
        }
    }
}
