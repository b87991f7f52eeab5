package com.valvilio.tech.mobile.push.model

import java.io.Serializable

/**
 * Registration model that holds the data needed to invoke the SDK internal
 * register/de-register device API.
 *
 * @param accessToken            the access token.
 * @param pnpClientIdentifier    the client id.
 * @param pnpClientSecret        the client secret.
 * @param userIdentifier         the namespaceKey.
 * @param deviceToken            the Android device registration token.
 * @param options                the optional extra parameters for custom user identifier.
 */
data class RegistrationModel(
    val accessToken: String,
    val pnpClientIdentifier: String,
    val pnpClientSecret: String,
    val userIdentifier: String?,
    val deviceToken: String,
    val options: Map<String, Any?>?
) : Serializable {
    companion object {
        /**
         * A fixed serialVersionUID keeps stored instances readable across builds while fields stay
         * compatible; changing it makes previously serialized data fail to load. Values in options
         * must be Serializable too.
         */
        private const val serialVersionUID = 21L
    }
}
