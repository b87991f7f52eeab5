/*
 * Single place the providers in this package read dispatchers from, instead of reading Dispatchers
 * directly.
 */
package core.provider

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object AppDispatchers {
    /**
     * Getters forward to the global Dispatchers on every read, and no instance is held here.
     */
    val defaultDispatcher: CoroutineDispatcher
        get() = Dispatchers.Default

    val ioDispatcher: CoroutineDispatcher
        get() = Dispatchers.IO
}
