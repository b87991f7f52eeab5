/*
 * Gson model with a nullable Int, so a missing key gives null, which is distinct from 1 or any
 * other number.
 */
package com.valvilio.tech.mobile.push.model

import com.google.gson.annotations.SerializedName

/**
 * The "_pnp_reserved" JSON of an uninstall-tracking push: 1 marks a message that is not shown.
 */
class UninstallTracking {
    @JvmField @SerializedName("uninstall_tracking_push") var uninstallTrackingPush: Int? = null
}
