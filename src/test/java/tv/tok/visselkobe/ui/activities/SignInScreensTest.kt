/*
 * Drives the sign-in, logout and fan-club screens under Robolectric against servers started
 * through StubServer. setUp stores the push token "token-1", fills AppState, starts in-app
 * messaging and initializes IdsdkTool, then blocks until the SDK's ready callback fires, so every
 * test starts after that order completes. signIn is the shared login path: it completes a login
 * through SignInDevice and waits until the push server records that same token as registered to a
 * member. Results that arrive asynchronously are polled with SignInDevice.runUntil instead of
 * being asserted at once.
 */
package tv.tok.visselkobe.ui.activities

import android.app.Activity
import android.content.Context
import android.webkit.CookieManager
import com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging
import java.util.concurrent.atomic.AtomicBoolean
import network.ApiFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import session.FanClubLauncher
import session.SessionCleaner
import stubs.CrmServer
import stubs.PushServer
import stubs.StubServer
import tv.tok.visselkobe.AppConfig
import tv.tok.visselkobe.AppState
import tv.tok.visselkobe.R
import tv.tok.visselkobe.core.idsdk.IdsdkTool
import tv.tok.visselkobe.core.idsdk.SignInDevice

/** The sign-in screen, logout and the login-gated fan-club page, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SignInScreensTest {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up through StubServer.start() on every use and cast to PushServer, so the cast fails
     * if that host is served by another handler type.
     */
    private val push get() = StubServer.start().handler("services.example") as PushServer

    /** What the host and the app's start give before any screen opens. */
    @Before
    fun setUp() {
        StubServer.start()
        SignInDevice.install()
        // Written before IdsdkTool starts, so the registration awaited in signIn can be matched on
        // "token-1".
        app.getSharedPreferences("${app.packageName}.push", Context.MODE_PRIVATE).edit()
            .putString("fcm.current_token", "token-1").apply() // the messaging host's token
        AppState.appConfig = AppConfig.fromContext(app)
        AppState.USER_AGENT = "test-agent"
        InAppMessaging.init(app) {}
        val ready = AtomicBoolean()
        IdsdkTool.initialize(app, ApiFactory.defaultClient(), "test-agent") { ready.set(true) }
        // takeIf turns false into null, and runUntil keeps polling on null, so the wait ends only
        // after the initialize callback has run.
        SignInDevice.runUntil { ready.get().takeIf { it } }
    }

    /** Signs in on the login screen through the played browser; returns the closed screen. */
    private fun signIn(): Activity {
        val login = SignInDevice.signInOnLoginScreen()
        // The login registers the device's push token for the member.
        SignInDevice.runUntil { push.device("token-1")?.takeIf { it.registered && it.owner.startsWith("member:") } }
        return login
    }

    @Test
    fun loginThroughTheBrowserClosesTheScreenSignedInAndRegistersWithTheCrm() {
        val login = signIn()
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(IdsdkTool.getInstance().isLoggedIn)
        // The registration for "open-member-1" may still be in flight after sign-in, so it is
        // polled rather than read once.
        val crm = StubServer.start().handler("crm.club.example") as CrmServer
        assertEquals("vissel", SignInDevice.runUntil { crm.registrations()["open-member-1"] })
    }

    @Test
    fun logoutEndsTheSessionClearsWebCookiesAndRunsTheCallback() {
        signIn()
        // The cookie is set first so that the null read after logout shows logout removed it, not
        // that none existed.
        CookieManager.getInstance().setCookie("https://app.club.example/", "Ra=ra-1")
        val done = AtomicBoolean()
        SessionCleaner.logout(app) { done.set(true) }
        // Logout completes asynchronously; asserting before its callback could read state that is
        // only partly cleared.
        SignInDevice.runUntil { done.get().takeIf { it } }
        assertFalse(IdsdkTool.getInstance().isLoggedIn)
        assertNull(CookieManager.getInstance().getCookie("https://app.club.example/"))
    }

    @Test
    fun fanClubPageAsksForLoginSignedOutAndLoadsWithTheSignInCookiesSignedIn() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // First launch while signed out: the launcher's intent is captured and replayed into
        // FanClubSSOActivity, which must start LoginActivity instead of loading the page.
        FanClubLauncher.openFanClubSso(caller)
        val open = shadowOf(caller).nextStartedActivity
        val signedOut = Robolectric.buildActivity(FanClubSSOActivity::class.java, open).setup().get()
        val asked = shadowOf(signedOut).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, asked.component?.className)
        // The default of true makes this fail when the extra is missing, so the login must be
        // started with the guest option explicitly off.
        assertFalse(asked.getBooleanExtra("show_guest_option", true))

        signIn()
        // The same captured intent is reused after sign-in, so session state is the only
        // difference between the two launches.
        val page = Robolectric.buildActivity(FanClubSSOActivity::class.java, open).setup().get()
        val url = app.getString(R.string.fan_club_sso_url)
        val web = WebScreensTest.innerWebView(page, R.id.web_view)
        // Polls until the WebView's last load is exactly the configured fan-club URL, since the
        // page loads after setup returns.
        SignInDevice.runUntil { shadowOf(web).lastLoadedUrl?.takeIf { it == url } }
        val cookies = CookieManager.getInstance().getCookie(url)
        // The cookie string is the assertion message, so a failure shows which cookies were
        // present.
        assertTrue(cookies, cookies.contains("Ra=") && cookies.contains("Rz="))
        assertEquals(app.getString(R.string.fan_club_sso_title), page.findViewById<android.widget.TextView>(R.id.title)!!.text)
    }
}
