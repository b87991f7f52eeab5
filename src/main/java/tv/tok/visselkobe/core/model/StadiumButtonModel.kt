/*
 * Holds one stadium button's texts, its destination details and image URLs in three sizes, each
 * size also given in English.
 */
package tv.tok.visselkobe.core.model

data class StadiumButtonModel(
    val id: String,
    val title: String,
    val subtitle: String,
    val destinationType: String,
    val destinationTitle: String,
    val destinationTitleEn: String,
    val destinationUrl: String,
    val imageSmallUrl: String,
    val imageMediumUrl: String,
    val imageLargeUrl: String,
    val imageSmallUrlEN: String,
    val imageMediumUrlEN: String,
    val imageLargeUrlEN: String
)
