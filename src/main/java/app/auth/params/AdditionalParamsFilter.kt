/*
 * Separates caller-supplied extra parameters from a given set of built-in parameter names.
 * validateAdditionalParams rejects a map that contains any built-in key, while extractQueryParams
 * and extractJsonParams silently skip built-in keys when reading a Uri query or a JSON object. The
 * returned maps keep the source's iteration order.
 */
package app.auth.params

import android.net.Uri
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections

/**
 * Utilities for working with additional parameters, ensuring that known parameters are not
 * inadvertently set as additional parameters.
 */
object AdditionalParamsFilter {
    fun validateAdditionalParams(
        additionalParams: Map<String, String>?,
        builtInParams: Set<String>
    ): Map<String, String> {
        var additionalParams = additionalParams
        if (additionalParams == null) {
            // A null input counts as no extra parameters, so callers get an empty map rather than
            // null.
            additionalParams = emptyMap()
        } else {
            val checkedParams: MutableMap<String, String> = LinkedHashMap()
            for ((key, value) in additionalParams) {
                // Throws IllegalArgumentException at the first built-in key, so no partially
                // checked map is returned.
                require(!builtInParams.contains(key)) {
                    "Parameter "+key+
                            " is directly supported via the authorization request builder, " +
                            "use the builder method instead"
                }
                checkedParams[key] = value
            }
            additionalParams = Collections.unmodifiableMap(checkedParams)
        }
        return additionalParams
    }

    fun extractQueryParams(uri: Uri, builtInParams: Set<String>): Map<String, String> {
        val additionalParams = LinkedHashMap<String, String>()
        for (param in uri.queryParameterNames) {
            // For a repeated key, getQueryParameter yields only its first value, so later values
            // are dropped.
            if (!builtInParams.contains(param) && uri.getQueryParameter(param) != null) {
                additionalParams[param] = uri.getQueryParameter(param)!!
            }
        }
        return additionalParams
    }

    @Throws(JSONException::class)
    fun extractJsonParams(json: JSONObject, builtInParams: Set<String>): Map<String, String> {
        val additionalParams = LinkedHashMap<String, String>()
        for (key in json.keys()) {
            if (!builtInParams.contains(key)) {
                // Non-string JSON values such as numbers or nested objects are stored as their
                // toString text.
                additionalParams[key] = json[key].toString()
            }
        }
        return additionalParams
    }
}
