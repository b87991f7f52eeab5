/*
 * Wraps an upstream flow so that each collect call gets a new AwaitTerminalStateCollector, which
 * lets only Valid, Error and RequireMediation states through.
 */
package r10.one.auth.providers

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that only emits Valid/Error/RequireMediation states
 */
internal class AwaitTerminalStateFlow<T>(
    private val upstream: Flow<T>,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        upstream.collect(AwaitTerminalStateCollector(collector))
    }
}
