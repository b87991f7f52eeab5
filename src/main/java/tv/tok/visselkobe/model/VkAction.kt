/*
 * Gson model for an action, holding a nullable type and a nullable url.
 */
package tv.tok.visselkobe.model

import com.google.gson.annotations.SerializedName

data class VkAction(
    @SerializedName("type")
    val type: VkType?,

    @SerializedName("url")
    val url: String?,
)
