/*
 * Turns a language stream into locale callbacks, skipping nulls and consecutive repeats before
 * each value reaches the consumer.
 */
package tv.tok.visselkobe.feature.settings.extension

import androidx.core.util.Consumer
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import tv.tok.visselkobe.core.model.Language

internal class LanguageChangeListener(
    private val language: Flow<Language>,
    private val action: Consumer<Locale>
) {
    /**
     * Suspends while the source flow runs.
     */
    suspend fun listen() {
        LanguageFilterFlow(language).distinctUntilChanged().collect(LocaleCollector(action))
    }
}
