/*
 * Keeps all Base64 handling of the package in Base64Codec. Base64Url and Codec forward to it, so
 * JWT segments, stored key material and key strings share one URL-safe, unpadded form.
 */
package one.auth.internal

import java.util.Base64

/** URL-safe Base64 without padding, as used for JWK members, key hashes and stored values. */
internal object Base64Codec {
    /**
     * Padding is dropped, so two bytes encode to three characters instead of four ending in '='.
     */
    fun encode(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    fun urlEncode(bytes: ByteArray): String = encode(bytes)

    /** Reads URL-safe or standard Base64, with or without padding. */
    fun decode(text: String): ByteArray =
        Base64.getUrlDecoder().decode(text.trim().replace('+', '-').replace('/', '_').trimEnd('='))
}

/** Base64url segments of a JWT. */
internal object Base64Url {
    /**
     * Uses the same lenient decode, so JWT segments with '+', '/' or trailing '=' are accepted
     * too.
     */
    fun decode(text: String): ByteArray = Base64Codec.decode(text)
}

/** The codec of the keystore's stored key material. */
internal object Codec {
    fun encode(bytes: ByteArray): String = Base64Codec.encode(bytes)

    fun decode(text: String): ByteArray = Base64Codec.decode(text)
}
