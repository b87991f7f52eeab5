/*
 * Passes only ValidState, ErrorState and RequireMediationState values to the downstream collector;
 * all other states are discarded without emitting, so collectors never see intermediate states.
 */
package r10.one.auth.providers

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for RetryTerminalStateFlow
 */
internal class RetryTerminalStateCollector<T>(
    private val downstream: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The unchecked cast throws ClassCastException for a value that is not an ArtifactState
        // instead of dropping it.
        val state = value as FreshArtifactProvider.ArtifactState
        when (state) {
            is FreshArtifactProvider.ArtifactState.ValidState<*> -> {
                downstream.emit(value)
            }
            is FreshArtifactProvider.ArtifactState.ErrorState -> {
                downstream.emit(value)
            }
            is FreshArtifactProvider.ArtifactState.RequireMediationState -> {
                downstream.emit(value)
            }
            // Drop all other states
            else -> {
            }
        }
    }
}
