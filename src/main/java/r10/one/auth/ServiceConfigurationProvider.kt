/*
 * Supplies a ServiceConfiguration through three sealed variants. OpenID fetches the discovery
 * document from the base URL's well-known path, decodes it and stores the raw JSON in
 * IdServiceStoreProvider.store, keyed by baseUrl. Its cachedConfiguration property reads that same
 * stored text back. Wrapped returns a fixed instance, and WrappedFromUrl defers to
 * ServiceConfiguration.from.
 */
package r10.one.auth

import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.prepareRequest
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import one.auth.internal.ServiceConfigurationDocumentModel
import one.auth.internal.decodeFromString
import r10.one.auth.network.ensureSuccess
import r10.one.auth.network.mapError

sealed class ServiceConfigurationProvider {
    abstract suspend fun get(): ServiceConfiguration?

    /**
     * Deserialize ServiceConfigurationDocument JSON into ServiceConfiguration
     */
    data class OpenID(val baseUrl: String, val httpClient: HttpClient) : ServiceConfigurationProvider() {

        private fun decodeDocument(it: String): ServiceConfigurationDocumentModel {
            return ServiceConfigurationDocumentModel.serializer().decodeFromString(it)
        }

        // Any failure while loading or decoding becomes null, so a corrupt entry looks the same as
        // a missing one.
        internal val cachedConfiguration: ServiceConfiguration?
            get() = runCatching {
                val storedConfig = IdServiceStoreProvider.store.load(baseUrl)
                storedConfig?.run { decodeDocument(this) }
            }.getOrNull()

        override suspend fun get(): ServiceConfiguration {
            return withContext(Dispatchers.IO) {
                val configUrl = "$baseUrl/.well-known/openid-configuration"
                try {
                    val data = httpClient.prepareRequest(configUrl) {
                        accept(ContentType.Application.Json)
                    }.let {
                        it.execute()
                            .let { response -> ensureSuccess(response) }
                    }.bodyAsText()
                    val document = decodeDocument(data)
                    // The save runs only after decoding succeeds, so text that fails to decode is
                    // never stored.
                    IdServiceStoreProvider.store.save(baseUrl, data)
                    document
                } catch (cause: Exception) {
                    // Every exception, including a non-success status from ensureSuccess, is
                    // passed to mapError with baseUrl and the result is thrown.
                    throw mapError(cause, baseUrl)
                }
            }
        }
    }

    data class Wrapped(val configuration: ServiceConfiguration) : ServiceConfigurationProvider() {
        override suspend fun get(): ServiceConfiguration {
            return configuration
        }
    }
    data class WrappedFromUrl(val baseUrl: String) : ServiceConfigurationProvider() {
        override suspend fun get(): ServiceConfiguration? {
            // This goes through from's cache-first path, so it may return stored endpoints while a
            // refresh runs in the background.
            return ServiceConfiguration.from(baseUrl)
        }
    }
}
