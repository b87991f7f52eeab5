/*
 * Starts each test with a returning guest already on MainActivity. The drawer, the bottom tabs and
 * Compose screens are then used as a user would, and each test checks which screen, web page or
 * outside intent follows. All waiting goes through until, which runs the phone until a lookup
 * gives a value and reports the foreground screen and its text on timeout. Sign-in plays the
 * browser by hand: it follows the login page's redirect without letting it be followed
 * automatically, then delivers the Location back as a browsable intent. The push and login stubs
 * are reached through StubServer handlers, to check the device owner and to set the OpenID key.
 */
package tv.tok.visselkobe.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.competitions.CompetitionsFragment
import app.match.MatchAreaFragment
import goods.GoodsFragment
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import stubs.Phone
import stubs.PushServer
import stubs.SignInServer
import stubs.StubServer
import android.app.AlertDialog
import org.robolectric.shadows.ShadowAlertDialog
import tv.tok.visselkobe.ThemeIds
import tv.tok.visselkobe.utils.PayloadDecryptor
import tickets.TicketsFragment
import tv.tok.visselkobe.MainApplication
import tv.tok.visselkobe.R
import tv.tok.visselkobe.ViewIds
import tv.tok.visselkobe.core.idsdk.IdsdkTool
import tv.tok.visselkobe.core.idsdk.SignInDevice
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.feature.bridge.ComposeBridgeActivity
import tv.tok.visselkobe.pnp.MyPushMessageService
import tv.tok.visselkobe.ui.activities.stamp.StampActivity

