/*
 * Declares how credentials were obtained and a Clock backed by System.currentTimeMillis; the
 * private constructor leaves instance() as the only way to get that clock.
 */
package r10.one.auth.internal.openid.authorization

import app.time.Clock

/** How a session's credentials were last obtained. */
enum class AuthorizationMethod { Mediation, RefreshToken }

/** The device clock. */
class SystemClock private constructor() : Clock {
    override fun getCurrentTimeMillis(): Long = System.currentTimeMillis()

    companion object {
        private val INSTANCE = SystemClock()

        fun instance(): Clock = INSTANCE
    }
}
