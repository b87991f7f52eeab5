/*
 * Selects the path segment of PnpClient's non-rae requests.
 */
package com.valvilio.tech.mobile.push.model

/**
 * Who the access token stands for; type is the path segment of the apic push API.
 */
enum class MemberType(val type: String) {
    MEMBER("member"),
    NON_MEMBER("nonmember")
}
