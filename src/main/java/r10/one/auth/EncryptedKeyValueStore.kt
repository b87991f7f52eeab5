/*
 * Persists string values in a private SharedPreferences file. Each value is sealed with the
 * provider's public key and stored as Base64 text, and get reverses this with the private key.
 * Keys are stored in plain form, so keys() lists them without any decryption.
 */
package r10.one.auth

import android.content.Context
import android.content.SharedPreferences
import one.auth.internal.Base64Codec

/**
 * An artifact store which stores the sensitive values
 * (i.e. artifacts) in an encrypted format.
 */
class EncryptedKeyValueStore(
  context: Context,
  private val keyProvider: CryptoKeys
): KeyValueStore {

  companion object {
      private const val prefName = "r10.one.auth.id_sdk"
  }

  private val prefs: SharedPreferences =
    context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

  override fun put(key: String, value: String) {
      val encryptedBytes =
        value.toByteArray(Charsets.UTF_8).let { keyProvider.encryptor.seal(it) }
      val encoded = Base64Codec.encode(encryptedBytes)

      prefs.edit().putString(key, encoded).apply()
  }

  override fun keys(): Set<String> {
      return prefs.all.keys.toSet()
  }

  override fun get(key: String): String? {
      val encoded = prefs.getString(key, null) ?: return null
      val decoded = Base64Codec.decode(encoded)
      // If open returns null, get returns null, the same as for a missing key.
      return keyProvider.decryptor.open(decoded)?.let { String(it, Charsets.UTF_8) }
  }

  override fun clear() {
      prefs.edit().clear().apply()
  }

  override fun remove(key: String) {
      prefs.edit().remove(key).apply()
  }
}
