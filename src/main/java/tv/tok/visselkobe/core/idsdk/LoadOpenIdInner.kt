package tv.tok.visselkobe.core.idsdk

internal class LoadOpenIdInner(private val tool: IdsdkTool) {
    // Trades the exchange token for an OpenID and fails when none comes back.
    suspend fun load(): String {
        // A failure fetching the exchange token propagates before any OpenID request is made.
        val token = tool.requestExchangeToken()
        // A null OpenID becomes an exception built from LoadOpenIdNullMessage.
        return tool.requestOpenId(token) ?: throw IdsdkTool.buildExceptionFrom(LoadOpenIdNullMessage)
    }
}
