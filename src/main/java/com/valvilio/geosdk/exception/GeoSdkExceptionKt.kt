/*
 * Factory functions that return GeoSdkException with fixed messages; the JvmName annotation
 * exposes them to Java as static methods of GeoSdkExceptionKt.
 */
@file:JvmName("GeoSdkExceptionKt")

package com.valvilio.geosdk.exception

/** @hide */
fun sdkExceptionForInternalServerError(): GeoSdkException {
    return GeoSdkException("Internal server error")
}

/** @hide */
fun sdkExceptionForInvalidArguments(): GeoSdkException {
    return GeoSdkException("Invalid arguments")
}
