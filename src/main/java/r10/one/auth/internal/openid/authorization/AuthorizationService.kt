/*
 * Sends the authorization URL to one chosen browser, by way of a management activity that receives
 * the request together with the completion and cancel intents.
 */
package r10.one.auth.internal.openid.authorization

import android.app.Activity
import android.app.PendingIntent
import androidx.browser.customtabs.CustomTabsIntent
import one.auth.internal.browser.BrowserDescriptor

/** Starts the browser part of the code flow through [AuthorizationManagementActivity]. */
class AuthorizationService(private val browser: BrowserDescriptor) {

    fun launch(
        session: CustomTabsIntent,
        request: AuthorizationRequest,
        activity: Activity,
        completeIntent: PendingIntent,
        cancelIntent: PendingIntent,
    ) {
        // Edits the CustomTabsIntent's own intent object, so the package and URL stay set on it if
        // the same session is launched again.
        val authIntent = session.intent.apply {
            setPackage(browser.packageName)
            data = request.authorizationUri
        }
        activity.startActivity(
            AuthorizationManagementActivity.createStartIntent(activity, request, authIntent, completeIntent, cancelIntent)
        )
    }
}
