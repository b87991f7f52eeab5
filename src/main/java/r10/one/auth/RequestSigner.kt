/*
 * Builds an Ed25519-signed Authorization header value for one request.
 */
package r10.one.auth

import java.security.MessageDigest
import one.auth.internal.Base64Codec
import one.auth.internal.Ed25519KeyPair

/**
 * Signs a request with the session's Ed25519 key: the Authorization header names the key, the
 * client and the time, and signs them with the content type, the body's SHA-256 and the endpoint.
 */
internal class RequestSigner(private val keyPair: Ed25519KeyPair) {
    fun signRequest(clientId: String, contentType: String, requestBody: String, endpoint: String): String {
        // Converts to whole seconds since the epoch, so 1700000000123 ms becomes 1700000000.
        val timestamp = System.currentTimeMillis() / 1000
        val bodyHash = Base64Codec.encode(MessageDigest.getInstance("SHA-256").digest(requestBody.toByteArray()))
        // The five fields are joined by newlines in this fixed order; a verifier has to rebuild
        // exactly this string, so changing the order or the separator invalidates signatures.
        val message = listOf(clientId, contentType, bodyHash, endpoint, timestamp.toString()).joinToString("\n")
        val signature = Base64Codec.encode(keyPair.sign(message.toByteArray()))
        // The header repeats the client id and the timestamp, so the verifier can rebuild the
        // signed message from the header, the request and the key id.
        return "R10-Ed25519 kid=\"${keyPair.kid}\", client_id=\"$clientId\", ts=\"$timestamp\", sig=\"$signature\""
    }
}
