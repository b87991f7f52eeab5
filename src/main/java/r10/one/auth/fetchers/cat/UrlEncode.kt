/*
 * Form-URL-encodes strings, by default as UTF-8.
 */
package r10.one.auth.fetchers.cat

import java.net.URLEncoder
import java.nio.charset.Charset
import kotlin.text.Charsets

/**
 * URLEncoder turns spaces into plus signs.
 */
internal fun encode(string: String, charset: Charset = Charsets.UTF_8): String =
    URLEncoder.encode(string, charset.name())
