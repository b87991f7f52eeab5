/*
 * Suspends on an OkHttp call started with enqueue, handing the continuation to
 * ContinuationCallback; cancelling the coroutine cancels the call.
 */
@file:JvmName("OkHttpUtilKt")

package tv.tok.visselkobe.utils

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Response

suspend fun Call.await(): Response = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(ContinuationCallback(continuation))
}
