package core.provider

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * Provides coroutine scope related factory methods.
 */
object ScopeFactory {

    /**
     * Creates a [CoroutineScope] with a [SupervisorJob].
     *
     * @param dispatcher The coroutine dispatcher to be used by the scope.
     *
     * @return A structured [CoroutineScope] instance.
     */
    fun createScope(dispatcher: CoroutineDispatcher): CoroutineScope =
        CoroutineScope(dispatcher + SupervisorJob())
}
