/*
 * Performs one fetch for the given session through the provider's fetcher. It wraps the artifact
 * in a ValidState tied to that session, whose isActive flag ArtifactAwaiter later checks.
 */
package r10.one.auth.providers

import kotlinx.coroutines.CoroutineScope
import r10.one.auth.Session
import app.one.auth.fetchers.Fetcher

/**
 * Handles a single fetch attempt
 */
internal class SingleFetchAttempt<T : Any>(
    private val provider: FreshArtifactProvider<T, Fetcher<T>>,
    private val session: Session,
) {
    suspend fun CoroutineScope.attempt(): FreshArtifactProvider.ArtifactState.ValidState<T> {
        // Exceptions from fetch propagate to the caller, because no retry or ErrorState is
        // produced here.
        val artifact = provider.fetcher.fetch(session)
        return FreshArtifactProvider.ArtifactState.ValidState(artifact, session)
    }
}
