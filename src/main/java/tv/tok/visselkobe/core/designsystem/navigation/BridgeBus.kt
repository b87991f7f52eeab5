/*
 * Works as a process-wide event bus. send emits a BridgeEvent from the bus's own main-thread
 * scope. registerBridgeEventListener collects events for a lifecycle owner while it is at least
 * CREATED. The flow has no replay or buffer, so an event sent while no listener is collecting is
 * lost.
 */
package tv.tok.visselkobe.core.designsystem.navigation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

object BridgeBus {
    private val eventFlow = MutableSharedFlow<BridgeEvent>()
    val sharedEvents: SharedFlow<BridgeEvent> = eventFlow.asSharedFlow()

    fun registerBridgeEventListener(
        owner: LifecycleOwner,
        listener: BridgeEventListener,
    ): Job {
        return owner.lifecycleScope.launch {
            // Collection stops when the owner falls below CREATED and restarts when it returns;
            // cancelling the returned Job ends it.
            owner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                sharedEvents.collectLatest(listener::onReceive)
            }
        }
    }

    /**
     * The SupervisorJob keeps one failed emit from cancelling the scope for later sends.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    fun send(event: BridgeEvent) {
        scope.launch {
            eventFlow.emit(event)
        }
    }
}
