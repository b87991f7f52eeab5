/*
 * Bridges a Kotlin Flow to Java callers by passing each emitted value to a ValueConsumer while the
 * lifecycle owner is at least started.
 */
package tv.tok.visselkobe.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

object FlowInJavaUtil {

    @JvmStatic
    fun <T> repeatCollectOnLifecycle(owner: LifecycleOwner, flow: Flow<T>, action: ValueConsumer<T>) {
        owner.lifecycleScope.launch {
            // Collection restarts from the beginning each time the owner reaches STARTED and is
            // cancelled when it falls below.
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                flow.collect(object : FlowCollector<T> {
                    override suspend fun emit(value: T) {
                        action.invoke(value)
                    }
                })
            }
        }
    }
}
