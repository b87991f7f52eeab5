/*
 * Merges a newer change request into a pending one and returns the request that should stand.
 */
package r10.one.auth.providers

/**
 * Pure function for merging change requests
 */
internal object ArtifactStateMerge : (
    FreshArtifactProvider.ChangeRequest,
    FreshArtifactProvider.ChangeRequest,
) -> FreshArtifactProvider.ChangeRequest {
    override fun invoke(
        current: FreshArtifactProvider.ChangeRequest,
        latest: FreshArtifactProvider.ChangeRequest,
    ): FreshArtifactProvider.ChangeRequest {
        // UpdateIfNeeded keeps the current request, and UpdateWithMediation replaces it. A
        // MediationRequest also replaces it unless the pending request is an UpdateWithMediation,
        // which then keeps its update and gains the mediation's describe() result.
        return when (latest) {
            FreshArtifactProvider.ChangeRequest.UpdateIfNeeded -> current
            is FreshArtifactProvider.ChangeRequest.MediationRequest -> if (current is FreshArtifactProvider.ChangeRequest.UpdateWithMediation) {
                current.withMediation(latest.describe())
            } else {
                latest
            }
            is FreshArtifactProvider.ChangeRequest.UpdateWithMediation -> latest
        }
    }
}
