package r10.one.auth.providers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Handles awaiting artifact completion and exception handling
 */
internal class ArtifactAwaiter<T : Any>(
    private val provider: FreshArtifactProvider<T, *>,
) {
    suspend fun CoroutineScope.await(): Result<T> {
        while (true) {
            // first() stops collecting after one terminal state; the next loop pass collects
            // provider.state again.
            val nextState = AwaitTerminalStateFlow(provider.state).first()
            val valid = nextState as? FreshArtifactProvider.ArtifactState.ValidState<T>
            // Loops again on a valid state whose session is no longer active or whose artifact is near
            // expiry; error and mediation always return.
            val keep = (valid == null || !valid.sourceSession.isActive || provider.checkNearExpiry(valid.artifact)) && nextState !is FreshArtifactProvider.ArtifactState.ErrorState && nextState !is FreshArtifactProvider.ArtifactState.RequireMediationState
            if (!keep) {
                valid?.let { state ->
                    return Result.success(state.artifact)
                }
                (nextState as? FreshArtifactProvider.ArtifactState.ErrorState)?.let { errorState ->
                    return Result.failure(errorState.throwable)
                }
                (nextState as? FreshArtifactProvider.ArtifactState.RequireMediationState)?.let { mediationState ->
                    return Result.failure(mediationState.throwable)
                }
            }
        }
    }
}
