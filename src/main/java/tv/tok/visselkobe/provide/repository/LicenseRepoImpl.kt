/*
 * Library-license lookup that runs the data-source load on the IO dispatcher and keeps only
 * libraries that have licenses.
 */
package tv.tok.visselkobe.provide.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.tok.visselkobe.core.model.LibraryModel
import tv.tok.visselkobe.core.model.LicenseModel
import repository.LicenseRepository
import datasource.AboutLibrariesDataSource

class LicenseRepoImpl(
    private val dataSource: AboutLibrariesDataSource
) : LicenseRepository {

    /**
     * OSSライブラリ情報の取得
     * @return ライブラリリスト
     */
    override suspend fun loadLibraries(): List<LibraryModel> = withContext(Dispatchers.IO) {
        val libs = dataSource.loadLibraries()
        // For example, three libraries with one having no licenses give two LibraryModels. From
        // each license, only its content text is carried over.
        libs.libraries.filter { it.licenses.isNotEmpty() }.map { lib ->
            LibraryModel(lib.uniqueId, lib.name, lib.licenses.map { license ->
                LicenseModel(
                    license.licenseContent,
                )
            })
        }
    }
}
