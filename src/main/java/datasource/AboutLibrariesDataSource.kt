/*
 * Supplies the AboutLibraries library list through one suspending load call.
 */
package datasource

import com.mikepenz.aboutlibraries.Libs

interface AboutLibrariesDataSource {
    suspend fun loadLibraries(): Libs
}
