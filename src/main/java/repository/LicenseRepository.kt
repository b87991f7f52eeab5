/*
 * Declares a suspend load of the list of libraries.
 */
package repository

import tv.tok.visselkobe.core.model.LibraryModel

interface LicenseRepository {
    suspend fun loadLibraries(): List<LibraryModel>
}
