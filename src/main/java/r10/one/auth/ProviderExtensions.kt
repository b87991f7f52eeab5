package r10.one.auth

/**
 * Creates an r10-id configuration provider using this object
 *
 * @receiver ServiceConfiguration - an object implementing the
 * [ServiceConfiguration] interface
 */
fun ServiceConfiguration.toConfigurationProvider() =
  ServiceConfigurationProvider.Wrapped(this)

/**
 * Creates an r10-id configuration provider using this object
 * as the baseUrl.
 *
 * @receiver String - the baseUrl for the r10-id service
 */
fun String.toNamedProvider() = ServiceConfigurationProvider.WrappedFromUrl(this)
