/*
 * Turns the button response into models, keeping only buttons whose platforms list contains
 * android and replacing null fields with empty strings.
 */
package data.mapper

import datasource.responses.GetStadiumButtonResponse
import tv.tok.visselkobe.core.model.StadiumButtonModel

/**
 * A null buttons list gives an empty list, and a button with null platforms is dropped because the
 * comparison with true fails.
 */
internal fun GetStadiumButtonResponse.toStadiumButtonModels(): List<StadiumButtonModel> =
    buttons?.filter { it.platforms?.contains("android") == true }?.map { button2 ->
        StadiumButtonModel(
            button2.buttonId.orEmpty(),
            button2.buttonTitle.orEmpty(),
            button2.buttonSubtitle.orEmpty(),
            button2.buttonDestinationType.orEmpty(),
            button2.buttonDestinationTitle.orEmpty(),
            button2.buttonDestinationTitleEn.orEmpty(),
            button2.buttonDestinationUrl.orEmpty(),
            button2.buttonImageSmallUrl.orEmpty(),
            button2.buttonImageMediumUrl.orEmpty(),
            button2.buttonImageLargeUrl.orEmpty(),
            button2.buttonImageSmallUrlEN.orEmpty(),
            button2.buttonImageMediumUrlEN.orEmpty(),
            button2.buttonImageLargeUrlEN.orEmpty()
        )
    }?:listOf()
