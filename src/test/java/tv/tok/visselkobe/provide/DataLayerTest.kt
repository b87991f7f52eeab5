/*
 * Checks the data layer's use cases against the stub servers, which start once for the whole
 * class: update-version reading, stadium buttons, attendance logs, the licence list and the stored
 * language. Most tests take their use cases from the running MainApplication. The attendance test
 * builds its own through AppGraph.useCases, so its gateway call goes through SignedInGateway. The
 * update test rewrites the served version file with PUT requests and always puts the seeded copy
 * back.
 */
package tv.tok.visselkobe.provide

import tv.tok.visselkobe.MainApplication
import androidx.datastore.dataStoreFile
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import stubs.StubServer
import tv.tok.visselkobe.core.datastore.di.UserPreferencesSerializer
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.core.model.Notify

@RunWith(RobolectricTestRunner::class)
// The stand-ins' TLS runs in this JVM, and JSSE can't start with Conscrypt as the first provider.
@ConscryptMode(ConscryptMode.Mode.OFF)
class DataLayerTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            // Runs once before any test here, and every use case below reaches these servers over
            // HTTPS.
            StubServer.start()
        }
    }

    /**
     * A getter, so each read goes to the provider of the application Robolectric made for the
     * current test.
     */
    private val useCases get() = (RuntimeEnvironment.getApplication() as MainApplication).usecaseProvider

    private fun publish(path: String, json: String) {
        // Replaces the file served under media/club at this path. The response is closed without
        // reading its status.
        val request = Request.Builder().url("https://app.club.example/media/club/$path").put(json.toRequestBody()).build()
        OkHttpClient().newCall(request).execute().close()
    }

    /** The launcher's reading of the version file: (force update, optional update). */
    private fun updateCheck(): Pair<Boolean, Boolean> = runBlocking {
        // If the fetch fails, the cast below throws and the test fails instead of returning a
        // pair. Both flags are String comparisons with "7.5.0": forceUpdateVersion "7.0.0" differs
        // first at '0' < '5', which gives false, and latestVersion "7.6.0" gives true.
        val notify = useCases.getUpdateVersionUseCase().fetchUpdateVersion()
        val model = (notify as Notify.Success).value
        (model.forceUpdateVersion > "7.5.0") to (model.latestVersion > "7.5.0")
    }

    @Test
    fun updateCheckTellsForcedOptionalAndNoUpdateApart() {
        val file = "forceUpdate/android_version_production.json"
        // The seed is read from the stub's data file before any publish, so the finally block can
        // restore it byte for byte.
        val seed = String(StubServer.data("content/app.club.example/media/club/$file"))
        try {
            // Steps: a latest version equal to the app's gives no update; a higher latest version
            // alone gives an optional update; a higher forced version gives both flags.
            publish(file, """{"updateText":"u","forceUpdateVersion":"7.0.0","latestVersion":"7.5.0"}""")
            assertEquals(false to false, updateCheck())
            publish(file, """{"updateText":"u","forceUpdateVersion":"7.0.0","latestVersion":"7.6.0"}""")
            assertEquals(false to true, updateCheck())
            publish(file, """{"updateText":"u","forceUpdateVersion":"7.6.0","latestVersion":"7.6.0"}""")
            assertEquals(true to true, updateCheck())
        } finally {
            // Later tests in this run start from the seeded version file.
            publish(file, seed)
        }
    }

    @Test
    fun stadiumButtonsKeepOnlyTheAndroidOnes() = runBlocking {
        val buttons = useCases.getAppConfigUseCase().getStadiumButtons()
        // The ids must be exactly these two, in this order.
        assertEquals(listOf("map", "pay"), buttons.map { it.id })
    }

    @Test
    fun attendanceLogsKeepOnePerTypePerDay() = runBlocking {
        // valueOrNull()!! fails the test with a null pointer if the fetch does not succeed.
        val logs = AppGraph.useCases(RuntimeEnvironment.getApplication()).getAttendanceLogsUseCase().fetchAttendanceLogs(serviceId = 1, year = 2026).valueOrNull()!!
        // Each log becomes "type:month/day" in the default time zone. Calendar.MONTH counts from
        // zero, hence the +1, so a type-1 log on March 1 reads "1:3/1".
        val days = logs.map { log ->
            val day = Calendar.getInstance().apply { time = log.attendDatetime!! }
            "${log.type}:${day.get(Calendar.MONTH) + 1}/${day.get(Calendar.DAY_OF_MONTH)}"
        }
        // Two types on 3/1 both stay, so the expected rule is one log per type per day, not one
        // per day.
        assertEquals(listOf("1:3/1", "2:3/1", "1:3/15", "1:4/5"), days)
    }

    @Test
    fun licenceListComesFromTheShippedLibraryData() = runBlocking {
        // The trailing () calls the use case's invoke operator.
        val libraries = useCases.getLicenseUseCase()()
        assertEquals(true, libraries.any { it.name == "OkHttp" })
        // Besides finding OkHttp, every licence of every library must carry non-blank text.
        assertEquals(true, libraries.all { lib -> lib.licenses.all { !it.licenseContent.isNullOrBlank() } })
    }

    @Test
    fun chosenLanguageIsStoredAndReadBack() = runBlocking {
        val useCases = useCases
        // No language may be stored before this test sets one.
        assertEquals(null, useCases.getCurrentLanguageUseCase()())
        useCases.getUserLanguageUseCase().setCurrentLanguage(Language.EN)
        assertEquals(Language.EN, useCases.getCurrentLanguageUseCase()())
        // Reads the file on disk with the app's own serializer, so the check covers what was
        // written and not only what is held in memory.
        val file = RuntimeEnvironment.getApplication().dataStoreFile("user_preferences.pb")
        assertEquals("EN", file.inputStream().use { UserPreferencesSerializer().readFrom(it) }.languageCode)
    }
}
