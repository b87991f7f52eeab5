package r10.one.auth

import one.auth.internal.PrivateKey
import one.auth.internal.PublicKey

/**
 * Provides the keys used to encrypt and decrypt stored values
 */
interface CryptoKeys {
    /**
     * Seals values before storage.
     */
    val encryptor: PublicKey

    /**
     * Must open what encryptor seals, or reads return null.
     */
    val decryptor: PrivateKey
}
