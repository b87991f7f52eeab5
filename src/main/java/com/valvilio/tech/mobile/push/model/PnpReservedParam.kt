/*
 * Gson fills requestId from "request_id"; it stays null when the key is absent.
 */
package com.valvilio.tech.mobile.push.model

import com.google.gson.annotations.SerializedName

/**
 * The "_pnp_reserved" JSON of a push message.
 */
class PnpReservedParam {
    @JvmField @SerializedName("request_id") var requestId: String? = null
}
