/*
 * Holds the SDK info map, app info string and package name, read once from the context by create.
 * SdkTracker copies these into each install payload.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context

/**
 * RAT SDK static information.
 */
internal data class SdkStaticInfo(
    val sdkInfo: Map<String, Any>,
    val appInfo: String,
    val packageName: String
) {
    companion object {
        fun create(context: Context) =
            SdkStaticInfo(
                StaticInfoUtil.getSdkInfoMap(context),
                com.valvilio.tech.mobile.sdkutils.StaticInfoUtil.getAppInfo(),
                context.packageName
            )
    }
}
