package com.valvilio.geosdk.initializer

/**
 * Interface to provide an identifier from another SDK.
 */
interface OtherSdkConfigProvider {
    /**
     * Exposed as a property, so implementers may return a fixed or a computed value.
     */
    val identifier: String
}
