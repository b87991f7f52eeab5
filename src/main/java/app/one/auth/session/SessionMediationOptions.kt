package app.one.auth.session

import android.app.PendingIntent

import androidx.fragment.app.FragmentActivity

import r10.one.auth.ForceAccount
import r10.one.auth.MediationOptions
import r10.one.auth.Prompt

/**
 * Mediation options for the [SessionProvider].
 *
 * @property callingActivity The calling activity.
 * It must be specified unless [mode] is [MediationMode.NEVER].
 * @property mode The mediation mode.
 * @property resumeStrategy See [ResumeStrategy]; by default [ResumeStrategy.RestartActivityStrategy] is used.
 */
data class SessionMediationOptions(
    val mode: MediationMode = MediationMode.WHENEVER_REQUIRED,
    val callingActivity: FragmentActivity? = null,
    val requestedAuthenticationMethod: String? = null,
    val forceAccount: ForceAccount? = null,
    val guestLogin: Boolean? = null,
    val requiredPrompts: Set<Prompt> = setOf(),
    val resumeStrategy: ResumeStrategy = ResumeStrategy.RestartActivityStrategy
) {
    /**
     * Also runs for copy(), so a copy that leaves NEVER mode must supply an activity.
     */
    init {
        if (mode != MediationMode.NEVER) {
            require(callingActivity != null) {
                "mediation.callingActivity must be specified unless mediation.mode is NEVER"
            }
        }
    }

    companion object {
        /**
         * NEVER mode is the only mode that passes the check without an activity.
         */
        private val DEFAULT = SessionMediationOptions(MediationMode.NEVER)

        /** Never require mediation. */
        val default: SessionMediationOptions
            get() = DEFAULT
    }

    /**
     * Only the fields the auth library needs are passed on. Mode, calling activity and resume
     * strategy stay here.
     */
    internal fun toMediationOptions(completionIntent: PendingIntent): MediationOptions =
        MediationOptions(
            requestedAuthenticationMethod = requestedAuthenticationMethod,
            forceAccount = forceAccount,
            guestLogin = guestLogin,
            requiredPrompts = requiredPrompts,
            complete = completionIntent
        )
}
