/*
 * Builds a POST that sends the push-type filter, encoded by RequestUtils.pushTypes2String, to a
 * path chosen by whether the client type is "rae".
 */
package com.valvilio.tech.mobile.push.api

import com.valvilio.tech.mobile.push.model.FilterType

class SetDenyTypeRequest(
    api: PnpClient,
    pushFilter: Map<String, FilterType>
) : PnpBaseRequest("POST", api) {
    init {
        if (api.clientType == "rae") {
            setUrlPath("engine/api/PNPAndroid/UpdateDenyType/20160301")
        } else {
            setUrlPath("pnp/${api.memberType.type}/update-denytype-android/api/denytype/android")
        }
        setBodyParam("pushtype", RequestUtils.pushTypes2String(pushFilter))
        // The userid field is included only when the client has a user id.
        if (api.userId != null) {
            setBodyParam("userid", api.userId)
        }
    }
}
