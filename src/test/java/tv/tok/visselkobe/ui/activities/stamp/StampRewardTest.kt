/*
 * Checks the stamp card and its rewards in two ways. An end-to-end test signs in, reads the card
 * and the reward list from the gateway server and exchanges a reward there. Dialog tests feed
 * RewardDialogController data built from JSON, with no network. setUp starts the servers, starts
 * Firebase once per process and sets the app state that MainApplication would set.
 */
package tv.tok.visselkobe.ui.activities.stamp

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.util.Calendar
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import stubs.GatewayServer
import stubs.StubServer
import tv.tok.visselkobe.AppConfig
import tv.tok.visselkobe.AppState
import tv.tok.visselkobe.R
import tv.tok.visselkobe.core.idsdk.SignInDevice
import tv.tok.visselkobe.model.AttendanceModel
import tv.tok.visselkobe.model.StampTargetDay
import tv.tok.visselkobe.model.WeldeTorResponse
import weldetor.RewardDialogController
import weldetor.WeldeTorData

/** The stamp card and its rewards, signed in, against the gateway stand-in (stubs/data/gateway). */
@RunWith(RobolectricTestRunner::class)
// The stand-ins' TLS runs in this JVM, and JSSE can't start with Conscrypt as the first provider.
@ConscryptMode(ConscryptMode.Mode.OFF)
class StampRewardTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var stubs: StubServer

    companion object {
        @BeforeClass
        @JvmStatic
        fun startConscrypt() {
            // Conscrypt (shared by every test of this JVM) reads the SDK level once; it must do so
            // here, before the first AppCompat activity's random number reads it outside Robolectric.
            Class.forName("org.conscrypt.OpenSSLProvider").getDeclaredConstructor().newInstance()
        }
    }

    /**
     * FirebaseApp.initializeApp fails when the default app already exists, so it runs only in the
     * first test of the process; the components are registered before it.
     */
    @Before
    fun setUp() {
        stubs = StubServer.start()
        SignInDevice.install()
        if (FirebaseApp.getApps(app).isEmpty()) {
            SignInDevice.registerFirebaseComponents()
            FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("test").setApiKey("test").build())
        }
        AppState.appConfig = AppConfig.fromContext(app) // as MainApplication starts
        AppState.matchName = "jp"
    }

    /**
     * Reads the use button of the latest dialog; the !! fails when that dialog is not a reward
     * dialog.
     */
    private fun useButton(): Button = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.useButton)!!

    @Test
    fun fourDaysReachAThresholdOfThreeAndTheRewardIsExchangedOnTheGateway() {
        // A new GatewayServer starts from its seed, so an exchange made by an earlier test does
        // not leave this reward already used.
        val gateway = GatewayServer() // as seeded: four stamp days, rewards at 3 (goods) and 5 (points)
        stubs.register("gateway-api.example", gateway)
        SignInDevice.signIn()
        val card = Robolectric.buildActivity(StampActivity::class.java).setup().get()
        // 4 stamps against the next threshold of 5: one visit left; five target days in two rows
        SignInDevice.runUntil { card.findViewById<TextView>(R.id.textOne)!!.text.takeIf { it == "1" } }
        assertEquals(7, card.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount)

        card.findViewById<View>(R.id.cardTop)!!.performClick()
        // The list activity is built from the intent the card tap started, so it gets the same
        // extras as on a device.
        val list = Robolectric.buildActivity(StampListActivity::class.java, shadowOf(card).nextStartedActivity).setup().get()
        val rewards = list.findViewById<RecyclerView>(R.id.recyclerView)!!
        SignInDevice.runUntil { rewards.findViewHolderForAdapterPosition(1) }

        // the points reward only tells what it gives
        rewards.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.findViewById<TextView>(android.R.id.message)!!.text.contains("ポイント 500"))
        alert.dismiss()

        // The goods reward at threshold 3 is reached by the seed's four days, so its use button is
        // on. Using it asks for confirmation, and the positive button sends the exchange.
        rewards.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val use = useButton()
        assertTrue(use.isEnabled)
        use.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits for the exchanged text; after that the button must be off, so the reward can't be
        // used twice.
        SignInDevice.runUntil { use.text.takeIf { it == app.getString(R.string.stamp_exchanged_goods) } }
        assertFalse(use.isEnabled)

        // Reads the card back from the gateway with a separate OkHttp client for the current year.
        // This shows the exchange is stored on the server, not only in the dialog.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val request = Request.Builder().url("https://gateway-api.example/visselapp/stamp-cards/cards?service_id=1&year=$year")
            .header("Authorization", "OAuth2 check").header("X-Client-Id", "test").build()
        val body = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        // The first card's first reward is id 101, the goods one, and exchanged_flg 1 marks it
        // used.
        val reward = JsonParser.parseString(body).asJsonObject["stamp_cards"].asJsonArray[0].asJsonObject["rewards"].asJsonArray[0].asJsonObject
        assertEquals(101, reward["stamp_mission_reward_id"].asInt)
        assertEquals(1, reward["exchanged_flg"].asInt)
    }

    /** The reward dialog for a card of [start]..[end] whose member attended [attended] of its days. */
    private fun rewardDialog(attended: List<String>, start: String, end: String): Button {
        val gson = Gson()
        val cards = gson.fromJson("""{"stamp_cards":[{"start_datetime":"$start","end_datetime":"$end","rewards":[
            {"stamp_mission_reward_id":101,"threshold":3,"reward_name":"Sticker","type":"1030","exchanged_flg":0}]}]}""",
            WeldeTorResponse::class.java)
        val logs = gson.fromJson("""{"attendance_logs":[${attended.joinToString { """{"attend_datetime":"${it}T14:00:00.000+0900","type":1}""" }}]}""",
            AttendanceModel::class.java)
        val days = gson.fromJson("""{"stamp_target_day":${gson.toJson(attended + listOf("2026-05-03", "2026-05-17"))}}""",
            StampTargetDay::class.java)
        val data = WeldeTorData()
        data.update(cards, logs, days)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar)
        RewardDialogController(controller.setup().get()) {}.onRewardClick(data, data.rewards[0])
        return useButton()
    }

    @Test
    fun twoDaysDoNotReachTheThreshold() {
        // Two attended days against a threshold of 3 leave the reward one short, inside a period
        // wide enough that only the count decides.
        val use = rewardDialog(listOf("2026-03-01", "2026-03-15"), "2026-01-01T00:00:00.000+0900", "2099-12-31T23:59:59.000+0900")
        assertFalse(use.isEnabled)
        assertEquals(app.getString(R.string.stamp_not_reached), use.text)
    }

    @Test
    fun outsideThePeriodTheRewardCannotBeUsed() {
        // Four days reach the threshold of 3, but the card's period ends before any of them. The
        // period alone therefore keeps the button off and shows the out-of-period view.
        val use = rewardDialog(listOf("2026-03-01", "2026-03-15", "2026-04-05", "2026-04-19"),
            "2026-01-01T00:00:00.000+0900", "2026-01-31T23:59:59.000+0900")
        assertFalse(use.isEnabled)
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.outOfPeriodView)!!.visibility)
    }
}
