package tv.tok.visselkobe.core.idsdk

import android.content.Context

/**
 * Labels and allowed sets are read once at construction, using the locale of the given context at
 * that moment.
 */
class IdsdkConfig(context: Context) {

    val appId: String = "YOUR_APP_ID"
    val serviceId: String = "YOUR_SERVICE_ID"
    val apiName: String = "apic_idsdk"
    val baseUrl: String = "https://prod.api-catalogue.gateway-api.global.valvilio.com"

    val loginTitle: String = context.getString(StringIds.loginTitle)
    val loginSubtitle: String = context.getString(StringIds.loginSubtitle)
    val logoutLabel: String = context.getString(StringIds.logoutLabel)

    /**
     * Converting to a set drops duplicate array entries.
     */
    val allowedEnvironments: Set<String> = context.resources.getStringArray(LayoutIds.allowedEnvironments).toSet()
    val allowedScopes: Set<String> = context.resources.getStringArray(LayoutIds.allowedScopes).toSet()
}
