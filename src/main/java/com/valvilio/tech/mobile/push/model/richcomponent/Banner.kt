/*
 * Gson model of the collapsed rich view (Template.banner): an id, one Media and two Texts. Any
 * missing key leaves its field null.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

import com.google.gson.annotations.SerializedName

class Banner {
    @JvmField @SerializedName("id") var id: String? = null

    @JvmField @SerializedName("media_01") var media01: Media? = null

    @JvmField @SerializedName("text_01") var text01: Text? = null

    @JvmField @SerializedName("text_02") var text02: Text? = null
}
