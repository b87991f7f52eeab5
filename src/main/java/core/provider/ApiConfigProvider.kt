/*
 * Hands out AppDispatchers.ioDispatcher, which reads Dispatchers.IO on every call.
 */
package core.provider

import kotlinx.coroutines.CoroutineDispatcher

object ApiConfigProvider {
    /**
     * The dispatcher the gateway API calls run on.
     */
    @JvmStatic
    fun provideIoDispatcher(): CoroutineDispatcher = AppDispatchers.ioDispatcher
}
