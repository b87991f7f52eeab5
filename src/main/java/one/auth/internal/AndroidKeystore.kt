/*
 * Keeps secret byte material in the app's private preferences, encrypted with AES-GCM keys held in
 * the Android KeyStore. There are three kinds of secret: the master key, an Ed25519 private key
 * per kid, and a metadata MAC key. createKeyFunction makes a fresh AES key, encrypts the bytes
 * with it and imports the key into the KeyStore. It then writes the KeyStore entry name, the
 * ciphertext and an authentication flag into preferences. readDecryptedKey reverses those steps.
 * When it returns null, callers create and store new material.
 */
package one.auth.internal

import android.app.KeyguardManager
import android.content.Context
import android.content.Context.KEYGUARD_SERVICE
import android.content.Context.MODE_PRIVATE
import android.os.Build
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.security.keystore.KeyProtection
import android.security.keystore.UserNotAuthenticatedException
import r10.one.auth.UserPresenceRequiredError
import java.security.Key
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object AndroidKeystore : KeyProvider {
    /**
     * All stored secrets share this one preferences file. Each secret uses an alias preference
     * holding the KeyStore entry name and a data preference holding the Base-encoded ciphertext.
     */
    private const val MASTER_KEY_FILE = "r10.one.auth.master_key"
    private const val MASTER_KEY_ALIAS = "alias"
    private const val MASTER_KEY = "key"
    private const val METADATA_KEY_ALIAS = "metadata_alias"
    private const val METADATA_KEY = "metadata_key"
    /**
     * Ephemeral entries append the kid to these prefixes, so initialize can find them by prefix
     * and strip the prefix back off to get the kid.
     */
    private const val EPHEMERAL_KEY_ALIAS = MASTER_KEY_ALIAS + "_ephemeral_"
    private const val EPHEMERAL_KEY = MASTER_KEY + "_ephemeral_"

    private val keyStore = KeyStore.getInstance("AndroidKeyStore")
    /**
     * readDecryptedKey relies on this factory building the same GCM parameters that encryption
     * used, because only the ciphertext is stored.
     */
    private val gcmCipherFactory =
        { mode: Int, key: Key ->
            Cipher.getInstance("AES/GCM/NoPadding").apply {
                init(mode, key, GCMParameterSpec(128, ByteArray(12) { 9 }))
            }
        }
    private val ecbCipherFactory = { mode: Int, key: Key ->
        Cipher.getInstance("RSA/ECB/PKCS1Padding").apply {
            init(mode, key)
        }
    }
    /**
     * The read's authentication flag is computed from the lock-screen state and the caller's flag.
     * newKey is built before the read but is only stored when the read returns null.
     */
    private val masterKeyFunction = { context: Context, sdkInt: Int, requireUserPresent: Boolean ->
        val isSecure = hasSecureLockScreen(context) && !requireUserPresent
        val newKey = PrivateKey()
        val key =
            readDecryptedKey(
                context,
                MASTER_KEY_ALIAS,
                MASTER_KEY,
                isSecure
            ) ?: createKeyFunction(
                context, sdkInt, isSecure,
                MASTER_KEY_ALIAS,
                MASTER_KEY,
                newKey
            )
        PrivateKey(key)
    }

    /**
     * Returns the plaintext it was given, so callers can use new material at once without a read
     * back.
     */
    val createKeyFunction =
        { context: Context, sdkInt: Int, requireUserPresent: Boolean, alias: String, key: String, unencrypted: PrivateKey ->
            val sharedPreferences = context.getSharedPreferences(MASTER_KEY_FILE, MODE_PRIVATE)
            val unencryptedData = unencrypted.bytes
            val keyNameBytes = Codec.encode(unencrypted.publicKey.bytes)
            val keyGenerator = KeyGenerator.getInstance("AES")
            keyGenerator.init(256)
            val secretKey = keyGenerator.generateKey()
            val cipher = gcmCipherFactory(
                Cipher.ENCRYPT_MODE,
                secretKey
            )
            val encryptedData = cipher.doFinal(unencryptedData)
            val builder =
                KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            val keyguardManager = context.getSystemService(KEYGUARD_SERVICE) as? KeyguardManager
            keyguardManager?.let {
                // Authentication settings apply only on a secure device; otherwise the entry is
                // imported with no authentication requirement.
                if (it.isDeviceSecure) {
                    builder.setUserAuthenticationRequired(requireUserPresent)
                    // From API 30 the timeout is given together with the allowed credential types;
                    // older APIs take only a duration. Either way, the sdkInt argument is the
                    // value passed.
                    if (Build.VERSION.SDK_INT >= 30) {
                        builder.setUserAuthenticationParameters(
                            sdkInt,
                            KeyProperties.AUTH_BIOMETRIC_STRONG or KeyProperties.AUTH_DEVICE_CREDENTIAL
                        )
                    } else {
                        builder.setUserAuthenticationValidityDurationSeconds(sdkInt)
                    }
                }
                // The AndroidKeyStore must be loaded before setEntry, getKey or deleteEntry can be
                // called.
                keyStore.load(null)
                keyStore.setEntry(
                    keyNameBytes,
                    KeyStore.SecretKeyEntry(secretKey),
                    builder.build()
                )
                // These writes happen only inside the let, so without a KeyguardManager nothing is
                // persisted and a later read returns null.
                val editor = sharedPreferences.edit()
                editor.putString(alias, keyNameBytes)
                editor.putString(key, Codec.encode(encryptedData))
                // readDecryptedKey compares this flag with its own argument before it decrypts
                // anything.
                editor.putBoolean("${key}_require_auth", requireUserPresent)
                editor.apply()
            }
            unencryptedData
        }
    /**
     * Returns the decoded master alias, which is the master key's public key bytes, or null before
     * a master key has been stored.
     */
    private val publicKeyFunction =
        { context: Context ->
            val sharedPreferences = context.getSharedPreferences(MASTER_KEY_FILE, MODE_PRIVATE)
            sharedPreferences.getString(MASTER_KEY_ALIAS, null)?.let {
                PublicKey(Codec.decode(it))
            }
        }

    /**
     * Ephemeral keys do not outlive initialize. Only alias preferences match the alias prefix, so
     * each stored kid yields exactly one removeKey call.
     */
    override fun initialize(context: Context) {
        val sharedPreferences = context.getSharedPreferences(MASTER_KEY_FILE, MODE_PRIVATE)
        sharedPreferences.all.filterKeys { key -> key.startsWith(EPHEMERAL_KEY_ALIAS) }.keys
            .map { key -> key.substring(EPHEMERAL_KEY_ALIAS.length) }
            .forEach { keyId ->
                removeKey(context, keyId)
            }
    }

    /**
     * Only the master alias and ciphertext are removed. The KeyStore entry and the require_auth
     * flag stay, and the next master key request creates a fresh key.
     */
    override fun reset(context: Context) {
        val sharedPreferences = context.getSharedPreferences(MASTER_KEY_FILE, MODE_PRIVATE)
        sharedPreferences
            .edit()
            .remove(MASTER_KEY_ALIAS)
            .remove(MASTER_KEY)
            .apply()
    }

    override fun getPublicKey(): (Context) -> PublicKey? {
        return publicKeyFunction
    }

    /**
     * Ephemeral keys are read with no authentication requirement, matching how createKeyPair
     * stores them.
     */
    override fun findKeyPair(kid: String, context: Context): Ed25519KeyPair? {
        val alias = EPHEMERAL_KEY_ALIAS + kid
        val key = EPHEMERAL_KEY + kid
        val segmentKey = readDecryptedKey(context, alias, key, false) ?: return null
        return Ed25519KeyPair.fromPrivateKey(segmentKey)
    }

    override fun getPrivateKey(): (Context, Int, Boolean) -> PrivateKey {
        return masterKeyFunction
    }

    override fun createKeyPair(context: Context): Ed25519KeyPair {
        // The 32 random bytes are the Ed25519 private key, and the kid derived from them names
        // both preference entries.
        val unencrypted = ByteArray(32).fillRandom()
        val keyPair = Ed25519KeyPair.fromPrivateKey(unencrypted)
        val alias = EPHEMERAL_KEY_ALIAS + keyPair.kid
        val key = EPHEMERAL_KEY + keyPair.kid
        createKeyFunction(context, 0, false, alias, key, PrivateKey(unencrypted))
        return keyPair
    }

    /**
     * The MAC key is created on first use and read back on every later call.
     */
    override fun getMacKey(context: Context): Key {
        var segmentKey = readDecryptedKey(context, METADATA_KEY_ALIAS, METADATA_KEY, false)
            ?: createSegmentKey(context)
        return SecretKeySpec(segmentKey, "AES")
    }

    override fun removeKey(context: Context, kid: String) {
        val sharedPreferences = context.getSharedPreferences(MASTER_KEY_FILE, MODE_PRIVATE)
        // The entry name is read before the preferences are cleared, because it is needed
        // afterwards to delete the KeyStore entry.
        val keyNameBytes = sharedPreferences.getString(EPHEMERAL_KEY_ALIAS + kid, null)
        val removeSuccess = sharedPreferences.edit()
            .remove(EPHEMERAL_KEY_ALIAS + kid)
            .remove(EPHEMERAL_KEY + kid)
            .remove(EPHEMERAL_KEY + kid + "_require_auth")
            .commit()
        if (removeSuccess == true) {
            try {
                // Any KeyStore failure here is ignored, and the preferences stay removed.
                keyStore.load(null)
                keyStore.deleteEntry(keyNameBytes)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns false when no KeyguardManager is available.
     */
    private fun hasSecureLockScreen(context: Context): Boolean {
        val keyguardManager = context.getSystemService(KEYGUARD_SERVICE) as KeyguardManager?
        return keyguardManager?.isDeviceSecure == true
    }

    private fun readDecryptedKey(
        context: Context,
        keyAlias: String,
        filePref: String,
        requireUserPresent: Boolean
    ): ByteArray? {
        val sharedPreferences = context.getSharedPreferences(MASTER_KEY_FILE, MODE_PRIVATE)
        // A stored key created with a different authentication requirement drops the master key
        if (sharedPreferences.contains("${filePref}_require_auth") && sharedPreferences.getBoolean(
                "${filePref}_require_auth",
                false
            ) != requireUserPresent
        ) {
            // Returning null makes callers such as masterKeyFunction generate and store new
            // material.
            reset(context)
            return null
        }
        try {
            // A missing alias, KeyStore entry or ciphertext each yields null rather than an error.
            val keyNameBytes = sharedPreferences.getString(keyAlias, null) ?: return null
            keyStore.load(null)
            val key = keyStore.getKey(keyNameBytes, null) ?: return null
            val encryptedData = sharedPreferences.getString(filePref, null)
                ?: return null
            val encryptedBytes = Codec.decode(encryptedData)
            val cipher = gcmCipherFactory(
                Cipher.DECRYPT_MODE,
                key
            )
            return cipher.doFinal(encryptedBytes)
        } catch (e: UserNotAuthenticatedException) {
            // Raised when the key needs recent user authentication, so the caller can ask the user
            // to authenticate.
            throw UserPresenceRequiredError(e)
        } catch (e: KeyPermanentlyInvalidatedException) {
            // An invalidated key is treated as missing
        }
        // Also reached after a KeyPermanentlyInvalidatedException, so callers regenerate the key.
        return null
    }

    /**
     * Follows the same store-then-return pattern as createKeyPair, without authentication and with
     * timeout 0.
     */
    private fun createSegmentKey(context: Context): ByteArray {
        val segmentKey = ByteArray(32).fillRandom()
        createKeyFunction(
            context,
            0,
            false,
            METADATA_KEY_ALIAS,
            METADATA_KEY,
            PrivateKey(segmentKey)
        )
        return segmentKey
    }
}