/** A returning guest on the main screen, launched from the launcher, reaching each job as a user does. */
@RunWith(RobolectricTestRunner::class)
class MainNavigationTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A new Phone for every test, since JUnit makes a new instance of this class for each one.
     */
    private val phone = Phone()
    /**
     * Every read waits until MainActivity is in front and returns it.
     */
    private val main get() = until("the main screen") { phone.foreground() as? MainActivity }

    /** What an earlier run left: a chosen language, a guest countdown, the prompts asked once. */
    @Before
    fun setUp() {
        StubServer.start()
        System.setProperty("start.quiet", "300")
        runBlocking { (app as MainApplication).usecaseProvider.getUserLanguageUseCase().setCurrentLanguage(Language.EN) }
        // Countdown 3 plus both permission-request flags set to false, all written before the
        // launch reads them.
        tv.tok.visselkobe.AppState.getPreferences(app).edit().putInt("rakuten.login.guest_countdown", 3)
            .putBoolean("should_request_location_permission", false)
            .putBoolean("should_request_notification_permission", false).apply()
        // Installed before the launch so the app starts with it in place.
        SignInDevice.install()
        phone.launch(phone.launcherIntent())
        // Reading main makes setUp wait until the main screen shows.
        main
    }

    @After
    fun tearDown() = SignInDevice.forgetGeofenceReceiver()

    /**
     * Tries get() before checking the clock, so a value already there returns without running the
     * phone. After 30 s, check throws with the foreground screen and its text.
     */
    private fun <T> until(what: String, get: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; on ${phone.foreground()}:\n${phone.visibleText()}" }
            phone.runUntilIdle()
        }
    }

    private fun click(activity: Activity, id: Int) {
        // The !! fails the test when the activity has no view with this id.
        activity.findViewById<View>(id)!!.performClick()
        phone.runUntilIdle()
    }

    /**
     * The fragment currently in the main screen's container.
     */
    private fun shown() = main.supportFragmentManager.findFragmentById(ViewIds.fragmentContainer)

    /** Taps the Compose node that shows [label] on the foreground screen; with none, the topmost one (the back arrow). */
    private fun clickCompose(label: String? = null) {
        fun root(view: View): ViewRootForTest? = view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }
        val all = nodes(root(phone.foreground()!!.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
        // With no label it takes the clickable node with the smallest top bound. With a label it
        // takes the first node whose text equals it, and first() throws when there is none.
        var node: SemanticsNode? = if (label == null) all.filter { SemanticsActions.OnClick in it.config }.minBy { it.boundsInRoot.top }
            else all.first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        phone.runUntilIdle()
    }

    /** Signs in on the login screen in front through the played browser (as SignInScreensTest does). */
    private fun signInOnLoginScreen() {
        val login = until("the login screen") { phone.foreground() as? LoginActivity }
        click(login, R.id.loginButton)
        // Waits for the intent sent outside the app to the login host.
        val page = until("the browser's login page") { phone.external.lastOrNull { it.data?.host == "login.club.example" } }
        val answer = URL(page.data.toString()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 and its Location header can be read.
        answer.instanceFollowRedirects = false
        assertEquals(302, answer.responseCode)
        // The redirect target comes back to the app as a browsable view intent, as a browser would
        // deliver it.
        phone.launch(Intent(Intent.ACTION_VIEW, Uri.parse(answer.getHeaderField("Location"))).addCategory(Intent.CATEGORY_BROWSABLE))
        // The SDK's services complete the session and hand the login screen its completion intent.
        until("the session") { IdsdkTool.getInstance().isLoggedIn.takeIf { it } }
        until("the signed-in return") { (phone.foreground() !is LoginActivity).takeIf { it } }
    }

    @Test
    fun drawerSettingsOpensTheComposeSettingsAndItsNotificationsItemOpensPushSettings() {
        val notifications = app.getString(R.string.notification)
        // Both visits wait for a ComposeBridgeActivity whose text contains the notification label.
        val settings = { until("the settings screen") { (phone.foreground() as? ComposeBridgeActivity)?.takeIf { notifications in phone.visibleText() } } }
        click(main, R.id.drawer_settings)
        settings()
        // No label taps the topmost clickable node, which leads back to the main screen.
        clickCompose()
        until("the main screen again") { phone.foreground() as? MainActivity }
        click(main, R.id.drawer_settings)
        settings()
        clickCompose(notifications)
        until("the push settings") { phone.foreground() as? PushSettingsActivity }
    }

    @Test
    fun drawerHelpOpensTheLibrariesScreen() {
        // The drawer shows the app's version through main_version_format.
        assertEquals(app.getString(R.string.main_version_format, "7.5.0"), main.findViewById<TextView>(R.id.drawer_version)!!.text.toString())
        click(main, R.id.drawer_help)
        val title = app.getString(R.string.libraries_title)
        until("the libraries screen") { (phone.foreground() as? ComposeBridgeActivity)?.takeIf { title in phone.visibleText() } }
    }

    @Test
    fun drawerFanClubOpensItsPageAndShareAndOfficialSiteGoToOtherApps() {
        click(main, R.id.drawer_share)
        // Share and the official site leave the app as intents; the fan-club page opens inside it.
        assertEquals(Intent.ACTION_SEND, phone.external.last().action)
        assertEquals(app.getString(R.string.main_share_text), phone.external.last().getStringExtra(Intent.EXTRA_TEXT))
        click(main, R.id.drawer_official_site)
        assertEquals(Intent.ACTION_VIEW, phone.external.last().action)
        assertTrue(phone.external.last().dataString!!.startsWith(app.getString(R.string.main_official_site_url)))
        click(main, R.id.drawer_fan_club)
        val page = until("the fan-club page") { phone.foreground() as? WebActivity }
        // The page's address reaches WebActivity as the "url" extra.
        assertEquals("https://www.club.example/fc/", page.intent.getStringExtra("url"))
    }

    @Test
    fun matchesTabListsTheFixturesAndAFixtureOpensTheMatchWithItsPushedScore() {
        click(main, ViewIds.navMatches)
        // Waits until the competitions list shows "Lake City", so the fixtures have loaded.
        until("the competitions screen") { (shown() as? CompetitionsFragment)?.takeIf { "Lake City" in phone.visibleText() } }
        // The first shown "River Rovers" text; the loop below climbs to the ancestor row that has
        // a click listener.
        val row = texts(main.window.decorView).first { it.text.toString() == "River Rovers" && it.isShown }
        var item: View = row
        while (!item.hasOnClickListeners()) item = item.parent as View
        item.performClick()
        // The match screen must be showing match M1.
        val match = until("the match screen") { (shown() as? MatchAreaFragment)?.takeIf { it.contentId == "M1" } }
        try {
            StubServer.start() // the streaming stand-in pushes a new score
            push("item=match_M1_jp&homeScore2=3")
            // Home score 3 against the away score of 0 reads "3 - 0".
            until("the pushed score") { match.view!!.findViewById<TextView>(R.id.matchBarScore)?.takeIf { it.text.toString() == "3 - 0" } }
        } finally {
            // Puts the home score back to 0 for the tests that follow.
            push("item=match_M1_jp&homeScore2=0")
        }
    }

    @Test
    fun goodsAndTicketsTabsShowTheirWebPagesAsTheFeedSays() {
        // Waits for the feed's links, since the tabs load the pages named there.
        until("the home feed's links") { main.ticketsUrl }
        click(main, ViewIds.navGoods)
        until("the goods page") { (shown() as? GoodsFragment) }
        // webView finds the page inside the goods fragment's container.
        assertEquals("https://www.club.example/fanpark/shop/", shadowOf(webView(main)).lastLoadedUrl)
        click(main, ViewIds.navTickets)
        until("the tickets page") { (shown() as? TicketsFragment) }
        assertEquals("https://www.club.example/tickets/", shadowOf(webView(main)).lastLoadedUrl)
    }

    @Test
    fun stampEntryAsksAGuestToSignInThenOpensTheStampCard() {
        // Opened directly as a guest, so the login screen comes first.
        main.launchStampActivity()
        signInOnLoginScreen()
        until("the stamp card") { phone.foreground() as? StampActivity }
    }

    @Test
    fun drawerLogsInThroughTheBrowserAndLogsOut() {
        // The push stub's handler is kept so the device's owner can be read after each step.
        val push = StubServer.start().handler("services.example") as PushServer
        // the messaging host hands the device's token to the app: the device is registered as a guest
        Robolectric.buildService(MyPushMessageService::class.java).create().get().onNewToken("token-nav")
        // A guest device is registered with an owner beginning "nonmember:".
        until("the guest's device") { push.device("token-nav")?.takeIf { it.registered && it.owner.startsWith("nonmember:") } }
        val label = main.findViewById<TextView>(R.id.drawer_login)!!
        click(main, R.id.drawer_login)
        signInOnLoginScreen()
        until("the logout label") { label.takeIf { it.text.toString() == app.getString(R.string.main_logout) } }
        // After sign-in the same token is registered again, now with an owner beginning "member:".
        until("the member's device") { push.device("token-nav")?.takeIf { it.registered && it.owner.startsWith("member:") } }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.drawer_account)!!.visibility)

        // the member-info service seals the OpenID with the key it shares with the app
        (StubServer.start().handler("login.club.example") as SignInServer).openIdKey =
            PayloadDecryptor.decrypt(app, app.getString(ThemeIds.storeKey))
        // The drawer's login entry now logs out, behind a confirmation dialog that is accepted
        // here.
        click(main, R.id.drawer_login)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until("the login label") { label.takeIf { !IdsdkTool.getInstance().isLoggedIn && it.text.toString() == app.getString(R.string.main_login) } }
        // the member's exchange token is no longer handed out, and the device is a guest's again
        val token = CompletableFuture.supplyAsync { runBlocking { IdsdkTool.getInstance().fetchExchangeToken() } }
        // After logout the exchange token must be null.
        assertEquals(null, until("the exchange token") { token.takeIf { it.isDone } }.get())
        until("the guest's device again") { push.device("token-nav")?.takeIf { it.registered && it.owner.startsWith("nonmember:") } }
    }

    /**
     * Every TextView under the view, depth first, including hidden ones.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun webView(activity: Activity): android.webkit.WebView {
        fun find(view: View): android.webkit.WebView? = view as? android.webkit.WebView
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The first WebView under the fragment container; the !! fails the test when there is
        // none.
        return find(activity.findViewById<View>(ViewIds.fragmentContainer)!!)!!
    }

    private fun push(form: String) {
        val connection = URL("https://push.club.example/push").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(form.toByteArray()) }
        // Reading the body completes the request before the test goes on.
        connection.inputStream.readBytes()
    }
}
