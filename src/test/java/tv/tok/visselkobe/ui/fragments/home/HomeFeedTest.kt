/*
 * Launches the app through the Phone helper and checks the home feed, the standings, the language
 * switch, the cached top contents, the fan-zone wallpapers and the squad. setUp leaves the state a
 * previous run would. tearDown sets the match live again and forgets the geofence receiver, since
 * the servers' state outlasts a test. Each test waits through waitFor until the text or fragment
 * it expects shows up.
 */
package tv.tok.visselkobe.ui.fragments.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.adapters.AutoScrollAdapter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.Phone
import stubs.StubServer
import tv.tok.visselkobe.AppState
import tv.tok.visselkobe.MainApplication
import tv.tok.visselkobe.R
import tv.tok.visselkobe.core.idsdk.SignInDevice
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.model.Content
import tv.tok.visselkobe.ui.activities.MainActivity
import tv.tok.visselkobe.ui.fragments.playercards.PlayerDetailFragment
import tv.tok.visselkobe.ui.fragments.playercards.SquadFragment
import tv.tok.visselkobe.ui.fragments.wallpager.WallpaperFragment

/** The home feed, its fan zone and the squad as MainActivity hosts them for a returning guest. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class HomeFeedTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val phone = Phone()

    @Before
    fun setUp() {
        StubServer.start()
        // What a previous run left: Japanese chosen, a guest with launches left.
        chooseLanguage(Language.JP)
        AppState.getPreferences(app).edit().putInt("rakuten.login.guest_countdown", 3).apply()
        // No match is live, so the main screen stays on home instead of switching to the match.
        stream("item=multimatch_jp&key=M1&live=false")
    }

    @After
    fun tearDown() {
        stream("item=multimatch_jp&key=M1&live=true")
        SignInDevice.forgetGeofenceReceiver()
    }

    private fun chooseLanguage(language: Language) {
        // runBlocking waits until the language is stored, so it is in place before the app is
        // launched.
        runBlocking { app.usecaseProvider.getUserLanguageUseCase().setCurrentLanguage(language) }
    }

    /**
     * Posts the form unencoded, so callers pass it ready-made. Reading the reply to its end
     * completes the request before the test goes on, and an error status makes inputStream throw.
     */
    private fun stream(form: String) {
        val push = URL("https://push.club.example/push").openConnection() as HttpURLConnection
        push.requestMethod = "POST"
        push.doOutput = true
        push.outputStream.use { it.write(form.toByteArray()) }
        push.inputStream.use { it.readBytes() }
    }

    /**
     * Checks before idling, so a state already reached returns at once; after forty seconds the
     * assertion fails with the text on screen.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (!check()) {
            assertTrue("timed out waiting for $what:\n" + phone.visibleText(), System.currentTimeMillis() < end)
            phone.runUntilIdle()
        }
    }

    /**
     * The last visible fragment of the foreground activity, which is the screen the main activity
     * is showing.
     */
    private fun shown(): Fragment? = (phone.foreground() as FragmentActivity).supportFragmentManager.fragments
        .lastOrNull { it.isVisible }

    private fun launch() {
        phone.launch(phone.launcherIntent())
        waitFor("the home feed") { shown() is HomeFragment }
    }

    @Test
    fun homeFeedShowsTheTopContentsWithTheStreamsNewsAndMatches() {
        launch()
        // goods and fan zone from the content stand-in's top contents, news and matches from the stream
        waitFor("the feed's sections") {
            phone.visibleText().let {
                it.contains("ユニフォーム") && it.contains("Fan zone") &&
                    it.contains("Squad named for the away match") && it.contains("River Rovers")
            }
        }
    }

    @Test
    fun aMembersHomeLeadsWithTheExperimentsHeadNews() {
        SignInDevice.install()
        SignInDevice.signIn()
        launch()
        waitFor("the experiments' head news") {
            val pager = phone.foreground().findViewById<ViewPager2>(R.id.pager)
            (pager?.adapter as? AutoScrollAdapter<*, *>)?.items?.map { (it as Content.ContentsItem).title } ==
                listOf("Season tickets on sale", "Fan day at the stadium")
        }
        phone.runUntilIdle() // and nothing failed on the app's threads
    }

    @Test
    fun standingsShowTheFiveRowsAroundTheClub() {
        launch()
        // the club (team 136) is 8th of 10: rows 6 to 10 show
        waitFor("the standings") { phone.visibleText().contains("Bridge City") }
        val text = phone.visibleText()
        assertTrue(text, text.contains("Vale Town") && !text.contains("Cliff Athletic"))
    }

    @Test
    fun englishReadsTheEnglishTopContents() {
        // The language is set before launch, so the feed starts in English.
        chooseLanguage(Language.EN)
        launch()
        waitFor("the English goods") { phone.visibleText().contains("Uniform") }
    }

    @Test
    fun cachedTopContentsShowWhenTheContentServerFails() {
        // a first run fetches the top contents, then the app is closed
        launch()
        waitFor("the top contents") { phone.visibleText().contains("ユニフォーム") }
        // Finishing the activity and running idle closes the app, so the next launch builds a new
        // home screen that must read the top contents again.
        phone.foreground().finish()
        phone.runUntilIdle()

        // Wraps the running content handler so top-contents paths answer 503 and everything else
        // passes through. Only the top contents fail, and the copy cached by the first run has to
        // fill the feed.
        val stubs = StubServer.start()
        val content = stubs.handler("app.club.example")
        stubs.register("app.club.example") { exchange ->
            if (exchange.requestURI.path.startsWith("/media/club/top/")) {
                StubServer.send(exchange, 503, "text/plain", "unavailable")
            } else {
                content.handle(exchange)
            }
        }
        try {
            launch()
            waitFor("the cached top contents") { phone.visibleText().contains("ユニフォーム") }
        } finally {
            stubs.register("app.club.example", content)
        }
    }

    @Test
    fun fanZoneWallpaperItemOpensTheWallpapers() {
        launch()
        // The fan zone is taken to be the first Compose view found in the home list, and its first
        // clickable node the wallpaper item.
        val fanZone = composeRoot(phone.foreground().findViewById<RecyclerView>(R.id.home_list)!!)
        val item = clickable(fanZone!!.semanticsOwner.unmergedRootSemanticsNode)!!
        // Invokes the node's click action directly instead of sending a touch.
        item.config[SemanticsActions.OnClick].action!!.invoke()
        waitFor("the wallpapers") { shown() is WallpaperFragment }
    }

    @Test
    fun playerInTheSquadListOpensThePlayersDetail() {
        // the squad notification's extras, as the launcher hands them on to the main screen
        phone.launch(Intent(app, MainActivity::class.java).putExtra("push", true).putExtra("push.type", "squad"))
        waitFor("the squad list") { shown() is SquadFragment && phone.visibleText().contains("Keeper") }
        val list = shown()!!.requireView().findViewById<RecyclerView>(R.id.rcv_player_cards)!!
        // Only laid-out rows are children, so the keeper's row must be on screen; first throws
        // when none shows Keeper.
        val keeper = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txt_player_club)?.text?.toString() == "Keeper" }
        keeper.performClick()
        waitFor("the keeper's detail") { shown() is PlayerDetailFragment && phone.visibleText().contains("1 Alan Keeper") }
    }

    /**
     * Depth-first search of the view tree for the first view that hosts Compose, null when none
     * does.
     */
    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Pre-order search of the semantics tree for the first node with a click action, checking the
     * node itself before its children.
     */
    private fun clickable(node: SemanticsNode): SemanticsNode? =
        if (node.config.getOrNull(SemanticsActions.OnClick) != null) node
        else node.children.firstNotNullOfOrNull { clickable(it) }
}
