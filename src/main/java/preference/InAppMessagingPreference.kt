/*
 * Gives the in-app messaging SDK the current user id, read from IdsdkTool on every call, and
 * registers itself with the SDK again after a login.
 */
package preference

import com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging
import tv.tok.visselkobe.core.idsdk.IdsdkTool

/**
 * The user the in-app messaging SDK targets: the signed-in member, or nobody for a guest.
 */
object InAppMessagingPreference : InAppMessaging.UserInfoProvider {

    /**
     * A guest, or a signed-in member whose subject is null, yields the empty string.
     */
    override fun provideUserId(): String =
        if (IdsdkTool.getInstance().isLoggedIn) IdsdkTool.getInstance().subject.orEmpty() else ""

    /** Hands the SDK the user again once a login has changed it. */
    @JvmStatic
    fun onLoggedIn() {
        InAppMessaging.instance().registerPreference(this)
    }
}
