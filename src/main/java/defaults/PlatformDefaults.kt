package defaults

/** Defaults of the platform the sign-in SDK talks to. */
object PlatformDefaults {
    /** The API catalogue that RAE access tokens are issued for when no audience is configured. */
    @Deprecated("Configure the audience (baseUrl) explicitly")
    fun baseUrl(): String = "https://prod.api-catalogue.gateway-api.global.valvilio.com"
}
