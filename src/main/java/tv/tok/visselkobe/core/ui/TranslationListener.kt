/*
 * Callback that AppLanguageMapperImpl.bindLife invokes with each fresh StringResolver.
 */
package tv.tok.visselkobe.core.ui

fun interface TranslationListener {
    fun apply(delegate: StringResolver)
}
