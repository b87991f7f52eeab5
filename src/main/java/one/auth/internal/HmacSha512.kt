package one.auth.internal

import java.security.Key
import javax.crypto.Mac

/**
 * HMAC SHA 512 signer
 */
internal data class HmacSha512(
    private val key: Key
) {
    /**
     * Signs message and returns the result
     */
    fun sign(message: ByteArray): ByteArray {
        // A new Mac is made per call because Mac instances hold state and are not thread-safe. The
        // result is always 64 bytes.
        val mac = Mac.getInstance("HmacSHA512")
        mac.init(key)

        return mac.doFinal(message)
    }
}
