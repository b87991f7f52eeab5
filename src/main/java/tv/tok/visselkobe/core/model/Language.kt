/*
 * The two languages the code distinguishes: EN and JP.
 */
package tv.tok.visselkobe.core.model

enum class Language {
    EN,
    JP;
}
