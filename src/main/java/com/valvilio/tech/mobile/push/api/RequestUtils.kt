/*
 * Turns error-shaped JSON responses into PnpException and converts filter maps to and from
 * "key=value&key=value" strings. checkJsonForError is meant to run on a parsed response body
 * before its fields are read, as getAccessToken does. For well-formed input, pushTypes2String and
 * string2PushTypes are inverses.
 */
package com.valvilio.tech.mobile.push.api

import com.valvilio.tech.mobile.push.PushManager
import com.valvilio.tech.mobile.push.model.FilterType
import org.json.JSONObject
import java.net.HttpURLConnection

object RequestUtils {

    private const val PARAM_ERROR = "error"
    private const val PARAM_ERROR_DESC = "error_description"
    private const val PARAM_STATUS_CODE = "statusCode"
    private const val PARAM_ERROR_MSG = "errorMessage"

    @Throws(PnpException::class)
    fun checkJsonForError(json: JSONObject) {
        if (json.has(PARAM_ERROR) && json.has(PARAM_ERROR_DESC)) {
            val error = json.optString(PARAM_ERROR)
            val errorDesc = json.optString(PARAM_ERROR_DESC)
            throw PnpException(error, errorDesc)
        } else if (json.has(PARAM_STATUS_CODE) &&
            json.optInt(PARAM_STATUS_CODE) != HttpURLConnection.HTTP_OK
        ) {
            val statusCode = json.optString(PARAM_STATUS_CODE)
            val errorMsg = json.optString(PARAM_ERROR_MSG)
            throw PnpException(statusCode, errorMsg)
        }
    }

    /**
     * Keys and values are appended without URL encoding, in map iteration order; for example {a=1,
     * b=2} gives "a=1&b=2", and an empty map gives "".
     */
    fun options2String(options: Map<String, String>): String {
        val stringBuilder = StringBuilder()
        for ((key, value) in options) {
            if (stringBuilder.isNotEmpty()) stringBuilder.append('&')
            stringBuilder.append(key).append('=').append(value)
        }
        return stringBuilder.toString()
    }

    fun pushTypes2String(pushTypes: Map<String, FilterType>): String {
        val stringBuilder = StringBuilder()
        for ((key, value) in pushTypes) {
            if (stringBuilder.isNotEmpty()) stringBuilder.append('&')
            // Writes each FilterType's value field, so it must be an integer that string2PushTypes
            // can parse back.
            stringBuilder.append(key).append('=').append(value.value)
        }
        return stringBuilder.toString()
    }

    fun string2PushTypes(pushString: String): Map<String, FilterType> {
        val result = HashMap<String, FilterType>()
        val datas = pushString.split("&").toMutableList()
        // drop trailing empty entries
        val lastNonEmptyIndex = datas.indexOfLast { it.isNotEmpty() }
        // For example, "a=1&&" splits to ["a=1", "", ""] and only ["a=1"] is kept; "" splits to
        // [""], the index is -1, and the result is an empty map.
        val cleanedDatas = if (lastNonEmptyIndex >= 0) datas.take(lastNonEmptyIndex + 1) else emptyList()
        for (data in cleanedDatas) {
            // Skips empty entries in the middle, as produced by "a=1&&b=0".
            if (data.isEmpty()) continue
            val parts = data.split("=")
            // A missing or extra '=' in any entry rejects the whole string.
            if (parts.size != 2) throw IllegalArgumentException("Invalid data: $pushString")

            try {
                // The key is trimmed of spaces and control characters but the value is not, so "
                // 1" fails toInt.
                val key = parts[0].trim { it <= ' ' }
                val value = parts[1].toInt()
                // If a key repeats, the later entry overwrites the earlier one.
                result[key] = FilterType.fromInteger(value)
            } catch (nfe: NumberFormatException) {
                // Only number errors reach errorCallback; the format error above is thrown without
                // a callback.
                PushManager.errorCallback?.invoke(PushManager.PnpException("Invalid string data to convert push types", nfe))
                throw IllegalArgumentException("Invalid data: $pushString", nfe)
            }
        }
        return result
    }
}
