/*
 * Gson model of a news listing: a list of items plus a build date.
 */
package tv.tok.visselkobe.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import tv.tok.visselkobe.remote.serializer.DateTimeSerializer
import java.util.Date

/**
 * Both date fields use DateTimeSerializer rather than DateTimeAdapter, so their string format is
 * set there.
 */
data class NewsResponse(
    @SerializedName("item")
    val item: List<NewsModel>?,

    @JsonAdapter(DateTimeSerializer::class)
    @SerializedName("lastBuildDate")
    val lastBuildDate: Date?
) {
    /**
     * One news entry; every field is nullable, so absent JSON keys leave null values.
     */
    data class NewsModel(
        @SerializedName("guid")
        val guid: String?,

        @SerializedName("imgLink")
        val imgLink: String?,

        @SerializedName("link")
        val link: String?,

        @JsonAdapter(DateTimeSerializer::class)
        @SerializedName("pubDate")
        val pubDate: Date?,

        @SerializedName("title")
        val title: String?,

        @SerializedName("year")
        val year: Int?
    )
}
