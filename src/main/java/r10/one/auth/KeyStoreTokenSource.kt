/*
 * Supplies the session store's key pair from a key provider, and carries the presence settings the
 * builder made.
 */
package r10.one.auth

import android.content.Context
import one.auth.internal.KeyProvider
import one.auth.internal.PrivateKey
import one.auth.internal.PublicKey

/** The session store's key pair: the master key of [keyStore], read when first used. */
internal class KeyStoreTokenSource(
    private val context: Context,
    private val keyStore: KeyProvider,
    private val gracePeriod: Int,
    private val requireUserAuthentication: Boolean,
) : CryptoKeys {
    /**
     * The provider is called on every read, so each access fetches the key again with this grace
     * period and authentication setting.
     */
    override val decryptor: PrivateKey
        get() = keyStore.getPrivateKey()(context, gracePeriod, requireUserAuthentication)

    /**
     * Goes through decryptor, so it also fetches the private key before returning the public key
     * derived from it.
     */
    override val encryptor: PublicKey
        get() = decryptor.publicKey
}

/** The presence settings that the builder made. */
internal data class DefaultSecurityPolicy(
    override val isEnabled: Boolean,
    override val gracePeriod: Int,
    override val isDisabled: Boolean,
) : PresenceSettings

/** Runs [block] when the receiver is true. */
internal inline fun Boolean.katch(block: () -> Unit) {
    if (this) block()
}
