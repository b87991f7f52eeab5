/*
 * Wraps a downstream collector and forwards only non-null languages, so nulls are dropped without
 * ending collection.
 */
package tv.tok.visselkobe.feature.settings.extension

import kotlinx.coroutines.flow.FlowCollector
import tv.tok.visselkobe.core.model.Language

internal class LanguageFilterCollector(private val collector: FlowCollector<Language>): FlowCollector<Language?> {
    override suspend fun emit(value: Language?) {
        value?.let { collector.emit(it) }
    }
}
