/*
 * Builds the application scope on whatever dispatcher is given, leaving its creation to
 * ScopeFactory.
 */
package core.provider

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

object DispatcherProvider {
    /**
     * The application-wide scope on the given dispatcher.
     */
    @JvmStatic
    fun provideAppScope(dispatcher: CoroutineDispatcher): CoroutineScope = ScopeFactory.createScope(dispatcher)
}
