package one.auth.providers

/**
 * A marker interface.
 */
interface ProviderMarker
