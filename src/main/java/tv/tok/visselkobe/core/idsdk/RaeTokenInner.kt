/*
 * Wraps IdsdkTool.requestExchangeToken as a standalone suspending loader.
 */
package tv.tok.visselkobe.core.idsdk

internal class RaeTokenInner(private val tool: IdsdkTool) {
    suspend fun load(): String = tool.requestExchangeToken()
}
