package data.mapper

import java.util.Locale

import tv.tok.visselkobe.core.model.Language

/**
 * Converts the Android system [Locale] to a domain-specific [Language] enum.
 * - Returns [Language.JP] if the locale language is Japanese.
 * - Returns [Language.EN] for all other cases (defaulting to English).
 *
 * @receiver The system [Locale] to be converted.
 *
 * @return [Language.JP] or [Language.EN].
 */
internal fun Locale.toLanguage(): Language = if (this.language == Locale.JAPANESE.language) {
    // Compares only the language code, so ja-JP and any other Japanese region map to JP.
    Language.JP
} else {
    // Every non-Japanese locale falls back to EN.
    Language.EN
}

/**
 * Converts the domain-specific [Language] enum to a system [Locale] instance.
 * - Returns [Locale.JAPANESE] for [Language.JP].
 * - Returns [Locale.ENGLISH] for [Language.EN].
 *
 * @receiver The domain-specific [Language] to be converted.
 *
 * @return A system [Locale] instance.
 */
internal fun Language.toLocale(): Locale = when (this) {
    // The when has no else, so a new Language entry fails compilation until it is mapped here.
    Language.EN -> Locale.ENGLISH
    Language.JP -> Locale.JAPANESE
}
