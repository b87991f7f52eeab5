/*
 * Exercises IdsdkTool's sign-in against the stub server, with SignInDevice playing the browser and
 * OS. The first test covers a full browser login, token and cookie requests, a restart that keeps
 * the session, and logout; the second covers two ways a login can fail. startTool initialises the
 * tool and waits for its ready callback. await turns the tool's callback methods into blocking
 * calls. Both wait by running the main looper through SignInDevice.runUntil.
 */
package tv.tok.visselkobe.core.idsdk

import androidx.fragment.app.FragmentActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import java.net.HttpCookie
import java.util.concurrent.atomic.AtomicReference
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import r10.one.auth.RequestDeniedError
import r10.one.auth.UserCancelledError
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class IdsdkToolTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubServer.start()
        // The browser is installed here, before any test starts a login, so the login page has a
        // browser to open in.
        SignInDevice.install()
        // What the Firebase libraries' merged manifest entries and start-up provider give on a device.
        if (FirebaseApp.getApps(app).isEmpty()) {
            SignInDevice.registerFirebaseComponents()
            FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("test").setApiKey("test").build())
        }
    }

    private fun startTool(): IdsdkTool {
        // Stays null until the ready callback runs, which is what runUntil waits on.
        val ready = AtomicReference<Boolean>()
        IdsdkTool.initialize(app, OkHttpClient(), "test-agent") { ready.set(true) }
        SignInDevice.runUntil { ready.get() }
        return IdsdkTool.getInstance()
    }

    /**
     * A null success or failure is replaced by an exception, so runUntil sees a non-null value
     * either way. Any Throwable then fails the test; anything else is cast to T.
     */
    private fun <T : Any> await(call: ((T?) -> Unit, (Throwable?) -> Unit) -> Unit): T {
        val result = AtomicReference<Any>()
        call({ result.set(it ?: Exception("null result")) }, { result.set(it ?: Exception("no error")) })
        val value = SignInDevice.runUntil { result.get() }
        if (value is Throwable) throw AssertionError(value)
        @Suppress("UNCHECKED_CAST") return value as T
    }

    @Test
    fun loginThroughTheBrowserGivesTokensSurvivesARestartAndLogsOut() {
        val tool = startTool()
        assertFalse(tool.isLoggedIn)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val error = AtomicReference<Throwable?>()
        tool.login(activity) { error.set(it) }
        val (flow, location) = SignInDevice.browse(activity)
        SignInDevice.deliver(flow, location)
        // takeIf turns false into null so the wait goes on, and a reported error is thrown at once
        // instead of waiting for the timeout.
        SignInDevice.runUntil { tool.isLoggedIn.takeIf { it } ?: error.get()?.let { throw AssertionError(it) } }
        assertEquals("member-1", tool.subject)

        val exchange = await<String> { ok, _ -> tool.requestExchangeToken { ok(it) } }
        assertTrue(exchange.startsWith("xt-"))
        assertTrue(await<String> { ok, fail -> tool.requestRaeToken({ ok(it) }, { fail(it) }) }.startsWith("at-"))
        assertEquals("open-member-1", await<String> { ok, fail -> tool.loadOpenId({ ok(it) }, { fail(it) }) })
        val cookies = await<String> { ok, _ ->
            tool.fetchCookies("club.example", object : IdsdkTool.CookieCallback {
                override fun onCookies(ra: HttpCookie, rz: HttpCookie) = ok("${ra.value} ${rz.value}")
            })
        }
        assertTrue(cookies, cookies.matches(Regex("ra-\\S+ rz-\\S+")))

        // A second initialise plays an app restart; the session from the first login must still be
        // there.
        val restarted = startTool()
        assertTrue(restarted.isLoggedIn)
        await<Boolean> { ok, _ -> restarted.logout { ok(true) } }
        assertFalse(restarted.isLoggedIn)
    }

    @Test
    fun leavingOrDenyingTheLoginReachesTheErrorPath() {
        val tool = startTool()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val error = AtomicReference<Throwable?>()
        tool.login(activity) { error.set(it ?: Exception()) }
        val (flow, _) = SignInDevice.browse(activity)
        // Pausing and resuming the flow without a redirect is how a user returning from the
        // browser looks to the flow.
        flow.pause().resume()
        assertTrue(SignInDevice.runUntil { error.get() } is UserCancelledError)

        // Cleared so that the next wait ends only on the second attempt's error.
        error.set(null)
        tool.login(activity) { error.set(it ?: Exception()) }
        val (again, location) = SignInDevice.browse(activity)
        // Swapping the code parameter for error=access_denied makes the redirect report a refusal.
        SignInDevice.deliver(again, location.replace(Regex("code=[^&]*"), "error=access_denied"))
        assertTrue(SignInDevice.runUntil { error.get() } is RequestDeniedError)
        assertFalse(tool.isLoggedIn)
    }
}
