/*
 * Forwards to AppDispatchers.defaultDispatcher, which is Dispatchers.Default.
 */
package core.provider

import kotlinx.coroutines.CoroutineDispatcher

object CoroutineModule {
    /**
     * The dispatcher the application scope runs on.
     */
    @JvmStatic
    fun provideDefaultDispatcher(): CoroutineDispatcher = AppDispatchers.defaultDispatcher
}
