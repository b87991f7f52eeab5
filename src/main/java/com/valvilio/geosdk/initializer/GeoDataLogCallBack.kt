package com.valvilio.geosdk.initializer

import com.valvilio.geosdk.data.GeoDataLog

/**
 * An interface used to fetch the geoData Logs.
 */
interface GeoDataLogCallBack {

    fun onSuccess(geoDataLog: GeoDataLog)
    /**
     * Implementers receive "No Location" when the caller omits the message.
     */
    fun onError(errorMessage: String = "No Location")

}
