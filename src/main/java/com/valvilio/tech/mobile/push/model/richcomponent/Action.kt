/*
 * Gson model of a rich button's action: a type and a target uri, both null when absent.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

import com.google.gson.annotations.SerializedName

class Action {
    @JvmField @SerializedName("type") var type: String? = null

    @JvmField @SerializedName("uri") var uri: String? = null
}
