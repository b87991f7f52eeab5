package tv.tok.visselkobe.feature.bridge

/**
 * Sent in the launch Intent's extras by toBundle() and read back by getStartDestination().
 */
enum class StartDestination {
    Libraries,
    Settings,
    LanguageSetting,
}
