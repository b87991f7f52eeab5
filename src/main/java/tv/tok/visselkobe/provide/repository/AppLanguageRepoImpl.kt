/*
 * Repository that loads the raw language map from the data source and maps it to the core
 * LanguageMap model.
 */
package tv.tok.visselkobe.provide.repository

import data.mapper.toLanguageMap
import tv.tok.visselkobe.core.model.LanguageMap
import repository.LanguageRepository
import datasource.AppLanguageDataSource

/**
 * Adds no caching, so each call goes back to the data source.
 */
class AppLanguageRepoImpl(
    private val dataSource: AppLanguageDataSource,
) : LanguageRepository {

    /**
     * アプリの言語切り替わりの場所の取得
     */
    override suspend fun getAppLanguageMap(): LanguageMap = dataSource.getAppLanguageMap().toLanguageMap()
}
