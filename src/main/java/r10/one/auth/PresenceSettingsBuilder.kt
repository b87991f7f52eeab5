package r10.one.auth

import android.util.Log

/**
 * A builder for [PresenceSettings]
 */
class PresenceSettingsBuilder(blueprint: PresenceSettings? = null) {

    private companion object {
        // Default grace period in seconds (5 minutes)
        const val DEFAULT_GRACE_PERIOD = 300

        // Largest accepted grace period in seconds (1 day)
        const val MAX_GRACE_PERIOD = 86400
    }

    /**
     * Only ever set to true, so once disabled every later build stays disabled.
     */
    private var disable: Boolean = false

    private var enable: Boolean = false

    private var gracePeriod: Int = DEFAULT_GRACE_PERIOD

    init {
        // Only isEnabled and gracePeriod are copied; the blueprint's isDisabled is not carried
        // over.
        blueprint?.let {
            enable = it.isEnabled
            gracePeriod = it.gracePeriod
        }
    }

    /**
     * Builds a [PresenceSettings]
     */
    internal fun build(): PresenceSettings {
        (gracePeriod > MAX_GRACE_PERIOD).katch {
            Log.w("r10.one.auth.core", "Value for `userPresenceGracePeriod` is too large. User presence will be disabled.")
            disable()
        }
        // gracePeriod is passed on unchanged even above 86400; only the disable flag marks it
        // unusable.
        return DefaultSecurityPolicy(enable, gracePeriod, disable)
    }


    /**
     * Completely disable user presence.
     */
    fun disable() {
        disable = true
    }
}
