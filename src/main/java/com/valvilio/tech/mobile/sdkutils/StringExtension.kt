/*
 * Groups String helpers for hashing, URL encoding and colour parsing. Plain forms renamed on the
 * JVM sit beside the extensions with the same JVM signatures.
 */
package com.valvilio.tech.mobile.sdkutils

import android.graphics.Color
import java.net.URLEncoder
import java.security.MessageDigest

/**
 * String helpers, called as extensions (`s.getMD5HashData()`) and as plain functions
 * (`StringExtension.getSha256HashData(s)`).
 */
object StringExtension {

    fun String.getUTF8ByteArray(): ByteArray = toByteArray(Charsets.UTF_8)

    @JvmName("utf8ByteArrayOf")
    fun getUTF8ByteArray(data: String): ByteArray = data.getUTF8ByteArray()

    /** Lowercase hex MD5 digest, 32 characters. */
    fun String.getMD5HashData(): String = digest("MD5", this)

    /** Lowercase hex SHA-256 digest, 64 characters. */
    fun String.getSha256HashData(): String = digest("SHA-256", this)

    @JvmName("sha256HashDataOf")
    fun getSha256HashData(data: String): String = data.getSha256HashData()

    /**
     * Form encoding: a space becomes "+", not "%20".
     */
    fun String.getUTF8UrlEncoded(): String = URLEncoder.encode(this, "UTF-8")

    /** "#RRGGBB" or "#AARRGGBB" to a colour int. */
    fun String.getColorValue(): Int = Color.parseColor(this)

    @JvmName("colorValueOf")
    fun getColorValue(color: String): Int = color.getColorValue()

    /**
     * Hashes the UTF-8 bytes. Each byte is written as two hex digits: a negative byte formats as
     * its unsigned value, e.g. -1 as "ff".
     */
    private fun digest(algorithm: String, data: String): String =
        MessageDigest.getInstance(algorithm).digest(data.getUTF8ByteArray())
            .joinToString("") { "%02x".format(it) }
}
