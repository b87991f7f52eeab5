/*
 * Runs the app's start on the Phone helper against the stub servers: launcher and notification
 * intents, the splash checks, the first-run language choice, the guest countdown and the root
 * check. Most tests first store what an earlier run would leave with returningGuest, then launch
 * and inspect the foreground activity, its visible text, the topmost dialog and the intents sent
 * outside the app. Compose screens are read by walking the view tree down to each ViewRootForTest
 * and collecting its semantics nodes. A tap runs a node's OnClick action and then lets the phone
 * run until idle.
 */
package tv.tok.visselkobe.ui.activities

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import stubs.Phone
import stubs.StubServer
import tv.tok.visselkobe.AppState
import tv.tok.visselkobe.MainApplication
import tv.tok.visselkobe.R
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.feature.bridge.ComposeBridgeActivity

/** The app's start as a phone runs it: splash checks, first run, the main screen and the intents it is opened with. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * A getter, so each read gets the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * Created on first use inside a test, after setUp has started the stub servers.
     */
    private val phone by lazy { Phone() }

    @Before
    fun setUp() {
        StubServer.start()
    }

    /** What an earlier run left: Japanese chosen, a guest with [launches] launches left. */
    private fun returningGuest(launches: Int = 3) {
        // Stored through the use case, so the language reaches the DataStore the same way a user's
        // choice does.
        runBlocking { app.usecaseProvider.getUserLanguageUseCase().setCurrentLanguage(Language.JP) }
        // The countdown is written to the app's shared preferences under the key the launch reads.
        AppState.getPreferences(app).edit().putInt("rakuten.login.guest_countdown", launches).apply()
    }

    private fun launch() = phone.launch(phone.launcherIntent())

    /** The dialog in front of the foreground screen, if one shows. */
    private fun dialog(): View? = phone.windows().drop(1).lastOrNull()

    private fun tap(view: View?) {
        // The !! fails the test when the view lookup found nothing.
        view!!.performClick()
        phone.runUntilIdle()
    }

    /** Lets a phone's time pass until [done] holds. */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        // Runs the phone for at most 15 s. It never fails by itself, so the assertion that follows
        // reports a timeout.
        while (!done() && System.currentTimeMillis() < end) phone.runUntilIdle()
    }

    /**
     * For a Compose root, generateSequence starts from the root node and yields the children of a
     * whole level at a time until one is empty; flatten then lists every node. Other view groups
     * are searched child by child.
     */
    private fun composeNodes(view: View = phone.foreground().window.decorView): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> generateSequence(listOf(view.semanticsOwner.unmergedRootSemanticsNode)) { it.flatMap { n -> n.children }.ifEmpty { null } }.flatten().toList()
        is ViewGroup -> (0 until view.childCount).flatMap { composeNodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun composeNode(label: String) = composeNodes().firstOrNull {
        // A content description only has to contain the label, but a text must equal it exactly.
        label in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() ||
            it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { text -> text.text == label }
    }

    /** Taps the clickable Compose node that holds [label]. */
    private fun tapCompose(label: String) {
        var node = composeNode(label)
        // Climbs from the labelled node to its first ancestor that carries OnClick. The !! then
        // fails when none exists.
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        phone.runUntilIdle()
    }

    private fun publish(path: String, body: ByteArray) {
        val put = URL("https://app.club.example$path").openConnection() as HttpURLConnection
        put.requestMethod = "PUT"
        put.doOutput = true
        put.outputStream.use { it.write(body) }
        // The content stub answers a successful replacement with 204.
        assertEquals(204, put.responseCode)
    }

    @Test
    fun returningGuestLandsOnTheMainScreenWithTheHomeFeed() {
        returningGuest()
        // No match is live, so the main screen stays on home instead of switching to the match.
        (URL("https://push.club.example/push").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            // Tells the push stub that match M1 is not live before the app starts.
            outputStream.use { it.write("item=multimatch_jp&key=M1&live=false".toByteArray()) }
            inputStream.use { it.readBytes() }
        }
        launch()

        assertTrue(phone.foreground() is MainActivity)
        // The home feed the content stand-in's top contents lay out, with the streaming stand-in's news.
        assertTrue(phone.visibleText(), phone.visibleText().contains("Squad named for the away match"))
        // One launch takes the countdown from 3 to 2.
        assertEquals(2, AppState.getPreferences(app).getInt("rakuten.login.guest_countdown", -1))
    }

    @Test
    fun aNewerForcedVersionKeepsTheSplashOnItsUpdateDialog() {
        // 7.10.0 is newer than the app's 7.5.0 though it sorts before it as text.
        returningGuest()
        val path = "/media/club/forceUpdate/android_version_production.json"
        // The served file is read from the stub's data directory so it can be put back afterwards.
        val published = Files.readAllBytes(Path.of("stubs/data/content/app.club.example$path"))
        publish(path, """{"updateText": "Update required", "forceUpdateVersion": "7.10.0", "latestVersion": "7.10.0"}""".toByteArray())
        try {
            launch()
        } finally {
            // Restored right after launch, so the checks below depend on what the launch had
            // already fetched.
            publish(path, published)
        }

        assertTrue(phone.foreground() is LauncherActivity)
        assertTrue(phone.visibleText().contains("Update required"))
        // No way on: no skip button, and the update button opens the store with the dialog still up.
        assertFalse(dialog()!!.findViewById<Button>(android.R.id.button2)?.isShown == true)
        tap(dialog()!!.findViewById(android.R.id.button1))
        // The positive button sends a view intent for the store page and leaves the splash in
        // front.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", phone.external.last().dataString)
        assertTrue(phone.foreground() is LauncherActivity)
        assertTrue(phone.visibleText().contains("Update required"))
    }

    @Test
    fun aNewsNotificationTapOpensThatNews() {
        returningGuest()
        // As the push notification's content intent carries a news push.
        val tap = Intent(app, LauncherActivity::class.java)
            .putExtra("push", true)
            .putExtra("push.type", "news")
            .putExtra("push.url", "https://www.club.example/news/7")
            .putExtra("open_count_data", """{"type":"news","url":"https://www.club.example/news/7"}""")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        phone.launch(tap)

        val news = phone.foreground()
        assertTrue(news is WebActivity)
        val web = WebScreensTest.innerWebView(news, R.id.webView)
        // The shadow records the last URL the inner WebView was asked to load.
        assertEquals("https://www.club.example/news/7", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aFanzoneNotificationTapWithANonNumericTargetKeepsTheMainScreen() {
        returningGuest()
        // "fanzone_x" carries no number for the screen to open.
        val tap = Intent(app, LauncherActivity::class.java)
            .putExtra("push", true)
            .putExtra("push.type", "fanzone")
            .putExtra("push.what", "fanzone_x")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        phone.launch(tap)

        assertTrue(phone.foreground() is MainActivity)
    }

    @Test
    fun theGuestCountdownEndsOnTheLoginScreen() {
        returningGuest(launches = 1)
        // The last launch left on the countdown opens the main screen, and back then closes it.
        launch()
        assertTrue(phone.foreground() is MainActivity)
        phone.foreground().onBackPressed()
        phone.runUntilIdle()

        // The second launch, with no launches left, must stop on the login screen.
        launch()
        val login = phone.foreground()
        assertTrue(login is LoginActivity)
        // It can't be put away: back keeps it.
        login.onBackPressed()
        phone.runUntilIdle()
        assertTrue(phone.foreground() is LoginActivity)
    }

    @Test
    fun aRootedDeviceGoesOnOnlyOnceTheAgreementIsAccepted() {
        returningGuest()
        // Build.TAGS reads "test-keys" for this test.
        ShadowBuild.setTags("test-keys")
        launch()
        assertTrue(phone.foreground() is LauncherActivity)
        assertTrue(phone.visibleText().contains(app.getString(R.string.root_confirm_message)))

        // The positive button accepts the agreement, and only then does the start go on.
        tap(dialog()!!.findViewById(android.R.id.button1))
        assertTrue(phone.foreground() is MainActivity)
    }

    @Test
    fun theFirstRunAsksForTheLanguageBeforeTheMainScreenAndItsLogin() {
        // No returningGuest here, so no language is stored yet and the first-run path runs.
        launch()
        assertTrue(phone.foreground() is ComposeBridgeActivity)
        settle { phone.visibleText().contains("English") }
        assertTrue(phone.visibleText().contains(app.getString(R.string.which_one_is_this_language)))
        // The system's language is stored as the choice until the user picks one.
        assertEquals(Language.EN, runBlocking { app.usecaseProvider.getCurrentLanguageUseCase()() })

        // Confirming the language leads to the login screen, where the guest button leads on to
        // the main screen.
        tapCompose("OK")
        settle { phone.foreground() !is ComposeBridgeActivity }
        assertTrue(phone.foreground() is LoginActivity)
        tap(phone.foreground().findViewById(R.id.guestButton))
        assertTrue(phone.foreground() is MainActivity)
    }

    @Test
    fun theStadiumTabShowsTheConfiguredButtonsAndSendsAMissingAppToItsStorePage() {
        returningGuest()
        launch()
        tap(phone.foreground().findViewById(R.id.navStadium))
        // The labels come from the served stadium configuration. The settle allows the tab's
        // Compose content time to load.
        settle { composeNode("キャッシュレス決済 - Cashless payment") != null }

        assertTrue(composeNode("キャッシュレス決済 - Cashless payment") != null)
        assertTrue(composeNode("スタジアムマップ - Stadium map") != null)
        // An entry in the configuration may still be missing from the screen; this one must not
        // show.
        assertTrue(composeNode("フード - Food") == null)
        // The app behind this button is not installed on the phone, so the tap sends a view intent
        // for its store page.
        tapCompose("edy edyapp")
        assertEquals("https://play.google.com/store/apps/details?id=jp.edy.edyapp", phone.external.last().dataString)
    }
}
