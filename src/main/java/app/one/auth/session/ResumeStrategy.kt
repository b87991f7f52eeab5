package app.one.auth.session

import androidx.fragment.app.FragmentActivity

/**
 * Decides how the calling activity is resumed once authentication completes.
 */
sealed class ResumeStrategy {
    /**
     * Empty companion so that extension functions can be declared on ResumeStrategy.Companion.
     */
    companion object {}

    /**
     * Resumes the calling activity once the user has completed authentication.
     */
    abstract fun resume(callingActivity: FragmentActivity)

    /**
     * Sends a completion intent that restarts the calling activity.
     *
     * The completion intent contains additional EXTRA fields:
     * - r10.one.auth.event = "login_completed"
     * - r10.one.auth.session_updated = true // primitive boolean
     */
    object RestartActivityStrategy : ResumeStrategy() {
        override fun resume(callingActivity: FragmentActivity) {
            // Targets the calling activity's own runtime class, so sending restarts that same
            // activity.
            CompletionIntents.createCompletionIntent(callingActivity, callingActivity::class.java).send()
        }
    }
}
