/*
 * Uses a single condition to let Valid, Error and RequireMediation states reach the downstream
 * collector and to discard any other state.
 */
package r10.one.auth.providers

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for TerminalStateFlow
 */
internal class TerminalStateCollector<T>(
    private val downstream: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The unchecked cast throws ClassCastException for a value that is not an ArtifactState
        // instead of dropping it.
        val state = value as FreshArtifactProvider.ArtifactState
        if (state is FreshArtifactProvider.ArtifactState.ValidState<*> ||
            state is FreshArtifactProvider.ArtifactState.ErrorState ||
            state is FreshArtifactProvider.ArtifactState.RequireMediationState
        ) {
            downstream.emit(value)
        }
    }
}
