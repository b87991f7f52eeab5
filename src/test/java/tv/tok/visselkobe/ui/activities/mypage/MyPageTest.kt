/*
 * Opens the member page under Robolectric on a device that setUp has already signed in and given a
 * ticket session, then checks what the page shows and follows its taps into the screens it opens.
 * Every test polls through until, so screens that fill from the network are read only once they
 * settle. The lapsed-course test changes the gateway's shared state and puts it back in finally.
 * The season-memory test first posts two finished matches so the page has results to count.
 */
package tv.tok.visselkobe.ui.activities.mypage

import android.content.Intent
import android.view.View
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.volley.toolbox.Volley
import common.DateParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.GatewayServer
import stubs.Phone
import stubs.StubServer
import tv.tok.visselkobe.R
import tv.tok.visselkobe.core.idsdk.SignInDevice
import tv.tok.visselkobe.remote.ticket.TicketApi
import tv.tok.visselkobe.ui.activities.MatchActivity
import tv.tok.visselkobe.ui.activities.MyMemoryActivity

/** My page as MainActivity opens it for a signed-in member, against the gateway, content, news and ticket stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MyPageTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val phone = Phone()

    /**
     * The member signs in through the played browser; then the ticket session that MainActivity's
     * my-page flow opens (with the member's id) before it starts the page.
     */
    @After
    fun tearDown() = SignInDevice.forgetGeofenceReceiver()

    @Before
    fun setUp() {
        StubServer.start()
        SignInDevice.install()
        SignInDevice.signInOnLoginScreen()
        // Drains every intent the sign-in flow queued, so none is left waiting when the page is
        // launched.
        while (shadowOf(app).nextStartedActivity != null) continue
        val session = AtomicReference<Any>()
        // Both the success and the error callback store their argument, so the wait below ends
        // whichever way the ticket login answers.
        Volley.newRequestQueue(app).add(TicketApi.login(app, "open-member-1", { session.set(it) }, { session.set(it) }))
        SignInDevice.runUntil { session.get() }
    }

    /**
     * Launches the page and returns the first foreground activity that done accepts; takeIf turns
     * a rejected activity into null, which keeps until polling.
     */
    private fun openMyPage(done: (android.app.Activity) -> Boolean): android.app.Activity {
        phone.launch(Intent(app, MyPageActivity::class.java))
        return until { phone.foreground().takeIf(done) }
    }

    /**
     * Polls get for up to sixty seconds, running the phone idle between tries, and returns its
     * first non-null result. On timeout it fails with the text on screen, which shows what the
     * page reached instead.
     */
    private fun <T> until(get: () -> T?): T {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            get()?.let { return it }
            phone.runUntilIdle()
        }
        throw AssertionError("timed out on:\n" + phone.visibleText())
    }

    private fun android.app.Activity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun aMemberSeesTheirNameTheValidCourseBarcodeAndMemberNewsAndTheCourseOpensFullScreen() {
        // the member's name as the sign-in stand-in's member-name call answers it (stubs/data/signin/names.json)
        val page = openMyPage { it.findViewById<View>(R.id.code_view)?.isShown == true
            && phone.visibleText().let { text -> text.contains("year-end gift") && text.contains("山田 花子") } }
        // The info row showing and the overlay hidden make up the member layout; the lapsed test
        // below expects the reverse.
        assertEquals(View.VISIBLE, page.requireViewById<View>(R.id.info_row).visibility)
        assertEquals(View.GONE, page.requireViewById<View>(R.id.overlay_container).visibility)
        // only the valid course (gold, ord-7f3a21) has a card; the lapsed premium one has none
        val pager = page.requireViewById<ViewPager2>(R.id.view_pager)
        assertEquals(1, pager.adapter!!.itemCount)
        // The code view holds the order id without its ord- prefix.
        assertEquals("7f3a21", page.text(R.id.code_view))
        val text = phone.visibleText()
        assertTrue(text, text.contains("Members' practice viewing day"))
        assertFalse(text, text.contains("Fan-club entry for next season opens"))

        val row = (pager.getChildAt(0) as RecyclerView).getChildAt(0)
        assertTrue(row.findViewById<ImageView>(R.id.barcode_view)!!.drawable is BitmapDrawable)
        // Tapping the card opens the full-screen barcode for the same code, drawn into a bitmap of
        // non-zero width.
        row.performClick()
        phone.runUntilIdle()
        val barcode = phone.foreground()
        assertTrue(barcode is FullScreenBarcodeActivity)
        assertEquals("7f3a21", barcode.text(R.id.code_text))
        assertTrue((barcode.findViewById<ImageView>(R.id.barcode_image)!!.drawable as BitmapDrawable).bitmap.width > 0)
    }

    @Test
    fun aMemberWhoseCourseHasLapsedSeesTheNonMemberLayout() {
        // The gateway handler of the running server is changed here; lapseCourses(false) in
        // finally restores it, so later tests still see a valid course.
        val gateway = StubServer.start().handler("gateway-api.example") as GatewayServer
        gateway.lapseCourses(true)
        try {
            // Waits for the non-member overlay and the news only non-members see before reading
            // the rest of the layout.
            val page = openMyPage { it.requireViewById<View>(R.id.overlay_container).isShown && phone.visibleText().contains("next season opens") }
            assertEquals(View.GONE, page.requireViewById<View>(R.id.info_row).visibility)
            // the banner's enrollment button is offered to non-members
            assertEquals(View.VISIBLE, page.requireViewById<View>(R.id.summary_card).visibility)
            assertFalse(phone.visibleText().contains("year-end gift"))
        } finally {
            gateway.lapseCourses(false)
        }
    }

    /** Plays the streaming server's fixture of a match the member attended with a season ticket. */
    private fun finished(key: String, ticketStart: String, home: String, away: String, score: String, pk: String = "") {
        // The kick-off is sent in UTC as yyyyMMddHHmm and taken from the ticket start, so it
        // matches the attended ticket; Locale.US keeps the digits ASCII.
        val utc = SimpleDateFormat("yyyyMMddHHmm", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val fields = mapOf("item" to "fixtures_jp", "key" to key, "optaMatch" to key, "groupID" to "L1", "matchday" to "5",
            "location" to "home", "competition" to "League", "kickOffTimeUTC" to utc.format(DateParser.parse(ticketStart)!!),
            "homeName" to "Home $home", "homeTeamId" to home, "awayName" to "Away $away", "awayTeamId" to away,
            "homeScore2" to score.substringBefore('-'), "awayScore2" to score.substringAfter('-'),
            "homePkScore" to pk.substringBefore('-'), "awayPkScore" to pk.substringAfter('-', ""), "status" to "FULL")
        val push = URL("https://push.club.example/push").openConnection() as HttpURLConnection
        push.requestMethod = "POST"
        push.doOutput = true
        push.outputStream.use { out ->
            out.write(fields.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }.toByteArray())
        }
        check(push.inputStream.reader().readText().startsWith("OK")) { "push refused" }
    }

    @Test
    fun theSeasonMemoryCountsTheAttendedMatchesAndAMemoryOpensItsMatch() {
        // attended (gateway attendance logs) with a season ticket: an away win, and a home draw lost on penalties
        finished("M31", "2026-03-01 14:00:00", home = "T5", away = "136", score = "1-2")
        finished("M32", "2026-03-15 14:00:00", home = "136", away = "T6", score = "1-1", pk = "4-5")
        // Worked through: M31 is a 1-2 away win for team 136, and M32 is a 1-1 home draw that 136
        // loses 4-5 on penalties. That gives total 2, wins 1, losses 1, draws 0, and a win rate of
        // 1 of 2, shown as 50.
        val page = openMyPage { it.text(R.id.total_count) == "2" }
        assertEquals("1", page.text(R.id.win_count))
        assertEquals("1", page.text(R.id.lose_count))
        assertEquals("0", page.text(R.id.tie_count))
        assertEquals("50", page.text(R.id.win_rate))

        page.requireViewById<View>(R.id.share_row).performClick()
        phone.runUntilIdle()
        val memories = phone.foreground()
        assertTrue(memories is MyMemoryActivity)
        val list = memories.requireViewById<RecyclerView>(R.id.image_list_item_list)
        assertEquals(2, list.adapter!!.itemCount)
        // newest first: the 15 March match
        list.getChildAt(0).requireViewById<View>(R.id.layout_id).performClick()
        phone.runUntilIdle()
        val match = phone.foreground()
        assertTrue(match is MatchActivity)
        // The match screen learns which match to show from the extra_match_key extra, here the
        // newer match M32.
        assertEquals("M32", match.intent.getStringExtra("extra_match_key"))
    }
}
