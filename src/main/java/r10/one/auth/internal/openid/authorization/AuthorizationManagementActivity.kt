/*
 * Runs the browser step of the authorization code flow in its own activity. createStartIntent
 * packs the browser intent, the request JSON and the completion and cancel pending intents into
 * extras. onCreate reads them from saved state or from those extras; the first onResume starts the
 * browser, and the next onResume turns the redirect URI, delivered through onNewIntent, into a
 * result or reports cancellation, then finishes. RedirectUriReceiverActivity forwards the redirect
 * with clear-top and single-top flags so the running instance receives it.
 */
package r10.one.auth.internal.openid.authorization

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

/**
 * Holds the code flow while the browser shows the login page: opens the browser once, and when
 * resumed with the redirect (from [RedirectUriReceiverActivity]) sends the authorization result to
 * the completion intent; resumed without one, the user left the browser and the cancel intent
 * gets USER_CANCELED_AUTH_FLOW.
 */
class AuthorizationManagementActivity : Activity() {
    /**
     * Kept under KEY_STARTED in the saved bundle, so a recreated activity does not open the
     * browser a second time.
     */
    private var browserStarted = false
    private lateinit var state: Bundle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the launch extras; it holds the same keys because
        // onSaveInstanceState copies the whole state bundle.
        state = savedInstanceState ?: intent.extras ?: Bundle()
        browserStarted = state.getBoolean(KEY_STARTED)
        // Sets the shared flag that isOMNIAuthRunning reports; onDestroy clears it.
        running = true
    }

    override fun onResume() {
        super.onResume()
        // The first resume only launches the browser and returns; the result is handled on a later
        // resume.
        if (!browserStarted) {
            browserStarted = true
            startActivity(state.parcelable<Intent>(KEY_AUTH_INTENT))
            return
        }
        // The launch intent carries no data, so a URI here comes from onNewIntent; a resume
        // without one means the user came back without a redirect.
        val responseUri = intent.data
        if (responseUri != null) {
            // A missing KEY_REQUEST throws at the !! here.
            val request = AuthorizationRequest.fromJson(state.getString(KEY_REQUEST)!!)
            // A missing completion intent reads as null, and send then does nothing.
            send(state.parcelable(KEY_COMPLETE), buildResult(responseUri, request))
        } else {
            send(state.parcelable(KEY_CANCEL),
                AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.exception.toIntent())
        }
        // Both branches finish after sending, so the activity does not stay behind once a result
        // or cancellation is out.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, the onResume that follows would still see the launch intent and
        // report a cancellation.
        setIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copies every launch value so a recreated activity can still start or finish the flow,
        // then adds the started flag.
        outState.putAll(state)
        outState.putBoolean(KEY_STARTED, browserStarted)
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    private fun send(target: PendingIntent?, result: Intent) {
        try {
            // Sends with request code 0; a pending intent that was cancelled throws
            // CanceledException, which is dropped, and that result is not delivered.
            target?.send(this, 0, result)
        } catch (_: PendingIntent.CanceledException) {
        }
    }

    /**
     * From API 33 the typed getParcelable is used; older versions use the untyped get with a safe
     * cast that gives null on a type mismatch.
     */
    private inline fun <reified T> Bundle.parcelable(key: String): T? =
        if (Build.VERSION.SDK_INT >= 33) getParcelable(key, T::class.java)
        else @Suppress("DEPRECATION") (get(key) as? T)

    companion object {
        private const val KEY_AUTH_INTENT = "authIntent"
        private const val KEY_REQUEST = "authRequest"
        private const val KEY_COMPLETE = "completeIntent"
        private const val KEY_CANCEL = "cancelIntent"
        private const val KEY_STARTED = "authStarted"

        // Volatile, so isOMNIAuthRunning sees a value written on another thread.
        @Volatile
        private var running = false

        /** Whether a browser login is in progress. */
        @JvmStatic
        fun isOMNIAuthRunning(): Boolean = running

        // The request is stored as JSON and rebuilt with AuthorizationRequest.fromJson in
        // onResume; the pending intents go in as parcelables.
        internal fun createStartIntent(
            context: Context, request: AuthorizationRequest, authIntent: Intent,
            complete: PendingIntent, cancel: PendingIntent,
        ): Intent = Intent(context, AuthorizationManagementActivity::class.java)
            .putExtra(KEY_AUTH_INTENT, authIntent)
            .putExtra(KEY_REQUEST, request.toJson())
            .putExtra(KEY_COMPLETE, complete)
            .putExtra(KEY_CANCEL, cancel)

        /** The redirect handed back by [RedirectUriReceiverActivity]. */
        internal fun createResponseHandlingIntent(context: Context, responseUri: Uri?): Intent =
            Intent(context, AuthorizationManagementActivity::class.java)
                .setData(responseUri)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        /** The result intent of a redirect: its error, a state mismatch, or the response. */
        fun buildResult(responseUri: Uri, request: AuthorizationRequest): Intent {
            // An error parameter takes precedence, and the response is not parsed at all.
            if (responseUri.queryParameterNames.contains("error")) {
                return AuthorizationException.fromUri(responseUri).toIntent()
            }
            val response = AuthorizationResponse.Builder(request).responseUri(responseUri).build()
            // A state that differs, or is present on only one side, gives STATE_MISMATCH; when
            // both are null they count as equal.
            if (request.state != response.state) {
                return AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH.exception.toIntent()
            }
            // The success intent also carries the redirect URI as its data.
            return response.toIntent().setData(responseUri)
        }
    }
}

/** Receives the browser's redirect to `<package>://localhost/oauth-callback`. */
class RedirectUriReceiverActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes the redirect on even when it is null, which the management activity then reports
        // as a cancellation, and finishes at once so the receiver does not stay on the back stack.
        startActivity(AuthorizationManagementActivity.createResponseHandlingIntent(this, intent.data))
        finish()
    }
}
