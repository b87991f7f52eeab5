/*
 * Presents a nullable language flow as a non-null one: each collection subscribes to the source
 * through a null-dropping collector.
 */
package tv.tok.visselkobe.feature.settings.extension

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tv.tok.visselkobe.core.model.Language

internal class LanguageFilterFlow(private val flow: Flow<Language?>) : Flow<Language> {
    override suspend fun collect(collector: FlowCollector<Language>) {
        flow.collect(LanguageFilterCollector(collector))
    }
}
