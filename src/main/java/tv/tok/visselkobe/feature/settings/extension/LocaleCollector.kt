/*
 * Maps each non-null language to a Locale with toLocale and hands it to the consumer; null values
 * are ignored.
 */
package tv.tok.visselkobe.feature.settings.extension

import androidx.core.util.Consumer
import data.mapper.toLocale
import kotlinx.coroutines.flow.FlowCollector
import java.util.Locale
import tv.tok.visselkobe.core.model.Language

internal class LocaleCollector(
    private val consumer: Consumer<Locale>
):FlowCollector<Language?> {

    /**
     * Delegates to onLanguageChanged, which callers may also invoke directly.
     */
    override suspend fun emit(value: Language?) {
        onLanguageChanged(value)
    }

    suspend fun onLanguageChanged(language: Language?) {
        language?.let {
            val locale = it.toLocale()
            consumer.accept(locale)
        }
    }
}
