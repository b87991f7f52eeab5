/*
 * Suspends until the provider's state flow reaches a usable outcome, then returns it as a Result.
 * A valid state that passes isValid succeeds. Error and mediation states fail with their
 * throwable. Any other state is skipped.
 */
package r10.one.auth.providers

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import app.one.auth.fetchers.Fetcher
import one.auth.providers.FreshArtifactProvider.ArtifactState

internal suspend fun <T> waitForValidArtifactSafe(
    provider: FreshArtifactProvider<T, Fetcher<T>>,
    isValid: (ArtifactState.ValidState<T>) -> Boolean
): Result<T> {
    // Waits again whenever a valid artifact is rejected by isValid; error and mediation states end the wait
    while (true) {
        // first() stops collecting after one match, so each pass of the loop starts a new
        // collection of provider.state.
        val result = provider.state
            // Pre-filter
            .filter { it is ArtifactState.ValidState<T> || it is ArtifactState.ErrorState<T> || it is ArtifactState.RequireMediationState<T> }
            // First result
            .first()
            // Type filter
            .let {
                when (it) {
                    is ArtifactState.ValidState<T> -> {
                        // let is inline, so this continue restarts the enclosing while loop.
                        if (isValid(it)) Result.success(it.artifact) else continue
                    }

                    is ArtifactState.ErrorState<T> -> Result.failure(it.throwable)
                    is ArtifactState.RequireMediationState<T> -> Result.failure(it.throwable)
                    else -> continue
                }
            }
        return result
    }
}
