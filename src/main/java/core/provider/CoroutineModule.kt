package core.provider

import kotlinx.coroutines.CoroutineDispatcher

object CoroutineModule {
    /**
     * The dispatcher the application scope runs on.
     */
    @JvmStatic
    fun provideCoroutineModule(): CoroutineDispatcher = DispatcherProvider2.defaultDispatcher
}
