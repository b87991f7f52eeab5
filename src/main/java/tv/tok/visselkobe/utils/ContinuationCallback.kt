/*
 * An OkHttp Callback that hands an asynchronous call's outcome to a suspended coroutine. A
 * response resumes it with that response, and a failure resumes it with the exception.
 */
package tv.tok.visselkobe.utils

import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Resumes the coroutine that [await]s a call with its response or failure. */
internal class ContinuationCallback(private val continuation: CancellableContinuation<Response>) : Callback {

    override fun onResponse(call: Call, response: Response) = continuation.resume(response)

    override fun onFailure(call: Call, e: IOException) {
        // A failure of a call that was cancelled is not passed on, so the waiting coroutine gets
        // no IOException from it.
        if (!call.isCanceled()) continuation.resumeWithException(e)
    }
}
