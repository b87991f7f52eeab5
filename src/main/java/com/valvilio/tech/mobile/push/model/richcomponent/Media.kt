/*
 * Gson fills this class from a JSON media object by the snake_case keys named in each
 * SerializedName, leaving fields for absent keys at their defaults.
 */
package com.valvilio.tech.mobile.push.model.richcomponent

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

class Media {
    @JvmField @SerializedName("action") var action: Action? = null

    @JvmField @SerializedName("alternative_text") var alternativeText: String? = null

    @JvmField @SerializedName("alternative_text_color") var alternativeTextColor: String? = null

    /**
     * Each _dark_mode key is read as its own field beside its light-mode counterpart; this class
     * does no fallback between the two.
     */
    @JvmField @SerializedName("alternative_text_color_dark_mode") var alternativeTextColorDarkMode: String? = null

    @JvmField @SerializedName("alternative_text_size") var alternativeTextSize: String? = null

    @JvmField @SerializedName("background") var background: String? = null

    @JvmField @SerializedName("background_dark_mode") var backgroundDarkMode: String? = null

    @JvmField @SerializedName("placeholder") var placeholder: String? = null

    /**
     * Stays false when the JSON omits preload, because Gson only overwrites fields whose keys are
     * present.
     */
    @JvmField @SerializedName("preload") var preload = false

    @JvmField @SerializedName("source") var source: String? = null

    @JvmField @SerializedName("source_dark_mode") var sourceDarkMode: String? = null

    @JvmField @SerializedName("type") var type: String? = null
}
