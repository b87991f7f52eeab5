/*
 * Turns a link Uri's query string into a ReferralAppModel. Five fixed keys fill typed fields, and
 * every other non-empty key is collected into a custom-parameter map. parseReferralDetails is the
 * entry point and calls parseCustomParams.
 */
package com.valvilio.tech.mobile.analytics

import android.net.Uri

internal object ReferralUtil {
    private const val REFERRAL = "ref"
    private const val REFERRAL_ACC = "ref_acc"
    private const val REFERRAL_AID = "ref_aid"
    const val REFERRAL_MODEL = "ref_model"
    private const val REFERRAL_LINK = "ref_link"
    private const val REFERRAL_COMP = "ref_comp"

    /**
     * The fixed keys that parseCustomParams leaves out. REFERRAL_MODEL is not in this list, so a
     * "ref_model" query parameter lands in the custom map.
     */
    private val LIST_PARAM = listOf(REFERRAL, REFERRAL_ACC, REFERRAL_AID, REFERRAL_LINK, REFERRAL_COMP)

    private fun parseCustomParams(uri: Uri): Map<String, Any>? {
        /* Parse for custom referral query parameters */
        val referralCustomParams = mutableMapOf<String, Any>()
        uri.queryParameterNames.forEach {
            if (it?.isNotEmpty() == true && !LIST_PARAM.contains(it)) {
                uri.getQueryParameter(it)?.let { value ->
                    referralCustomParams[it] = value
                }
            }
        }
        // Returns null rather than an empty map. For example, "?ref=a&ref_acc=5" has only fixed
        // keys, so it yields null.
        return if (referralCustomParams.isNotEmpty()) referralCustomParams else null
    }

    fun parseReferralDetails(uri: Uri): ReferralAppModel? {
        /* Parse the uri for referral query parameters */
        return try {
            // A missing key becomes "" or -1. A non-numeric ref_acc or ref_aid such as "abc" makes
            // toInt throw, which the catch below handles, and then the whole result is null.
            ReferralAppModel(
                uri.getQueryParameter(REFERRAL) ?: "",
                uri.getQueryParameter(REFERRAL_ACC)?.toInt() ?: -1,
                uri.getQueryParameter(REFERRAL_AID)?.toInt() ?: -1,
                uri.getQueryParameter(REFERRAL_LINK) ?: "",
                uri.getQueryParameter(REFERRAL_COMP) ?: "",
                parseCustomParams(uri)
            )
        } catch (exception: Exception) {
            // On failure the error is logged and passed to errorCallback if one is set, and the
            // caller gets null.
            AnalyticsLogger().warn(exception, "Failed to parse uri to referral details.")
            RealAnalyticsManager.errorCallback?.invoke(
                AnalyticsException(
                    "Failed to parse uri to referral details.", exception
                )
            )
            null
        }
    }
}
