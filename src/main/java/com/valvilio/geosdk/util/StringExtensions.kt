/*
 * Hashes a string as UTF-8 with MD5 and returns the digest as lowercase hex, or null when the
 * platform has no MD5.
 */
package com.valvilio.geosdk.util

import android.content.Context
import com.valvilio.geosdk.logger.GeoSdkLoggingTree
import com.valvilio.tech.mobile.sdkutils.StringExtension.getUTF8ByteArray
import timber.log.Timber
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object StringExtensions {

    internal fun String.getMD5HashData(context: Context): String? {
        return try {
            val digestData = MessageDigest.getInstance("MD5")
                .digest(getUTF8ByteArray())

            // Signum 1 keeps the digest positive, and %032x restores any leading zeros that
            // BigInteger drops, so a digest starting 0x0a yields "0a…" and the result is 32
            // characters.
            val bigInt = BigInteger(1, digestData)
            String.format("%032x", bigInt)
        } catch (e: NoSuchAlgorithmException) {
            Timber.plant(GeoSdkLoggingTree(context))
            Timber.d(e.message.toString())
            Timber.d("MD5 not available, aborting hash")
            null
        }
    }
}
