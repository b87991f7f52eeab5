package data.mapper

import datasource.responses.UpdateResponse
import tv.tok.visselkobe.core.model.UpdateModel

/**
 * Converts the [UpdateResponse] model to [UpdateModel].
 *
 * @receiver The [UpdateResponse] data model from the API containing version info.
 *
 * @return An [UpdateModel] instance containing the mapped values.
 */
internal fun UpdateResponse.toUpdateModel(): UpdateModel = UpdateModel(
    updateText = this.updateText.orEmpty(),
    forceUpdateVersion = this.forceUpdateVersion.orEmpty(),
    latestVersion = this.latestVersion.orEmpty(),
)
