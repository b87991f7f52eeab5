package one.auth.internal

import android.content.Context
import java.security.Key

/**
 * Every member takes an Android Context. findKeyPair returns null when no pair matches kid, and
 * callers must handle that case.
 */
interface KeyProvider {

    /**
     * Initialize keys
     */
    fun initialize(context: Context)

    /**
     * Reset keys
     */
    fun reset(context: Context)

    /**
     * Lookup for [Ed25519KeyPair] with [kid]
     */
    fun findKeyPair(kid: String, context: Context): Ed25519KeyPair?

    /**
     * Create new [PrivateKey2] (context, int, boolean)
     */
    fun getPrivateKey(): (Context, Int, Boolean) -> PrivateKey

    /**
     * Create new [PublicKey2] (context)
     */
    fun getPublicKey(): (Context) -> PublicKey?

    /**
     * Create new [Ed25519KeyPair] key pair
     */
    fun createKeyPair(context: Context): Ed25519KeyPair

    /**
     * Remove key [kid]
     */
    fun removeKey(context: Context, kid: String)

    /**
     * Get key for MAC signing
     */
    fun getMacKey(context: Context): Key
}
