/*
 * Builds a referral URI for a calling app, with a query made of ref, ref_acc, ref_aid, the
 * optional ref_link and ref_comp, and any custom parameters whose text is not empty. A URI is
 * produced only when acc and aid are positive and the scheme and host are non-empty.
 */
package com.valvilio.tech.mobile.analytics

import android.net.Uri
import com.valvilio.tech.mobile.sdkutils.StringExtension.getUTF8UrlEncoded

internal class ReferralAppModel(
    val packageName: String,
    val acc: Int,
    val aid: Int,
    val link: String = "",
    val comp: String = "",
    val customParams: Map<String, Any>? = null
) {

    internal fun isValid() = acc > 0 && aid > 0

    private fun createQuery(): String {
        val query = StringBuilder()
        // The package name and custom keys are appended without URL encoding, whereas values are
        // encoded.
        query.append("ref=$packageName")
        // acc has to be > 0
        query.append("&ref_acc=${acc.toString().getUTF8UrlEncoded()}")
        // aid has to be > 0
        query.append("&ref_aid=${aid.toString().getUTF8UrlEncoded()}")
        // link value is optional
        if (link.isNotEmpty()) {
            query.append("&ref_link=${link.getUTF8UrlEncoded()}")
        }
        // comp value is optional
        if (comp.isNotEmpty()) {
            query.append("&ref_comp=${comp.getUTF8UrlEncoded()}")
        }
        // custom parameters are ignored if the value's length == 0
        customParams?.forEach {
                (key, value) ->
            if (value.toString().isNotEmpty()) {
                query.append("&$key=${value.toString().getUTF8UrlEncoded()}")
            }
        }
        return query.toString()
    }

    fun getReferralUri(scheme: String, host: String): Uri? {
        return if (isValid() && scheme.isNotEmpty() && host.isNotEmpty()) {
            Uri.parse("$scheme://$host?${createQuery()}")
        } else {
            null
        }
    }
}
