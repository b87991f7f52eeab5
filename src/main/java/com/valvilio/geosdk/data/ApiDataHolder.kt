/*
 * Holds one mutable, process-wide integer, apiRetry, starting at 5.
 */
package com.valvilio.geosdk.data

object ApiDataHolder {
    var apiRetry: Int = 5
}
