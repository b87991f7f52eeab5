/*
 * Sets up a session request builder so that its client assertion comes from the Play Integrity
 * service in this package. The action and extra-key strings set here must match the literals that
 * the service reads and broadcasts.
 */
@file:JvmName("PlayIntegrityClientAssertionServiceKt")

package one.auth.assertions.playintegrity

import r10.one.auth.SessionRequestBuilder

/**
 * Helper function to configure SessionRequestBuilder for using Google Play Integrity.
 */
fun SessionRequestBuilder.usePlayIntegrity(
    packageName: String,
    cloudProjectNumber: Long?,
    timeout: Int = 15
) {
    configure {
        this.packageName = packageName
        className = "one.auth.assertions.playintegrity.PlayIntegrityClientAssertionService"
        // The cloud project number key is added only when a number is given. The service then
        // reads the missing key as null.
        cloudProjectNumber?.let {
            // A negative timeout wraps when converted to UInt; for example, -1 becomes 4294967295.
            config = mapOf(
                "cloud_project_number" to cloudProjectNumber.toString(),
                "timeout" to timeout.toUInt().toString()
            )
        } ?: run {
            config = mapOf(
                "timeout" to timeout.toUInt().toString()
            )
        }
        requestAction = "r10.one.auth.assertions.playintegrity.action.request"
        responseAction = "r10.one.auth.assertions.playintegrity.action.response"
        configExtraKey = "r10.one.auth.assertions.playintegrity.extra.config"
        clientAssertionExtraKey = "r10.one.auth.assertions.playintegrity.extra.client_assertion"
    }
}
