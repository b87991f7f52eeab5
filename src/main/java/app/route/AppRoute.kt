/*
 * Singleton route key whose string form is always the text App.
 */
package app.route

data object AppRoute {
    override fun toString(): String = "App"
}
