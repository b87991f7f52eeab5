package com.valvilio.tech.mobile.push.model

/**
 * Internal supported additional parameters for getting the authentication token.
 */
data class PushAPIParameters(
    val exchangeToken: String?,
    val clientId: String?,
    val clientSecret: String?
)
