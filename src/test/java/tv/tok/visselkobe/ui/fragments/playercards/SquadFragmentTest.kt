/*
 * Checks the squad list and the players repository without the app's own start-up. setUp starts
 * Firebase once per process and empties the process-wide repository. The list test hosts
 * SquadFragment in a bare activity and waits for its cards, and the cache test reads cards
 * straight back through the repository.
 */
package tv.tok.visselkobe.ui.fragments.playercards

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import stubs.StubServer
import tv.tok.visselkobe.R
import tv.tok.visselkobe.core.idsdk.SignInDevice
import tv.tok.visselkobe.soldanor.PlayerCard
import tv.tok.visselkobe.soldanor.SoldanorCache

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SquadFragmentTest {

    @Before
    fun setUp() {
        StubServer.start()
        // What the Firebase libraries' start-up provider gives on a device (page views set crash keys).
        val app = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(app).isEmpty()) {
            SignInDevice.registerFirebaseComponents()
            FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("test").setApiKey("test").build())
        }
        // The repository is process-wide; each test starts from an empty one.
        PlayersRepository::class.java.getDeclaredField("cards").apply { isAccessible = true }
            .set(PlayersRepository.getInstance(), null)
    }

    /**
     * Idles the main looper and sleeps 20 ms between checks, which lets background work post its
     * results; it fails after thirty seconds.
     */
    private fun runUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!check()) {
            if (System.currentTimeMillis() > end) fail("timed out")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun squadListGroupsThePlayerCardsByRoleAndReportsTheChosenPlayer() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = SquadFragment()
        var chosen: PlayerCard? = null
        // The listener is set before the fragment is added, so a click reports into chosen.
        fragment.setListener { chosen = it }
        // commitNow adds the fragment at once, so its view exists on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rcv_player_cards)!!
        // Four items: the GK header, the keeper, the FW header and one more; positions 0 to 2 are
        // checked below.
        runUntil { (list.adapter?.itemCount ?: 0) == 4 }
        // Measuring and laying out by hand makes the list bind its rows, so
        // findViewHolderForAdapterPosition finds them.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)

        val header = list.findViewHolderForAdapterPosition(0)!!.itemView as TextView
        assertEquals("GK", header.text.toString())
        val keeper = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Keeper", keeper.findViewById<TextView>(R.id.txt_player_club)!!.text.toString())
        assertEquals("FW", (list.findViewHolderForAdapterPosition(2)!!.itemView as TextView).text.toString())

        keeper.performClick()
        // The chosen card is the keeper's, jersey 1.
        assertEquals("1", chosen?.jersey)
    }

    @Test
    fun detailReadsThePlayerCardsTheLiveDataCacheHolds() {
        val context = RuntimeEnvironment.getApplication()
        val card = PlayerCard().apply { jersey = "7"; name = "Winger"; role = "MF" }
        // Saved under playerCards, which loadPlayers reads back.
        SoldanorCache.saveAll(context, "playerCards", arrayOf(card))

        var loaded: List<PlayerCard>? = null
        // The callback has already run by the next line with no waiting, so this load answers from
        // the cache at once.
        PlayersRepository.getInstance().loadPlayers(context, { loaded = it }, null, false)

        assertEquals(listOf("7"), loaded?.map { it.jersey })
    }
}
