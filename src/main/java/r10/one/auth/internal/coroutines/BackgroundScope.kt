package r10.one.auth.internal.coroutines

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * A coroutine scope for long running background jobs that are not related to any specific coroutine scope, are not critical,
 * and not directly dependent on the app's lifecycle.
 *
 * Exceptions thrown in this scope are ignored, uncaught exceptions are logged as warnings.
 */
internal object BackgroundScope : CoroutineScope {
    /**
     * The getter reads the private context below, so the order of declarations inside this object
     * does not matter to callers.
     */
    override val coroutineContext: CoroutineContext
        get() = context

    /**
     * The handler is added last, and a later element under the same key replaces an earlier one,
     * so this handler wins.
     */
    private val context = SupervisorJob().plus(Dispatchers.Default)
        .plus(LogExceptionHandler(CoroutineExceptionHandler))

    /**
     * Registering under the CoroutineExceptionHandler key is what lets coroutines in this scope
     * find it.
     */
    private class LogExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Only logged, not rethrown, so a failed job does not take down the app.
            Log.w("r10.one.auth.core", "Non-critical background job failed with exception", exception)
        }

    }
}
