/*
 * Gson model of a geofence event's JSON detail, whose start and end fields are parsed by
 * DateTimeAdapter.
 */
package tv.tok.visselkobe.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Every field is nullable; GeofenceReceiver passes startDateTime and endDateTime to
 * DateUtils.isNowBetween to decide whether to notify.
 */
data class GeoEventDetailModel(
    @JsonAdapter(DateTimeAdapter::class)
    @SerializedName("endDateTime")
    val endDateTime: Date?,
    @SerializedName("imageURL")
    val imageURL: String?,
    @SerializedName("PushNotificationText")
    val pushNotificationText: PushNotificationText?,
    @JsonAdapter(DateTimeAdapter::class)
    @SerializedName("startDateTime")
    val startDateTime: Date?,
    @SerializedName("vkAction")
    val vkAction: VkAction?,
)
