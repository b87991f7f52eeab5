/*
 * Holds two route values, TOP and FIXTURES.
 */
package tv.tok.visselkobe.ui

enum class MainRouteType {
    TOP, FIXTURES
}
