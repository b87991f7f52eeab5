/*
 * Collects mediation settings for one fixed calling activity through mutable properties. build()
 * then copies them into SessionMediationOptions, whose init check passes because the activity here
 * is never null.
 */
package app.one.auth.session

import androidx.fragment.app.FragmentActivity

import r10.one.auth.ForceAccount
import r10.one.auth.Prompt

class SessionMediationOptionsBuilder @PublishedApi internal constructor(private val callingActivity: FragmentActivity) {
    var resumeStrategy: ResumeStrategy = ResumeStrategy.RestartActivityStrategy

    /** Strategy for mediation. */
    var mode = MediationMode.WHENEVER_REQUIRED

    @AllowedAuthenticationMethod
    var requestedAuthenticationMethod: String? = null

    var forceAccount: ForceAccount? = null

    /**
     * Stays null until allowGuestLogin sets it to true. This builder has no way to set it to false
     * or clear it again.
     */
    private var guestLogin: Boolean? = null
    fun allowGuestLogin() {
        this.guestLogin = true
    }

    var requiredPrompts: Set<Prompt> = setOf()

    internal fun build(): SessionMediationOptions = SessionMediationOptions(
        mode = mode,
        callingActivity = callingActivity,
        requestedAuthenticationMethod = requestedAuthenticationMethod,
        forceAccount = forceAccount,
        guestLogin = guestLogin,
        requiredPrompts = requiredPrompts,
        resumeStrategy = resumeStrategy
    )
}
