/*
 * Fetches a service's discovery configuration over HTTP on the IO dispatcher, decodes its batch
 * and credential encryption endpoints, and saves the raw JSON in IdServiceStoreProvider.store.
 * loadCached later decodes that text from the same URL key, giving the configuration without a
 * network call.
 */
package r10.one.auth

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import one.auth.internal.decodeFromString
import r10.one.auth.network.ensureSuccess
import r10.one.auth.network.mapError

@Serializable
internal data class CatConfiguration(
    @SerialName("batch_endpoint")
    val batchEndpoint: String?,
    @SerialName("credential_encryption_endpoint")
    val credentialEncryptionEndpoint: String?,
) {
    companion object {
        suspend fun discover(
            baseUrl: String,
            httpClient: HttpClient,
        ): CatConfiguration = withContext(Dispatchers.IO) {
            try {
                val response = httpClient.get("$baseUrl/api/v1/discovery/configuration")
                    .ensureSuccess()
                    .bodyAsText()
                // Decoding happens before saving, so a body that fails to decode is never stored.
                val config = CatConfiguration.serializer().decodeFromString(response)
                // Keep the raw response so loadCached can restore it later, under the document's
                // own URL: the OpenID document is cached under the service URL, which may be the same.
                IdServiceStoreProvider.store.save("$baseUrl/api/v1/discovery/configuration", response)
                config
            } catch (e: Exception) {
                throw e.mapError(baseUrl)
            }
        }

        /**
         * Returns null when nothing was saved for baseUrl, or when loading or decoding throws,
         * because runCatching turns every exception into null.
         */
        fun loadCached(baseUrl: String): CatConfiguration? {
            return runCatching {
                IdServiceStoreProvider.store.load("$baseUrl/api/v1/discovery/configuration")?.let {
                    CatConfiguration.serializer().decodeFromString(it)
                }
            }.getOrNull()
        }
    }
}
