/*
 * Holds a 32-byte secret, derives its public key at construction and opens sealed boxes with the
 * key pair.
 */
package one.auth.internal

import com.valvilio.crypto.nacl.lowlevel.Salsa20

class PrivateKey {
    val bytes: ByteArray

    constructor(bytes: ByteArray): super() {
        // Both constructors pass this check, so a random key is also exactly 32 bytes.
        require(bytes.size == 32) { "Invalid key size" }

        this.bytes = bytes
        // The public key is derived once here. Both constructors pass through this path.
        this.publicKey = PublicKey(this)
    }

    /**
     * Fills a new 32-byte array through fillRandom and hands it to the checking constructor.
     */
    constructor(): this(ByteArray(32).fillRandom())

    val publicKey: PublicKey

    /**
     * Opening takes the secret and public key concatenated, 32 + 32 = 64 bytes.
     */
    fun open(message: ByteArray): ByteArray = Salsa20.SealedBox.open(bytes + publicKey.bytes, message)

    /**
     * Equality compares contents, so two keys built from equal bytes are equal and hash alike.
     */
    override fun equals(other: Any?): Boolean = this === other || (other is PrivateKey && bytes.contentEquals(other.bytes))
    override fun hashCode(): Int = bytes.contentHashCode()
    override fun toString(): String = Base64Codec.urlEncode(bytes)
}
