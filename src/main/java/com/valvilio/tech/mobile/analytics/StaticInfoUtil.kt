package com.valvilio.tech.mobile.analytics

import android.content.Context

/**
 * Utility to fetch SDK static information.
 */
internal object StaticInfoUtil {

    /**
     * Both members delegate to RealStaticInfoUtil.
     */
    fun getSdkInfo(context: Context) = RealStaticInfoUtil.getSdkInfo(context)

    fun getSdkInfoMap(context: Context) = RealStaticInfoUtil.getSdkInfoMap(context)
}
