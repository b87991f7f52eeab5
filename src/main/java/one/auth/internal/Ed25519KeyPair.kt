/*
 * Holds an Ed25519 key pair as a serializable JWK-style record, with key bytes stored as
 * Base64Codec text in x (public) and d (private). fromPrivateKey derives the public key from raw
 * private bytes, encodes both, and sets kid to a SHA-256 hash of canonical JSON built from x. sign
 * decodes d and x again for each call and signs with their concatenation.
 */
package one.auth.internal

import com.valvilio.crypto.nacl.lowlevel.Ed25519
import java.security.MessageDigest
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because d has a default, a record with no d member can still be deserialized.
 */
@Serializable
data class Ed25519KeyPair(
    @SerialName("kty") val kty: String,
    @SerialName("crv") val crv: String,
    @SerialName("x") val x: String,
    @SerialName("d") val d: String = "",
    @SerialName("use") val use: String,
    @SerialName("kid") val kid: String,
) {
    companion object {
        private fun computeJwkThumbprint(x: String): String {
            // Members are fixed in alphabetical order with no whitespace, so the hash depends only
            // on x.
            val canonicalJson = """{"crv":"Ed25519","kty":"OKP","x":"$x"}"""
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(canonicalJson.toByteArray())
            return Base64Codec.encode(hash)
        }

        /**
         * The given bytes are stored encoded as d, and x and kid are both derived from them.
         */
        fun fromPrivateKey(bytes: ByteArray): Ed25519KeyPair {
            val publicKey = Ed25519.derivePublicKey(bytes)
            val publicKeyBase64Url = Base64Codec.encode(publicKey)
            val keyId = computeJwkThumbprint(publicKeyBase64Url)
            return Ed25519KeyPair(
                "OKP",
                "Ed25519",
                publicKeyBase64Url,
                Base64Codec.encode(bytes),
                "sig",
                keyId
            )
        }
    }

    /**
     * Returns an encoding of the prefixed public key, not a digest.
     */
    fun computeKeyHash(): String {
        // Encodes the UTF-8 bytes of "1a", a zero byte and the raw public key
        val prefixed = "1a".toByteArray() + 0.toByte() + Base64Codec.decode(this.x)
        return Base64Codec.encode(prefixed)
    }

    fun sign(message: ByteArray): ByteArray {
        val secretKey = Base64Codec.decode(this.d)
        val publicKey = Base64Codec.decode(this.x)
        // The secret key passed is d's bytes followed by x's bytes.
        return Ed25519.sign(secretKey + publicKey, message)
    }
}
