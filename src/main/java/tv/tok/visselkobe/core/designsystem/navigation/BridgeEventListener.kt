/*
 * Single-method callback that BridgeBus invokes with each collected event.
 */
package tv.tok.visselkobe.core.designsystem.navigation

fun interface BridgeEventListener {
    fun onReceive(event: BridgeEvent)
}
