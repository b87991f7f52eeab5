/*
 * Exposes four auth token strings that come from native code through JNI. The companion's init
 * loads "native-lib" when the class is first initialized, so the external functions can resolve.
 */
package com.valvilio.geosdk

internal class AuthenticationStore {

    external fun ingestionAuthToken(): String

    external fun geofenceAuthToken(): String

    external fun stagingIngestionAuthToken(): String

    external fun stagingGeofenceAuthToken(): String

    companion object {
        init {
            System.loadLibrary("native-lib")
        }
    }

}
