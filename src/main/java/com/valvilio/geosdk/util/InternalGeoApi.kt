package com.valvilio.geosdk.util

/**
 * Raised for APIs that are public so they can be accessed from other modules but should only be
 * called by Internal Geo SDK.
 */
@RequiresOptIn(
    message = "Restricted usage to code within Internal Geo SDK, " +
        "It may be changed or removed in the future without notice.",
    level = RequiresOptIn.Level.ERROR
)
/**
 * ERROR level makes any use outside an opt-in scope fail compilation. RUNTIME retention keeps the
 * marker visible to reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class InternalGeoApi
