package tv.tok.visselkobe.core.idsdk

import android.content.Context

/**
 * The sign-in URLs and scopes are read once at construction, using the locale of the given context
 * at that moment.
 */
class IdsdkConfig(context: Context) {

    val appId: String = "YOUR_APP_ID"
    val serviceId: String = "YOUR_SERVICE_ID"
    val raeAudience: String = "apic_idsdk"
    val baseUrl: String = "https://prod.api-catalogue.gateway-api.global.valvilio.com"

    val raeEnvironmentUrl: String = context.getString(StringIds.raeEnvironmentUrl)
    val signInServiceUrl: String = context.getString(StringIds.signInServiceUrl)
    val memberInfoBaseUrl: String = context.getString(StringIds.memberInfoBaseUrl)

    /**
     * Converting to a set drops duplicate array entries.
     */
    val exchangeTokenScopes: Set<String> = context.resources.getStringArray(LayoutIds.exchangeTokenScopes).toSet()
    val raeScopes: Set<String> = context.resources.getStringArray(LayoutIds.raeScopes).toSet()
}
