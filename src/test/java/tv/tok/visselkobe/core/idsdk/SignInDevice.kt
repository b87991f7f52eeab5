/*
 * Emulates the browser and OS parts of a sign-in for Robolectric tests. install and
 * registerFirebaseComponents prepare the package manager. browse and deliver carry one login
 * through the browser, and signIn and signInOnLoginScreen chain them for other tests. Every wait
 * goes through runUntil, which runs the main looper and rethrows anything PhoneInstrumentation
 * recorded as uncaught. browse must follow a started login, and deliver takes the flow controller
 * and redirect URL that browse returned.
 */
package tv.tok.visselkobe.core.idsdk

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.net.Uri
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import android.view.View
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicReference
import okhttp3.OkHttpClient
import tv.tok.visselkobe.R
import tv.tok.visselkobe.geo.GeofenceManager
import tv.tok.visselkobe.ui.activities.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import r10.one.auth.internal.openid.authorization.AuthorizationManagementActivity
import r10.one.auth.internal.openid.authorization.RedirectUriReceiverActivity
import stubs.PhoneInstrumentation

/** Plays the device for the sign-in tests: an installed browser, and the OS (the keystore: stubs.DeviceKeyStore). */
object SignInDevice {

    fun install() {
        // A plain browser: it shows https pages but offers no Custom Tabs service to bind.
        val browser = "org.example.browser"
        // Binding to the Custom Tabs service fails, so a login has to open its page through a
        // plain VIEW intent.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply { packageName = browser; versionName = "1" })
        // Registers the browser as the resolver for https VIEW intents in the browsable category,
        // so browser lookups find one.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com")), ResolveInfo().apply {
            filter = IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("https") }
            activityInfo = ActivityInfo().apply { packageName = browser; name = "$browser.Main" }
        })
    }

    /** The Firebase component registrars that the libraries' manifests name (not merged here). */
    fun registerFirebaseComponents() {
        val app = RuntimeEnvironment.getApplication()
        val registrars = listOf("com.google.firebase.FirebaseCommonKtxRegistrar",
            "com.google.firebase.crashlytics.CrashlyticsRegistrar", "com.google.firebase.datatransport.TransportRegistrar",
            "com.google.firebase.installations.FirebaseInstallationsRegistrar",
            "com.google.firebase.messaging.FirebaseMessagingRegistrar")
        // Firebase finds registrars through metadata on ComponentDiscoveryService, with one entry
        // per registrar class under the components prefix; this must run before initializeApp.
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = "com.google.firebase.components.ComponentDiscoveryService"
            metaData = Bundle().apply {
                registrars.forEach { putString("com.google.firebase.components:$it", "com.google.firebase.components.ComponentRegistrar") }
            }
        })
    }

    /**
     * Forgets the receiver that a signed-in member's GeofenceManager registered on this test's
     * application: the object outlives the test (one JVM), and the next test's application never had it.
     */
    fun forgetGeofenceReceiver() {
        GeofenceManager::class.java.getDeclaredField("activeReceiver").apply { isAccessible = true }.set(null, null)
    }

    /** Signs the member in from a plain screen through the played browser, as IdsdkTool.login does. */
    fun signIn() {
        val ready = AtomicReference<Boolean>()
        IdsdkTool.initialize(RuntimeEnvironment.getApplication(), OkHttpClient(), "test-agent") { ready.set(true) }
        runUntil { ready.get() }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val error = AtomicReference<Throwable?>()
        IdsdkTool.getInstance().login(activity) { error.set(it) }
        val (flow, location) = browse(activity)
        deliver(flow, location)
        // A reported login error fails the wait at once instead of after the timeout.
        runUntil { IdsdkTool.getInstance().isLoggedIn.takeIf { it } ?: error.get()?.let { throw AssertionError(it) } }
    }

    /** Signs in on the login screen through the played browser; returns the closed screen. */
    fun signInOnLoginScreen(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup()
        // Clicking the real login button starts the same flow, which browse then picks up from the
        // login screen's started activities.
        login.get().requireViewById<View>(R.id.loginButton).performClick()
        val (flow, location) = browse(login.get())
        deliver(flow, location)
        // The SDK's completion intent comes back to the single-top login screen once the session is complete.
        val completion = runUntil {
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == LoginActivity::class.java.name }
        }
        runUntil { IdsdkTool.getInstance().isLoggedIn.takeIf { it } }
        // Feeding the completion to the same controller as a new intent reaches the existing
        // single-top screen rather than a new one.
        login.newIntent(completion)
        // The screen is expected to finish itself after handling the completion.
        runUntil { login.get().isFinishing.takeIf { it } }
        return login.get()
    }

    /** Runs the main looper (the services the app started run there: stubs.PhoneInstrumentation) until [done] gives a value. */
    fun <T> runUntil(timeoutMs: Long = 40_000, done: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        // Each pass first rethrows recorded failures, then runs queued main-looper work, then
        // checks done. A null result keeps the wait going, so Boolean conditions are passed
        // through takeIf.
        while (System.currentTimeMillis() < end) {
            PhoneInstrumentation.rethrowUncaught()
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The browser: opens the login page the Custom Tab intent carries, returns the redirect URL. */
    fun browse(activity: Activity): Pair<org.robolectric.android.controller.ActivityController<AuthorizationManagementActivity>, String> {
        val start = runUntil {
            // Started activities are taken off the queue one by one until the flow's intent
            // appears. The others are dropped, and an empty queue makes runUntil try again on its
            // next pass.
            generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.component?.className == AuthorizationManagementActivity::class.java.name }
        }
        // Creating and resuming the flow activity makes it start the browser, and that intent's
        // data is the login page URL.
        val flow = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, start).create().resume()
        val view = shadowOf(flow.get()).nextStartedActivity
        val page = URL(view.data.toString()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 answer and its Location header, the redirect back
        // to the app, can be read.
        page.instanceFollowRedirects = false
        check(page.responseCode == 302) { "login page answered ${page.responseCode}" }
        return flow to page.getHeaderField("Location")
    }

    /** The OS delivers the browser's redirect to the app, which hands it to the running flow. */
    fun deliver(flow: org.robolectric.android.controller.ActivityController<AuthorizationManagementActivity>, location: String) {
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolving through the package manager checks that the app's manifest routes the redirect
        // to RedirectUriReceiverActivity, as the OS would.
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(redirect, 0)
        check(target?.activityInfo?.name == RedirectUriReceiverActivity::class.java.name) { "no app takes $location" }
        val receiver = Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, redirect).create()
        // The receiver starts the intent meant for the flow. It is delivered while the flow is
        // paused and handled on resume, which is the order in which Android calls onNewIntent.
        flow.pause().newIntent(shadowOf(receiver.get()).nextStartedActivity).resume()
    }
}
