/*
 * Root Gson model of the rich template; Banner and Extended hang off it, and either may be null.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

import com.google.gson.annotations.SerializedName

/**
 * The "_rich_template" JSON of a rich push: the collapsed (banner) and expanded views.
 */
class Template {
    @JvmField @SerializedName("banner") var banner: Banner? = null

    @JvmField @SerializedName("extended") var extended: Extended? = null
}
