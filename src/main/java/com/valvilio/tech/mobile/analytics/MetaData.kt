/*
 * Holds mutable session state for tracking: identifiers, login status, version and launch history,
 * session timing, origin, last location, and login or logout method, with enums that parse those
 * methods from strings.
 */
package com.valvilio.tech.mobile.analytics

import android.app.Activity
import android.location.Location

import java.util.Date

class MetaData {

    var currentActivity: Activity? = null
    var deviceId: String? = null

    var advertisingId: String? = null
    var userId: String? = null
    var easyId: String? = null

    var loggedIn = false
    var lastVersion: String? = null
    var currentVersion: String = ""
    var lastVersionLaunches = 0

    var lastLaunch: Date = Date()
    var lastUpdate: Date = Date()

    var initialLaunch: Date = Date()
    var sessionStart: Date = Date()
    var sessionId = ""

    var origin: String = ""

    var lastKnownLocation: Location? = null

    var loginMethod: LoginMethod? = null
    var logoutMethod: LogoutMethod? = null

    enum class LoginMethod {

        password,
        one_tap_login;

        companion object {
            /**
             * Null gives null; otherwise the text must match a constant name exactly, such as
             * "one_tap_login", or enumValueOf throws IllegalArgumentException.
             */
            fun fromString(loginMethod: String?): LoginMethod? =
                loginMethod?.let { enumValueOf<LoginMethod>(it) }
        }
    }

    enum class LogoutMethod {

        single,
        all;

        companion object {
            fun fromString(logoutMethod: String?): LogoutMethod? =
                logoutMethod?.let { enumValueOf<LogoutMethod>(it) }
        }
    }
}
