package one.auth.internal

import android.net.Uri
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

internal fun Uri.Builder.appendParam(paramName: String, value: Any?): Uri.Builder {
    // A null value omits the parameter entirely rather than sending the text "null".
    if (value != null) appendQueryParameter(paramName, value.toString())
    return this
}

/**
 * Appends the segments of the given [path] to this [Uri.path].
 *
 * A [path] starting with '/' replaces the current path instead.
 * Empty segments and segments starting with ".." are skipped.
 */
internal fun Uri.appendPath(path: String): Uri {
    if (path.isEmpty()) return this

    if (path[0] == '/') {
        // Absolute path replaces the current one
        return buildUpon().path(path).build()
    } else {
        val builder: Uri.Builder = buildUpon()
        for (segment in splitPath(path)) builder.appendPath(segment)
        return builder.build()
    }
}

private fun splitPath(path: String): List<String> =
    path.split('/')
        .asSequence()
        .filter { segment: String ->
            when {
                segment.isEmpty() -> false
                // Segments starting with ".." are dropped, so "a/../b" appends only "a" and then
                // "b".
                segment.startsWith("..") -> false
                else -> true
            }
        }
        .toList()

internal fun Map<String, String>.toQueryString(): String {
    // Only values are URL-encoded. Keys go in as given, so {q=a b} gives "q=a+b".
    val parts: List<String> = map { it.key + "=" + it.value.encodeValue() }
    return parts.joinToString("&")
}

private fun String.encodeValue(): String {
    return try {
        URLEncoder.encode(this, "utf-8")
    } catch (e: UnsupportedEncodingException) {
        // UTF-8 is always available on the JVM, so this branch is not expected to run.
        throw IllegalStateException("Unable to encode using UTF-8")
    }
}

internal fun String.parseUri(): Uri = Uri.parse(this)
