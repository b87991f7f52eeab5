/*
 * Passes the application context to the shared id service store at startup through
 * androidx.startup.
 */
package r10.one.auth

import android.content.Context
import androidx.startup.Initializer

class ServiceCacheInitializer: Initializer<Unit> {
    override fun create(context: Context) = initialize(context)

    internal fun initialize(context: Context) {
        IdServiceStoreProvider.store.setContext(context)
    }

    /**
     * Declares no prerequisite initializers.
     */
    override fun dependencies()= listOf<Class<out Initializer<*>>>()

}
