package r10.one.auth.fetchers.cat

import android.net.Uri
import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.JsonObject
import r10.one.auth.ArtifactCollector
import r10.one.auth.DefaultClientBuilder
import r10.one.auth.InvalidServerResponseError
import r10.one.auth.Session
import r10.one.auth.Token
import r10.one.auth.createArtifactBuilder
import r10.one.auth.exchangeTokens
import app.one.auth.fetchers.Fetcher
import app.one.auth.fetchers.TokenPurpose
import app.one.auth.fetchers.createDescriptor
import r10.one.auth.findExchangeToken
import one.auth.internal.JsonKeys
import one.auth.internal.appendPath
import r10.one.auth.internal.oauth2.OAuth2TokenResponse
import r10.one.auth.network.checkResponse
import java.util.Date

/*
 * This file contains a Fetcher that fetches a CAT-audience access token
 * with an exchange token
 */


/**
 * Fetcher that executes an audience token fetch request based on an exchange token response
 */
class StandardCatAudienceFetcher private constructor(
    config: Config,
    private val client: HttpClient = DefaultClientBuilder.defaultHttpClient
) : Fetcher {

    /**
     * Configuration for fetch requests
     */
    private data class Config(
        val baseUrl: Uri,
        val discoveryUrl: Uri,
        val scope: Set<String>,
        val discovery: CatAudienceDiscoveryResponse,
        val replay: JsonObject?,

    )

    /**
     * The token endpoint of the discovery response, resolved against the discovery URL
     */
    private val discoveryUrl = config.discoveryUrl.appendPath(config.discovery.tokenEndpoint).toString()

    /**
     * The audience that is used to fetch the resources
     */
    private val audience = config.discovery.audience

    /**
     * The artifact request that asks the session for an exchange token for the audience
     */
    private val artifacts: ArtifactCollector = createArtifactBuilder {
        +exchangeTokens {
            setAudience(audience)
            setScopes(config.scope)
            // Claims are only set when a replay object was configured.
            config.replay?.let { setClaims(it) }
        }
    }

    /**
     * Error message used when the session returns no exchange token for the audience
     */
    private val missingTokenMessage =
        "Expected an exchange token artifact for $audience but it was not returned"


    /**
     * The id combines the base URL and the comma-joined scopes, so fetchers that differ in either
     * get different ids. The audience is not part of the id.
     */
    override val descriptor = createDescriptor(
        id = "cat.aud[url=${config.baseUrl}].AT[scope=${config.scope.joinToString(",")}]",
        description = "Access token for $audience @ ${config.baseUrl}",
        audiences = setOf(audience),
        purpose = TokenPurpose.ACCESS
    )

    /**
     * Execute the fetch request and return the token
     */
    override suspend fun fetch(session: Session): Token {
        // Send the artifact request which will interrogate the session about the exchange token
        val response = session.sendArtifactRequest(artifacts)
        // No request is sent without an exchange token for this audience; its absence is treated
        // as a bad server response.
        val exchangeToken = response.findExchangeToken(audience)
            ?: throw InvalidServerResponseError(missingTokenMessage)
        // URL-encode the exchange token to use it as the assertion
        val assertion = encode(exchangeToken.value)
        // Fetch an access token that will provide access to the resource
        val fetchInstant = Date()
        val tokenResponse = this.client.post(discoveryUrl) {
            // This must match the hand-built form body below.
            contentType(ContentType.Application.FormUrlEncoded)
            accept(ContentType.Application.Json)
            // The assertion is URL-encoded before it is put into the body, so characters such as
            // '&', '=' or '+' in the token cannot split or change the form fields.
            setBody("grant_type=urn:r10:params:rtoken:grant-type:exchange-token&assertion=$assertion")
        }
            .checkResponse()
            .bodyAsText()
            .let { OAuth2TokenResponse.parse(it) }

        return tokenResponse.toToken(fetchInstant)
    }

    companion object {
        /**
         * The default HTTP client used to fetch discovery responses
         */
        private val defaultClient = DefaultClientBuilder.defaultHttpClient

        /**
         * Class that can create fetchers
         */
        private class FetcherFactory(
            private val baseUrl: Uri,
            private val discoveryUrl: Uri,
            private val scope: Set<String>,
            private val replay: JsonObject?
        ) : (CatAudienceDiscoveryResponse) -> StandardCatAudienceFetcher {
            /**
             * Each call builds a new fetcher that shares the factory's base URL, scopes and replay
             * claims and uses the default HTTP client.
             */
            override fun invoke(discovery: CatAudienceDiscoveryResponse): StandardCatAudienceFetcher =
                StandardCatAudienceFetcher(
                    Config(
                        baseUrl,
                        discoveryUrl,
                        scope,
                        discovery,
                        replay
                    )
                )
        }

        /**
         * @return The audience discovery response
         */
        private suspend fun fetchDiscoveryResponse(discoveryUrl: Uri): CatAudienceDiscoveryResponse {
            // fetch the discovery response from the URL
            val body = defaultClient
                .get(discoveryUrl.toString())
                .checkResponse()
                .bodyAsText()
            // A body that does not match the discovery schema makes this decode throw.
            return JsonKeys.ignoreUnknownKeys.decodeFromString(CatAudienceDiscoveryResponse.serializer(), body)
        }
    }
}
