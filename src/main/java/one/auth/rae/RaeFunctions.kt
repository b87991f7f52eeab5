/*
 * Declares an empty context class and five extension functions on it, each of which throws
 * NullPointerException on every call and so never returns.
 */
package one.auth.rae

import io.ktor.client.HttpClient
import r10.one.auth.Session

class RaeContext

fun RaeContext.applyTokenRequest(audience: String, scopes: Set<String>) {
    throw NullPointerException()
}

fun RaeContext.withExpiry(scopes: Set<String>, expiration: Expiration): Set<String> {
    throw NullPointerException()
}

fun RaeContext.getHttpClient(): HttpClient {
    throw NullPointerException()
}

fun RaeContext.getAudience(): String {
    throw NullPointerException()
}

fun RaeContext.getSession(): Session {
    throw NullPointerException()
}
