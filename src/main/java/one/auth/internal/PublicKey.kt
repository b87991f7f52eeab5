/*
 * Wraps a 32-byte public key, given as raw bytes or derived from a private key, and seals messages
 * to it using a new SecureRandom on each call; PrivateKey.open reverses the sealing.
 */
package one.auth.internal

import com.valvilio.crypto.nacl.lowlevel.Curve25519
import com.valvilio.crypto.nacl.lowlevel.Salsa20
import java.security.SecureRandom

class PublicKey {
    val bytes: ByteArray

    constructor(bytes: ByteArray) {
        // Curve25519 keys are 32 bytes. Any other size is rejected.
        require(bytes.size == 32) { "Invalid key size" }

        this.bytes = bytes
    }

    /**
     * Runs Curve25519 on the secret bytes, and the result still passes through the 32-byte check.
     */
    constructor(sk: PrivateKey) : this(
        Curve25519.derivePublicKey(sk.bytes)
    )

    /**
     * The box is sealed to this key alone, so only the matching private key can open it.
     */
    fun seal(message: ByteArray): ByteArray = Salsa20.SealedBox.seal(bytes, message, SecureRandom())

    /**
     * Compares key contents, not array identity.
     */
    override fun equals(other: Any?): Boolean = this === other || (other is PublicKey && bytes.contentEquals(other.bytes))
    /**
     * Hashes the contents to match equals, so keys with the same bytes act as the same map key.
     */
    override fun hashCode(): Int = bytes.contentHashCode()
    override fun toString(): String = Base64Codec.urlEncode(bytes)
}
