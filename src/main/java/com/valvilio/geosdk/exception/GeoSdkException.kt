/*
 * SDK exception built either from plain text or by folding another exception's message into a
 * prefixed one.
 */
package com.valvilio.geosdk.exception

class GeoSdkException : Exception {
    constructor(message: String) : super(message)
    constructor(e: Exception) : this("Found some problem, ${e.message}")
}
