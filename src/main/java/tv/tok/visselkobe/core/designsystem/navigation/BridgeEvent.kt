/*
 * Closed set of events that can be passed through BridgeBus.
 */
package tv.tok.visselkobe.core.designsystem.navigation

sealed interface BridgeEvent {
    data object RefreshTopContent : BridgeEvent
    data object GoToNotificationScreen : BridgeEvent
}
