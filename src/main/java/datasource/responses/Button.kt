/*
 * Holds one button record decoded by kotlinx.serialization, mapping keys such as buttonID and the
 * upper-case URL keys onto camel-case properties.
 */
package datasource.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the three EN image URLs have defaults, so under default Json settings the other keys must
 * be present, even as null, or decoding fails; the class-level serial name replaces the Kotlin
 * class name, such as in polymorphic type discriminators.
 */
@Serializable
@SerialName("tv.tok.visselkobe.core.datasource.responses.Button")
data class Button(
    @SerialName ("buttonID") val buttonId: String?,
    val platforms: List<String>?,
    val buttonTitle: String?,
    val buttonSubtitle: String?,
    val buttonDestinationType: String?,
    val buttonDestinationTitle: String?,
    @SerialName ("buttonDestinationTitleEN") val buttonDestinationTitleEn: String?,
    @SerialName ("buttonDestinationURL") val buttonDestinationUrl: String?,
    @SerialName ("buttonImageSmallURL") val buttonImageSmallUrl: String?,
    @SerialName ("buttonImageMediumURL") val buttonImageMediumUrl: String?,
    @SerialName ("buttonImageLargeURL") val buttonImageLargeUrl: String?,
    @SerialName ("buttonImageSmallURLEN") val buttonImageSmallUrlEN: String? = null,
    @SerialName ("buttonImageMediumURLEN") val buttonImageMediumUrlEN: String? = null,
    @SerialName ("buttonImageLargeURLEN") val buttonImageLargeUrlEN: String? = null,
)
