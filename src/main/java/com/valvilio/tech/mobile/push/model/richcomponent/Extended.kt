/*
 * Gson model of the expanded rich view (Template.extended). It holds an id, two Media, two Texts
 * and up to three Buttons, each null when its key is absent.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

import com.google.gson.annotations.SerializedName

class Extended {
    @JvmField @SerializedName("id") var id: String? = null

    @JvmField @SerializedName("media_01") var media01: Media? = null

    @JvmField @SerializedName("media_02") var media02: Media? = null

    @JvmField @SerializedName("text_01") var text01: Text? = null

    @JvmField @SerializedName("text_02") var text02: Text? = null

    @JvmField @SerializedName("button_01") var button01: Button? = null

    @JvmField @SerializedName("button_02") var button02: Button? = null

    @JvmField @SerializedName("button_03") var button03: Button? = null

    /**
     * Kept as the raw "button_layout" text.
     */
    @JvmField @SerializedName("button_layout") var buttonLayout: String? = null
}
