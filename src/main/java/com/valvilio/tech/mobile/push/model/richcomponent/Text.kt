/*
 * Gson model of one text element of a rich view. It holds content plus size, style, colour and
 * background, with separate dark-mode colour and background values. All are raw strings, null when
 * absent.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

import com.google.gson.annotations.SerializedName

class Text {
    @JvmField @SerializedName("background") var background: String? = null

    @JvmField @SerializedName("background_dark_mode") var backgroundDarkMode: String? = null

    @JvmField @SerializedName("color") var color: String? = null

    @JvmField @SerializedName("color_dark_mode") var colorDarkMode: String? = null

    @JvmField @SerializedName("content") var content: String? = null

    @JvmField @SerializedName("size") var size: String? = null

    @JvmField @SerializedName("style") var style: String? = null
}
