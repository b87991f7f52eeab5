package r10.one.auth

/**
 * Holds the service name used to build a [RaCookieConfiguration]
 */
class ServiceConfigHolder {

    lateinit var service: String

    /**
     * Throws if service was never assigned, because it is lateinit.
     */
    fun toCookieConfiguration(): RaCookieConfiguration {
        return RaCookieConfiguration(service)
    }
}
