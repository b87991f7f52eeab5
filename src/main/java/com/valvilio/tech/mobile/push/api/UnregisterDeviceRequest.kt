/*
 * Builds the device-unregister request, with its path chosen by whether the client type is "rae";
 * no body fields are set.
 */
package com.valvilio.tech.mobile.push.api

class UnregisterDeviceRequest(api: PnpClient) : PnpBaseRequest(api) {
    init {
        if (api.clientType == "rae") {
            setUrlPath("engine/api/PNPAndroid/UnregisterDevice/20160301")
        } else {
            setUrlPath("pnp/${api.memberType.type}/unregister-android/api/unregister/android")
        }
    }
}
