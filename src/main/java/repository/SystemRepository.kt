/*
 * Declares a synchronous read and write of the current Language.
 */
package repository

import tv.tok.visselkobe.core.model.Language

interface SystemRepository {
    fun getLanguage(): Language
    fun setLanguage(language: Language)
}
