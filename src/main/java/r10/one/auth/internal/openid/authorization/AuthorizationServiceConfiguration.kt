package r10.one.auth.internal.openid.authorization

import android.net.Uri

/** The two endpoints of the OpenID code flow. */
data class AuthorizationServiceConfiguration(
    val authorizationEndpoint: Uri,
    val tokenEndpoint: Uri,
)
