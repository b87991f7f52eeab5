/*
 * Gson model of one rich button, filling Extended's button slots. isVisible is a nullable Boolean,
 * so an absent key gives null, not false.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

import com.google.gson.annotations.SerializedName

class Button {
    @JvmField @SerializedName("action") var action: Action? = null

    @JvmField @SerializedName("color") var color: String? = null

    @JvmField @SerializedName("is_visible") var isVisible: Boolean? = null

    @JvmField @SerializedName("label") var label: String? = null

    @JvmField @SerializedName("style") var style: String? = null
}
