package one.auth.rae

import r10.one.auth.internal.oauth2.OAuth2TokenResponse

/**
 * Checks a token response's granted scope against the requested RAE scopes.
 */
internal fun OAuth2TokenResponse.applyRaeScope(
    requestedScope: Set<String>
) {
    this.checkScope("RAE", requestedScope)
}
