/*
 * Carries two nullable string-to-string maps under JSON keys "en" and "thai" and a nullable
 * version string.
 */
package tv.tok.visselkobe.core.datasource.responses

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetAppLanguageMapResponse(
    @Json(name = "en") val en: Map<String, String>?,
    @Json(name = "thai") val thai: Map<String, String>?,
    @Json(name = "version") val version: String?,
)
