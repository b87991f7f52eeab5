/*
 * Sets the token endpoint under the member type, e.g. pnp/nonmember/token/api/token.
 */
package com.valvilio.tech.mobile.push.api.requester

/**
 * Exchanges the requester's exchange token (or Basic client credentials) for a push access token.
 */
class GetAccessTokenRequest(api: TokenRequester) : TokenBaseRequest(api) {
    init {
        setUrlPath("pnp/${api.memberType.type}/token/api/token")
    }
}
