/*
 * Gson model for a notification's title and body, both nullable.
 */
package tv.tok.visselkobe.model

import com.google.gson.annotations.SerializedName

data class PushNotificationText(
    @SerializedName("body")
    val body: String?,
    @SerializedName("title")
    val title: String?,
)
