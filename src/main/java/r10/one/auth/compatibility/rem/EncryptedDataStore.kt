/*
 * Reads string values from a SharedPreferences file named "<name>_legacy", where keys are stored
 * as SHA-256 hex and each value holds URL-safe Base64 parts: an IV, the ciphertext and a
 * signature. getString finds the stored value and passes its payload to decryptValue. decryptValue
 * checks the signature through sign, then decrypts with the cipher from the companion's shared
 * defaultProvider. If any step fails, it checks an HMAC under the companion's static legacyKey
 * instead and decrypts with that key. The providers only build DECRYPT_MODE ciphers, so this class
 * reads values but never writes them.
 */
package r10.one.auth.compatibility.rem

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.io.IOException
import java.math.BigInteger
import java.security.GeneralSecurityException
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal

class EncryptedDataStore(
    context: Context,
    name: String
) {
    /**
     * Also serves as the keystore alias passed to createCipher, so each store name decrypts with
     * its own key.
     */
    private val name: String
    private val prefs = context.getSharedPreferences("${name}_legacy", Context.MODE_PRIVATE)
    private val context: Context

    init {
        this.name = name
        this.context = context
    }

    // Value layout: "<iv>/<encrypted>/<signature>"; falls back to the legacy static key when the provider path fails
    private fun decryptValue(encryptedValue: String): String =
        encryptedValue
            .split("/")
            .dropLastWhile { it.isEmpty() }
            .take(3)
            .map { Base64.decode(it, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) }
            .let { (iv, encrypted, signature) ->
                if (iv == null || encrypted == null || signature == null) {
                    // A value with fewer than three parts fails earlier, when the list is
                    // destructured, with IndexOutOfBoundsException. Bad Base64 raises
                    // IllegalArgumentException. getString catches both.
                    throw GeneralSecurityException("Incorrect Format")
                } else {
                    // Any GeneralSecurityException here moves to the legacy path. This includes a
                    // signature mismatch and a keystore or cipher failure. A value written under
                    // legacyKey, for example, fails the check at 76, throws at 81 and is then
                    // decrypted at 85.
                    try {
                        if (verifySignature(encrypted, iv, signature)) {
                            defaultProvider.createCipher(name, iv)
                                .doFinal(encrypted)
                                .toString(Charsets.UTF_8)
                        } else {
                            throw GeneralSecurityException("Signature does not match")
                        }
                    } catch (e: GeneralSecurityException) {
                        // If the legacy HMAC also fails to match, the exception leaves
                        // decryptValue, and getString returns its default.
                        if (verifyHmac(encrypted, iv, signature)) {
                            // For AES's 16-byte block, PKCS5Padding here and PKCS7Padding in the
                            // providers produce the same padding.
                            Cipher.getInstance("AES/CBC/PKCS5Padding")
                                .apply { init(Cipher.DECRYPT_MODE, legacyKey, IvParameterSpec(iv)) }
                                .doFinal(encrypted)
                                .toString(Charsets.UTF_8)
                        } else throw GeneralSecurityException("Signature does not match")
                    }
                }
            }


    /**
     * Lookup key for the prefs file; %064x pads with zeros because BigInteger drops leading zero
     * bytes, so a digest starting 0x00 still gives 64 hex characters.
     */
    private fun hashKey(key: String): String =
        try {
            MessageDigest.getInstance("SHA-256")
                .digest(key.toByteArray(Charsets.UTF_8))
                .let { String.format("%064x", BigInteger(1, it)) }
        } catch (e: NoSuchAlgorithmException) {
            // getString does not catch this unchecked exception, so it reaches the caller.
            throw UnsupportedOperationException("Could not hash key", e)
        }

    /**
     * With the RSA provider, a SHA512withRSA signature covers the ciphertext only. Otherwise the
     * keystore HMAC covers the IV and then the ciphertext.
     */
    private fun sign(encryptedData: ByteArray, iv: ByteArray): ByteArray =
        (defaultProvider as? KeystoreRsaProvider)?.createSignature()?.let {
            it.update(encryptedData)
            it.sign()
        } ?: (defaultProvider as DefaultProvider).createMac().let {
            it.update(iv)
            it.doFinal(encryptedData)
        }

    /**
     * Feeds the IV and then the ciphertext, in the same order as sign's MAC branch, keyed with the
     * raw bytes of legacyKey.
     */
    private fun hmac(encryptedData: ByteArray, iv: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").also {
            it.init(SecretKeySpec(legacyKey.encoded, "HmacSHA256"))
            it.update(iv)
        }.doFinal(encryptedData)

    private fun verifySignature(encryptedData: ByteArray, iv: ByteArray, signature: ByteArray): Boolean =
        sign(encryptedData, iv).contentEquals(signature)

    private fun verifyHmac(encryptedData: ByteArray, iv: ByteArray, signature: ByteArray): Boolean =
        hmac(encryptedData, iv).contentEquals(signature)

    // Stored entries are keyed by the SHA-256 of the key; the encrypted value is the second "//"-separated part
    fun getString(key: String, defaultValue: String?): String? {
        // The three catches match decryptValue's failure types. Any other exception propagates.
        try {
            val hashedKey = hashKey(key)
            val encryptedValue = prefs.getString(hashedKey, null)
            if (encryptedValue != null) {
                // For example, "x//abc/def/ghi" yields "abc/def/ghi". A value without "//" makes
                // getOrNull return null, so the method returns null, not defaultValue.
                return encryptedValue.split("//").dropLastWhile { it.isEmpty() }.getOrNull(1)?.let { decryptValue(it) }
            }
        } catch (e: GeneralSecurityException) {
            // fall back to the default value
        } catch (e: IllegalArgumentException) {
            // fall back to the default value
        } catch (e: IndexOutOfBoundsException) {
            // fall back to the default value
        }
        // Reached when the hashed key is absent or one of the caught exceptions occurred.
        return defaultValue
    }

    /**
     * Keeps AES-CBC keys in AndroidKeyStore, created on first use under the given alias.
     */
    @TargetApi(Build.VERSION_CODES.M)
    class DefaultProvider : CipherProvider {
        /**
         * Looking up and generating under one lock stops two threads on this instance from both
         * generating a key for the same alias. defaultProvider is a single shared instance.
         */
        @Synchronized
        private fun getOrCreateKey(algorithm: String, spec: KeyGenParameterSpec): SecretKey {
            val entry = findKeyEntry(spec.keystoreAlias)
            // The two messages below tell a stored entry with a null key apart from a generator
            // that returned null.
            val key = if (entry != null) entry.secretKey else KeyGenerator.getInstance(algorithm, keyStoreType).also { it.init(spec) }.generateKey()
            return key ?: throw GeneralSecurityException(
                if (entry != null) "Key [${spec.keystoreAlias}] disappeared into oblivion" else "Generator returned null for key [${spec.keystoreAlias}]"
            )
        }

        /**
         * The spec is built on every call but used only when no entry exists yet; it fixes the key
         * to CBC with PKCS7 padding and no user authentication.
         */
        private fun getKey(keyAlias: String): SecretKey =
                KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setUserAuthenticationRequired(false)
                        .build()
                        .let { getOrCreateKey(KeyProperties.KEY_ALGORITHM_AES, it) }

        private val keyStoreType: String = "AndroidKeyStore"
        private fun findKeyEntry(alias: String): KeyStore.SecretKeyEntry? =
            try {
                KeyStore.getInstance(keyStoreType).apply { try {
                    load(null)
                } catch (e: IOException) {
                    throw KeyStoreException("Can't load keystore", e)
                } }.let { if (it.containsAlias(alias)) it.getEntry(alias, null) as KeyStore.SecretKeyEntry else null }
            } catch (e: Throwable) {
                throw GeneralSecurityException("Failed to access the keystore", e)
            }

        private val transformation: String = "AES/CBC/PKCS7Padding"

        override fun createCipher(keyAlias: String, iv: ByteArray): Cipher = Cipher.getInstance(transformation).also {
            it.init(Cipher.DECRYPT_MODE, getKey(keyAlias), IvParameterSpec(iv))
        }


        /**
         * Uses the fixed alias "default-mac", so one HMAC key serves every store name and alias.
         */
        fun createMac(): Mac {
            val keySpec = KeyGenParameterSpec.Builder("default-mac", KeyProperties.PURPOSE_SIGN).build()
            return getOrCreateKey(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, keySpec).let { key ->
                Mac.getInstance("HmacSHA256")
                    .apply { init(key) }
            }
        }
    }

    /**
     * Protects a random AES key by wrapping it with an RSA key pair from AndroidKeyStore and keeps
     * the wrapped form in the "master_key" prefs.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class KeystoreRsaProvider : CipherProvider {
        private lateinit var context: Context
        private lateinit var alias: String
        private lateinit var keyStoreType: String

        private fun rsaCipher(purpose: Int, key: Key): Cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").also {
            it.init(purpose, key)
        }

        /**
         * The KeyPair returned by the generator is ignored, and the entry is read back from the
         * keystore, so this returns null if it is still absent.
         */
        private fun getOrCreateKeyPair(spec: KeyPairGeneratorSpec): KeyStore.PrivateKeyEntry? = findPrivateKeyEntry(spec.keystoreAlias)
            ?: KeyPairGenerator.getInstance("RSA", keyStoreType).apply { this?.initialize(spec) }?.generateKeyPair().let { findPrivateKeyEntry(spec.keystoreAlias) }

        /**
         * KeyPairGeneratorSpec requires a certificate subject, serial and validity; here the
         * validity runs 30 years from now.
         */
        private fun buildKeySpec(context: Context, alias: String): KeyPairGeneratorSpec {
            val startDate = Calendar.getInstance()
            val endDate = Calendar.getInstance().apply { add(Calendar.YEAR, 30) }

            return KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(X500Principal("CN=$alias"))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(startDate.time)
                .setEndDate(endDate.time)
                .build()
        }

        private fun getPrivateKey(context: Context, alias: String): PrivateKey = getOrCreateKeyPair(buildKeySpec(context, alias))
            ?.privateKey
            ?: throw GeneralSecurityException()

        private fun findPrivateKeyEntry(alias: String): KeyStore.PrivateKeyEntry? =
            try {
                KeyStore.getInstance(keyStoreType).apply { try {
                    load(null)
                } catch (e: IOException) {
                    throw KeyStoreException("Can't load keystore", e)
                } }.takeIf { it.containsAlias(alias) }?.getEntry(alias, null) as? KeyStore.PrivateKeyEntry
            } catch (e: Throwable) {
                throw GeneralSecurityException("Failed to access the keystore", e)
            }

        private fun getPublicKey(context: Context, alias: String): PublicKey = getOrCreateKeyPair(buildKeySpec(context, alias))
                ?.certificate
                ?.publicKey
                ?: throw GeneralSecurityException()

        /**
         * On the first call for an alias, this wraps a new 16-byte (AES-128) key with the RSA
         * public key, stores it as "<alias>_rsa_key" and returns the raw key. Later calls unwrap
         * the stored key with the private key.
         */
        private fun getWrappedAesKey(keyAlias: String): ByteArray {
            val prefs = context.getSharedPreferences("master_key", Context.MODE_PRIVATE)
            val encryptedWrappedKey = prefs.getString("${keyAlias}_rsa_key", null)
            return if (encryptedWrappedKey == null) {
                val aesKey = ByteArray(16).also { SecureRandom().nextBytes(it) }
                val publicKey = getPublicKey(context, keyAlias)
                val cipher = rsaCipher(Cipher.ENCRYPT_MODE, publicKey)
                val wrappedKey = cipher.doFinal(aesKey)
                // apply() writes asynchronously, so the key is returned before the write is
                // guaranteed to be stored.
                prefs.edit().putString("${keyAlias}_rsa_key", Base64.encodeToString(wrappedKey, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)).apply()
                aesKey
            } else {
                val decoded = Base64.decode(encryptedWrappedKey, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
                val privateKey = getPrivateKey(context, keyAlias)
                val cipher = rsaCipher(Cipher.DECRYPT_MODE, privateKey)
                cipher.doFinal(decoded)
            }
        }

        override fun createCipher(keyAlias: String, iv: ByteArray): Cipher = Cipher.getInstance("AES/CBC/PKCS7Padding").also {
            it.init(Cipher.DECRYPT_MODE, SecretKeySpec(getWrappedAesKey(keyAlias), "AES"), IvParameterSpec(iv))
        }

        /**
         * Reads the class fields context and alias, not parameters. NoSuchAlgorithmException is
         * rethrown as GeneralSecurityException so that decryptValue's fallback catches it.
         */
        fun createSignature(): Signature? = try {
            Signature.getInstance("SHA512withRSA")?.also {
                it.initSign(getPrivateKey(context, alias))
            }
        } catch (e: NoSuchAlgorithmException) {
            throw GeneralSecurityException("RSA algorithm is not supported")
        }
    }

    /**
     * Implementations return a cipher already set to decrypt with the key for keyAlias and the
     * given IV.
     */
    interface CipherProvider {
        fun createCipher(keyAlias: String, iv: ByteArray): Cipher
    }

    companion object {
        /**
         * Shared by all instances; decryptValue's fallback uses it both as the AES key and as the
         * HMAC key bytes.
         */
        private val legacyKey: SecretKeySpec = SecretKeySpec(
                ByteArray(32), "AES"
        )

        /**
         * Shared by all stores; sign chooses its algorithm from this field's runtime type.
         */
        private var defaultProvider: CipherProvider = DefaultProvider()
    }
}
