/*
 * Fetches an access token in two steps: a session artifact request yields a cookie and an exchange
 * token for the audience, then that token authorizes a POST to the base URL's apic/access_token
 * path. The JSON reply is parsed, given the configured scopes, and turned into a Token stamped
 * with the request time.
 */
package one.auth.rae

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import r10.one.auth.DefaultClientBuilder
import r10.one.auth.ExchangeTokenConfiguration
import r10.one.auth.InvalidServerResponseError
import r10.one.auth.raCookieRequest
import r10.one.auth.Session
import r10.one.auth.Token
import r10.one.auth.exchangeToken
import r10.one.auth.exchangeTokensRequest
import app.one.auth.fetchers.TokenDescriptor
import app.one.auth.fetchers.createTokenDescriptor
import app.one.auth.fetchers.TokenFetcher
import app.one.auth.fetchers.TokenPurpose
import r10.one.auth.internal.oauth2.OAuth2TokenResponse
import one.auth.internal.appendPath
import r10.one.auth.network.checkResponse
import r10.one.auth.requestArtifact
import java.util.Date

class RaeTokenFetcher private constructor(
    private val configuration: Configuration,
    private val httpClient: HttpClient = DefaultClientBuilder.defaultHttpClient,
) : TokenFetcher {

	/**
	 * Sent literally as the jrac claim; nothing here fills in the placeholder.
	 */
	private val cookieTemplate = "{{artifact.cookie::ra}}"

	init {
		// Rejects scopes such as "foo@Access" or "bar@Refresh" at construction with
		// IllegalArgumentException.
		require(configuration.scope.none { it.endsWith("@Access") || it.endsWith("@Refresh") }) {
			"Invalid tokens ending in @Access or @Refresh"
		}
	}

	private val audience = configuration.audience

	/**
	 * Depends on audience being initialized above; declared first, it would still be null here.
	 */
	override val descriptor: TokenDescriptor =
		createTokenDescriptor(
			CacheKeyFactory.keyFor(configuration),
			"RAE Access Token",
			setOf(audience),
			TokenPurpose.ACCESS,
		)

	private val errorMessage = "Expected an exchange token artifact for $audience but it was not returned"

	/**
	 * Lets callers build the configuration with a RaeConfigBuilder lambda.
	 */
	constructor(configuration: RaeConfigBuilder.() -> Unit) : this(RaeConfigBuilder().apply(configuration).build())

	override suspend fun fetch(session: Session): Token {
		// Copied into a mutable set so the expiry can be added without changing
		// configuration.scope.
		val scopes = configuration.scope.toMutableSet()
		configuration.expiry?.let {
			scopes.add(it.toString())
		}
		val artifactResponse =
			session.requestArtifact {
				it.add(raCookieRequest { service = configuration.service })
				it.add(exchangeTokensRequest(ExchangeTokenConfiguration(
					audience = this@RaeTokenFetcher.audience,
					scope = scopes,
					claims =
						buildJsonObject {
							put("jsid", configuration.service)
							put("jrac", cookieTemplate)
						},
				)))
			}
		// A null artifact response and a missing exchange token both end in
		// InvalidServerResponseError.
		val token = artifactResponse?.exchangeToken(audience) ?: throw InvalidServerResponseError(errorMessage)
		// Taken before the POST and passed to toToken as the reference time.
		val now = Date()
		val response =
			httpClient
				.post(accessTokenUrl) {
					header(HttpHeaders.Authorization, "Bearer ${token.value}")
					contentType(ContentType.Application.Json)
				}.checkResponse()
		val tokenResult = response.bodyAsText()
		val tokenResponse = OAuth2TokenResponse.fromJson(tokenResult)
		// Gets the original scopes, without the expiry entry added for the exchange.
		tokenResponse.applyRaeScope(configuration.scope)
		return tokenResponse.toToken(now)
	}

	private val accessTokenUrl = configuration.baseUrl.appendPath("apic/access_token").toString()

	private object CacheKeyFactory {
		// Audience "x", scopes {a, b} and service "s" give "rae.x.access[scope=a,b,sid=s]", with
		// scopes in set iteration order.
		fun keyFor(configuration: Configuration): String = configuration.scope.joinToString(",").let { scope ->
			"rae.${configuration.audience}.access[scope=$scope,sid=${configuration.service}]"
		}
	}
}
