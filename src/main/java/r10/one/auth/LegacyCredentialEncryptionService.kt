/*
 * Sends a legacy user ID and password to a credential encryption endpoint and decodes the reply
 * into a CredentialEncryptionResponse. encryptCredentials moves the work onto the IO dispatcher
 * and delegates to requestEncryption. requestEncryption resolves the endpoint from the service
 * configuration, builds a JSON body, signs it with the given Ed25519 key pair and posts it. When
 * no endpoint resolves, it returns null without making a request. Failures reported through
 * ResponseException are rethrown as ServerError.
 */
package r10.one.auth

import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import one.auth.internal.Ed25519KeyPair
import one.auth.internal.ServiceConfigurationDocumentModel
import r10.one.auth.network.validateResponse

class LegacyCredentialEncryptionService(
    private val serviceConfiguration: ServiceConfiguration,
    private val clientId: String,
    private val httpClient: HttpClient,
) {

    /**
     * A document-model configuration supplies its own endpoint, which is null when it has no
     * catConfiguration or no endpoint set; any other configuration gets the fixed
     * encrypt_credential path appended to configUrl.
     */
    private fun resolveEndpoint(): String? {
        return when (serviceConfiguration) {
            is ServiceConfigurationDocumentModel -> serviceConfiguration.catConfiguration?.credentialEncryptionEndpoint
            else -> "${serviceConfiguration.configUrl}/api/v1/encrypt_credential"
        }
    }

    private suspend fun requestEncryption(
        legacyCredential: LegacyCredential,
        ed25519KeyPair: Ed25519KeyPair,
    ): CredentialEncryptionResponse? {
        val endpointUrl = resolveEndpoint() ?: return null

        try {
            val requestBody = buildJsonObject {
                put("username", legacyCredential.userId)
                put("password", legacyCredential.password)
            }.toString()

            // The signature covers this exact body string and endpoint, so the body posted below
            // must be sent exactly as it was signed.
            val requestHeaders = RequestSigner(ed25519KeyPair).signRequest(
                clientId = clientId,
                contentType = "application/json",
                requestBody = requestBody,
                endpoint = endpointUrl)

            val response = httpClient.post(endpointUrl) {
                header(HttpHeaders.Authorization, requestHeaders)
                contentType(ContentType.Application.Json)

                setBody(requestBody)
            }.validateResponse().bodyAsText()

            return Json.decodeFromString(CredentialEncryptionResponse.serializer(), response)
        } catch (e: Exception) {
            // Only ResponseException is translated, keeping just the HTTP status code, so a 403
            // response becomes ServerError(403); every other exception propagates unchanged.
            when (e) {
                is ResponseException -> {
                    val error = e.response.status.value
                    throw ServerError(error, message = "Failed to process legacy credential request")
                }
                else -> throw e
            }
        }
    }

    suspend fun encryptCredentials(
        legacyCredential: LegacyCredential,
        ed25519KeyPair: Ed25519KeyPair,
    ): CredentialEncryptionResponse? {
        return withContext(Dispatchers.IO) {
            requestEncryption(legacyCredential, ed25519KeyPair)
        }
    }
}
