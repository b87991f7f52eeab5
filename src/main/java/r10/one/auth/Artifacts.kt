/*
 * Builds artifact request specifications for token exchange and the two cookie kinds, and reads
 * the matching results back out of an ArtifactResponse's JSON artifacts map. Requests and lookups
 * are paired by string keys such as "tokens::exchange", "cookie::ra" and "cookie::rz", so a key
 * used in a request must match the key read here. Decoded token and cookie models are then turned
 * into Token and Cookie values with absolute millisecond timestamps.
 */
package r10.one.auth

import java.util.Date
import one.auth.internal.CookieResponseModel
import one.auth.internal.TokenResponseModel
import one.auth.internal.decodeOrNull
import one.auth.internal.decodeFromJson
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Runs the block against a new ArtifactCollector and returns that same collector.
 */
public fun createArtifactBuilder(block: ArtifactCollector.() -> Unit): ArtifactCollector =
    ArtifactCollector().apply { block() }


/**
 * Builds the configuration first, then wraps it with exchangeTokensRequest, so both entry points
 * produce the same specification.
 */
public fun exchangeTokens(configuration: ExchangeTokenConfigBuilder.() -> Unit): ArtifactSpecification<ExchangeTokenConfiguration> =
    ExchangeTokenConfigBuilder().apply { configuration() }.build()
        .let { exchangeTokensRequest(it) }

public fun exchangeTokensRequest(configuration: ExchangeTokenConfiguration): ArtifactSpecification<ExchangeTokenConfiguration> =
    ArtifactSpecification(
        "tokens::exchange",
        configuration,
        ExchangeTokenConfiguration.serializer(),
        true
    )

/**
 * Looks up the exchange token issued for [audience]; the tokens are stored
 * in the same order as the audiences were requested.
 */
public fun ArtifactResponse.exchangeToken(audience: String): Token? =
    artifacts.decodeOrNull {
        // The cast throws if the entry is missing or is not an array.
        val exchangeArtifacts = artifacts["tokens::exchange"] as JsonArray
        // The response array is matched to the requested audiences by position: with audiences
        // ["a", "b"], looking up "b" gives index 1 and reads element 1.
        val index = artifactRequest.exchangeAudiences().indexOf(audience)
        if (index < 0) {
            throw NoSuchElementException("Invalid Audience")
        }
        // getOrNull covers a response array shorter than the audience list, which then ends in the
        // "missing" exception.
        exchangeArtifacts.getOrNull(index)?.jsonObject
            ?.let { json -> TokenResponseModel.serializer().decodeFromJson(json) }
            ?.token()
            ?: throw NoSuchElementException("Exchange token is missing")
    }

/**
 * Keeps one entry per request, with null where an entry has no audience, so positions stay aligned
 * with the response array; returns an empty list when no exchange was requested.
 */
public fun ArtifactCollector.exchangeAudiences(): List<String?> =
    listArtifacts["tokens::exchange"]?.map { it.jsonObject["audience"]?.jsonPrimitive?.content }
        ?: emptyList()

internal fun ArtifactResponse.extract(identifier: String): JsonElement? =
    artifacts.decodeOrNull { artifacts[identifier] }

public fun ArtifactResponse.raCookieModel(): CookieResponseModel? =
    artifacts.decodeOrNull {
        // The cast throws when no "cookie::ra" entry exists.
        CookieResponseModel.serializer().decodeFromJson(artifacts["cookie::ra"] as JsonElement)
    }

public fun ArtifactResponse.rzCookieModel(): CookieResponseModel? =
    artifacts.decodeOrNull {
        CookieResponseModel.serializer().decodeFromJson(artifacts["cookie::rz"] as JsonElement)
    }

/**
 * validUntil.time is the expiry in epoch milliseconds.
 */
public fun TokenResponseModel.token(): Token =
    Token(value, validUntil.time)

public fun raCookieRequest(configuration: ServiceConfigHolder.() -> Unit): ArtifactSpecification<RaCookieConfiguration> =
    ServiceConfigHolder().apply { configuration() }.toCookieConfiguration()
        .let { ArtifactSpecification("cookie::ra", it, RaCookieConfiguration.serializer()) }

public fun rzCookieRequest(): ArtifactSpecification<Boolean> =
    ArtifactSpecification("cookie::rz", true)

/**
 * Expiry is computed from the current time: a ttlSeconds of 3600 gives now + 3,600,000 ms, and now
 * is also passed as the fourth argument.
 */
public fun CookieResponseModel.toCookie(ttlSeconds: Long): Cookie =
    Date().time.let { now ->
        Cookie(value, fullValue, now + ttlSeconds * 1000, now)
    }
