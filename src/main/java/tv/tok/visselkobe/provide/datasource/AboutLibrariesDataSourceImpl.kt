/*
 * Reads a raw JSON resource bundled with the app and builds a Libs object from it, behind a
 * suspend function of the AboutLibrariesDataSource contract.
 */
package tv.tok.visselkobe.provide.datasource

import android.content.Context
import com.mikepenz.aboutlibraries.Libs
import datasource.AboutLibrariesDataSource
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@Suppress("DEPRECATION")
class AboutLibrariesDataSourceImpl(
    private val context: Context,
) : AboutLibrariesDataSource {

    /**
     * suspendCoroutine runs the block right away on the caller's thread, so the file read is not
     * moved off it; any failure, such as a missing resource or malformed JSON, resumes the caller
     * with that exception.
     */
    override suspend fun loadLibraries(): Libs = suspendCoroutine { continuation ->
        try {
            val inputStream = context.resources.openRawResource(R.raw.placeholder_aboutlibraries)
            val jsonString = inputStream.bufferedReader().use { it.readText() }
            continuation.resume(Libs.Builder().withJson(jsonString).build())
        } catch (e: Exception) {
            continuation.resumeWithException(e)
        }
    }
}
