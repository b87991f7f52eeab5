/*
 * Fetches an exchange Token for one configured audience. It sends a prebuilt artifact request
 * through a Session and takes that audience's token from the response. The request and the
 * descriptor are built once per instance from the configuration, so fetch can be called again and
 * again. A null response or a missing token raises InvalidServerResponseError.
 */
package app.one.auth.fetchers

import r10.one.auth.ArtifactCollector
import r10.one.auth.ExchangeTokenConfigBuilder
import r10.one.auth.ExchangeTokenConfiguration
import r10.one.auth.InvalidServerResponseError
import r10.one.auth.Session
import r10.one.auth.Token
import r10.one.auth.createArtifactBuilder
import r10.one.auth.exchangeTokensRequest
import r10.one.auth.exchangeToken

class ExchangeTokenFetcher private constructor(private val configuration: ExchangeTokenConfiguration) : TokenFetcher {
    /**
     * This must stay above descriptor and missingTokenMessage, because their initializers read it
     * and properties are initialized in declaration order.
     */
    private val audience = configuration.audience

    private val artifactRequest: ArtifactCollector = createArtifactBuilder {
        +exchangeTokensRequest(configuration)
    }

    override val descriptor = createTokenDescriptor(
            uniqueName = buildDescriptorName(configuration),
            humanizedName = "CAT Exchange Token for $audience",
            audiences = setOf(audience),
            purpose = TokenPurpose.EXCHANGE
    )

    /**
     * The primary constructor is private, so outside callers use this form: the lambda configures
     * a fresh builder, and then build() runs.
     */
    constructor(configuration: ExchangeTokenConfigBuilder.() -> Unit) : this(ExchangeTokenConfigBuilder().also(configuration).build())

    private val missingTokenMessage = "Expected an exchange token for $audience but it was not returned"

    override suspend fun fetch(session: Session): Token {
        val artifacts = session.sendArtifactRequest(artifactRequest)
        val token = artifacts?.exchangeToken(audience)

        if (token == null) {
            throw InvalidServerResponseError(missingTokenMessage)
        }

        return token
    }

    companion object {
        private fun buildDescriptorName(configuration: ExchangeTokenConfiguration): String {
            val aud = configuration.audience
            // For audience a and scope [x, y], the name is cat.ET[aud=a,scope=x,y]. A null scope
            // leaves nothing after "scope=", the same as an empty list.
            val scope = configuration.scope?.joinToString(",") ?: ""
            return "cat.ET[aud=$aud,scope=$scope]"
        }
    }
}
