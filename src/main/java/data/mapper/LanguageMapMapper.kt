/*
 * Builds a LanguageMap from the response's en field, using an empty string when it is null.
 */
package data.mapper

import tv.tok.visselkobe.core.datasource.responses.GetAppLanguageMapResponse
import tv.tok.visselkobe.core.model.LanguageMap

internal fun GetAppLanguageMapResponse.toLanguageMap(): LanguageMap =
    LanguageMap(
        en.orEmpty(),
    )
