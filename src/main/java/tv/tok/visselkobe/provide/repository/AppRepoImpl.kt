/*
 * Repository that wraps AppDataSource and maps each raw response to a core model: match-day event,
 * stadium buttons and update version. Failures from the data source propagate unchanged.
 */
package tv.tok.visselkobe.provide.repository

import data.mapper.toMatchDayEvent
import data.mapper.toStadiumButtonModels
import data.mapper.toUpdateModel
import tv.tok.visselkobe.core.model.MatchDayEvent
import tv.tok.visselkobe.core.model.StadiumButtonModel
import tv.tok.visselkobe.core.model.UpdateModel
import repository.AppRepository2
import datasource.AppDataSource

class AppRepoImpl(
    private val appDateSource: AppDataSource
) : AppRepository2 {

    /**
     * マッチデミッション
     * @return マッチデイミッション
     */
    override suspend fun getMatchDayEvent(): MatchDayEvent {
        // The matchdayEvent field of the response is nullable; it is mapped only when present.
        val responseMatchdayEvent = appDateSource.getMatchDayEvent().matchdayEvent
        val matchdayEvent = responseMatchdayEvent?.let {
            it.toMatchDayEvent()
        }
        // A missing event throws IllegalStateException instead of returning null, so callers must
        // handle the exception.
        return matchdayEvent ?: error("No response error.")
    }

    /**
     * スタジアムボタンの取得
     * @return スタジアムボタンリスト
     */
    override suspend fun getStadiumButton(): List<StadiumButtonModel> {
        val responseStadiumButton = appDateSource.getStadiumButton()
        return responseStadiumButton.toStadiumButtonModels()
    }

    /**
     * アップデートバージョンの確認
     */
    override suspend fun getUpdateVersion(): UpdateModel = appDateSource.getUpdateVersion().toUpdateModel()


}
