/*
 * When invoked, configures the given PresenceSettingsBuilder by calling disable on it.
 */
package tv.tok.visselkobe.core.idsdk

import r10.one.auth.PresenceSettingsBuilder

internal object SecurityPolicyInit : (PresenceSettingsBuilder) -> Unit {
    override fun invoke(policy: PresenceSettingsBuilder) = policy.disable()
}
