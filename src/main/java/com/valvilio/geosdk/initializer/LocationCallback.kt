package com.valvilio.geosdk.initializer

import com.valvilio.geosdk.error.LocationError

/**
 * A callback reporting the result of a location request.
 */
interface LocationCallback {
    /**
    * Invoked when the request was successful.
    */
    fun onSuccess()

    /**
    * Invoked when there is an issue with the request. See [LocationError] for a list of possible error.
    *
    * @param locationError see [LocationError] for details on error code
    */
    fun onError(locationError: LocationError)
}
