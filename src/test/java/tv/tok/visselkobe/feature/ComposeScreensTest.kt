/*
 * Drives the app's Compose screens in a Robolectric activity and checks them only through the
 * Compose semantics tree. show builds an activity and sets its content. settle pumps the looper
 * until a condition on the tree holds. find and click search the flattened tree by visible text or
 * content description. Each test builds its view model from the application's use-case provider,
 * then asserts on stored state, on the callbacks handed to the screen, or on events caught from
 * BridgeBus; show must run before find, click or a listener registration, since they all read the
 * activity it sets.
 */
package tv.tok.visselkobe.feature

import tv.tok.visselkobe.MainApplication
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.SavedStateHandle
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import stubs.Phone
import stubs.StubServer
import tv.tok.visselkobe.core.designsystem.navigation.BridgeBus
import tv.tok.visselkobe.core.designsystem.navigation.BridgeEvent
import tv.tok.visselkobe.core.designsystem.theme.VisselKobeTheme
import tv.tok.visselkobe.core.idsdk.SignInDevice
import tv.tok.visselkobe.core.model.Language
import tv.tok.visselkobe.core.model.LibraryModel
import tv.tok.visselkobe.core.ui.AppLanguageMapperImpl
import tv.tok.visselkobe.feature.bridge.StartDestination
import tv.tok.visselkobe.feature.bridge.VisselNavHost
import tv.tok.visselkobe.feature.license.ui.screen.libraries.LibrariesRoute
import tv.tok.visselkobe.feature.license.ui.screen.libraries.LibrariesViewModel
import tv.tok.visselkobe.feature.license.ui.screen.license.LicenseRoute
import tv.tok.visselkobe.feature.license.ui.screen.license.LicenseViewModel
import tv.tok.visselkobe.feature.settings.screen.language.LanguageSettingRoute
import tv.tok.visselkobe.feature.settings.screen.language.LanguageSettingViewModel
import tv.tok.visselkobe.feature.stadium.StadiumScreen
import tv.tok.visselkobe.feature.stadium.StadiumViewModel

/** The Compose screens of settings, licences and stadium, read through their semantics tree. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ComposeScreensTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            // Conscrypt (shared by every test of this JVM) reads the SDK level once; it must do so
            // here, before the first AppCompat activity's random number reads it outside Robolectric.
            Class.forName("org.conscrypt.OpenSSLProvider").getDeclaredConstructor().newInstance()
            // Started once for the whole class, before any activity exists; every test below
            // shares the same server.
            StubServer.start()
        }
    }

    /**
     * A getter, so each use reads the application Robolectric holds for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** What the Firebase libraries' merged manifest entries and start-up provider give on a device. */
    private fun startFirebase() {
        // Guarded by the app list, so a second call within the same application leaves the
        // existing default app alone instead of initializing it twice.
        if (FirebaseApp.getApps(app).isEmpty()) {
            SignInDevice.registerFirebaseComponents()
            FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("test").setApiKey("test").build())
        }
    }

    /**
     * Lazy and cast to MainApplication: the application Robolectric creates is the manifest's
     * class, and the provider is read only once a test first touches it.
     */
    private val useCases by lazy { (app as MainApplication).usecaseProvider }
    /**
     * Set by show; root, and with it find and click, read this activity's window.
     */
    private lateinit var activity: ComponentActivity

    /**
     * Builds an activity of the given type, a plain ComponentActivity by default, and sets its
     * content wrapped in VisselKobeTheme.
     */
    private fun show(type: Class<out ComponentActivity> = ComponentActivity::class.java, content: @Composable () -> Unit) {
        val controller = Robolectric.buildActivity(type)
        // The theme is set before setup runs onCreate, because an AppCompatActivity needs an
        // AppCompat theme by then or its creation fails.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        activity = controller.setup().get()
        activity.setContent { VisselKobeTheme(content) }
    }

    /** Lets time pass (frames, view-model coroutines) until [done] holds. */
    private fun settle(done: () -> Boolean) {
        // The wait gives up after 15 seconds of wall-clock time without failing itself; the
        // assertion that follows then reports the miss.
        val end = System.currentTimeMillis() + 15_000
        // done is checked before each idle pass, so a condition that already holds costs nothing.
        while (!done() && System.currentTimeMillis() < end) Phone().runUntilIdle()
    }

    /**
     * Depth-first search from the decor view for the first view that is a ViewRootForTest, the
     * view hosting the composition; null when none is attached yet, and then the !! in nodes
     * throws.
     */
    private fun root(view: View = activity.window.decorView): ViewRootForTest? =
        view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { root(group.getChildAt(it)) } }

    /**
     * Pre-order flattening: a parent comes before its children, so find returns the outermost
     * match. The unmerged tree keeps each text as its own node, even inside a clickable row.
     */
    private fun nodes(node: SemanticsNode = root()!!.semanticsOwner.unmergedRootSemanticsNode): List<SemanticsNode> =
        listOf(node) + node.children.flatMap { nodes(it) }

    /**
     * All text entries of a node followed by its content descriptions; a node with neither gives
     * an empty list.
     */
    private fun labels(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /**
     * Whole-string match against any label of any node; null when no node carries it.
     */
    private fun find(label: String): SemanticsNode? = nodes().firstOrNull { label in labels(it) }

    private fun click(label: String) {
        // For a missing label the error lists every label on screen, showing what was there
        // instead.
        var node: SemanticsNode? = find(label) ?: error("no '$label' in ${nodes().flatMap { labels(it) }}")
        // Text nodes of the unmerged tree usually carry no click action, so the walk climbs to the
        // nearest ancestor that has one, such as the row around a language name.
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        // If no ancestor is clickable the walk ends at null and this line throws.
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    @Test
    fun choosingEnglishStoresItAppliesTheLocaleAndRefreshesHome() {
        startFirebase()
        // Japanese is stored first, so choosing English changes both the stored value and the
        // screen's own text.
        runBlocking { useCases.getUserLanguageUseCase().setCurrentLanguage(Language.JP) }
        val events = mutableListOf<BridgeEvent>()
        var left = false
        // The mapper's scope runs on Dispatchers.Default, off the main looper, which is why settle
        // waits on wall-clock time rather than a single idle pass.
        val mapper = AppLanguageMapperImpl(CoroutineScope(Dispatchers.Default), useCases)
        val viewModel = LanguageSettingViewModel(SavedStateHandle(), useCases, mapper)
        // An AppCompat activity, as the bridge is: the app's locale is set through its delegate.
        show(AppCompatActivity::class.java) { LanguageSettingRoute(viewModel = viewModel, navigationBack = { left = true }) }
        // Registered after show, because the listener is bound to the activity show has just
        // created.
        BridgeBus.registerBridgeEventListener(activity) { events += it }
        // The stored Japanese is shown first: the screen speaks Japanese.
        settle { find("日本語") != null }

        click("English")
        // The label "Japanese" appears only once the screen shows its language names in English,
        // so the choice has taken effect before OK is pressed.
        settle { find("Japanese") != null }
        click("OK")
        settle { left }

        // One OK must leave the stored language, the AppCompat application locales and exactly one
        // RefreshTopContent event; a second event would fail the list comparison.
        assertTrue(left)
        assertEquals(Language.EN, runBlocking { useCases.getCurrentLanguageUseCase()() })
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals(listOf<BridgeEvent>(BridgeEvent.RefreshTopContent), events)
    }

    @Test
    fun settingsMenuAsksTheMainScreenForTheNotificationSettings() {
        val events = mutableListOf<BridgeEvent>()
        // Starting the host at Settings shows the settings menu directly.
        show { VisselNavHost(startDestination = StartDestination.Settings, finish = { _, _ -> }) }
        BridgeBus.registerBridgeEventListener(activity) { events += it }
        settle { find("Notification settings") != null }
        assertTrue(find("Language") != null)

        // The notification item does not navigate inside the host: it sends GoToNotificationScreen
        // on BridgeBus, and exactly that one event is expected.
        click("Notification settings")
        settle { events.isNotEmpty() }
        assertEquals(listOf<BridgeEvent>(BridgeEvent.GoToNotificationScreen), events)
    }

    @Test
    fun licenceListShowsTheShippedLibrariesAndOpensOneLicenceText() {
        show {
            // This state swaps the library list for the licence screen once an item is clicked, in
            // place of the app's navigation.
            var opened by remember { mutableStateOf<LibraryModel?>(null) }
            val library = opened
            if (library == null) {
                // remember keeps a single view model across recompositions; without it each
                // recomposition would build and load a new one.
                LibrariesRoute(remember { LibrariesViewModel(useCases) }, navigationBack = {}, onItemClick = { opened = it })
            } else {
                // As the navigation's LicenseRoute carries it: the library's unique id.
                val handle = SavedStateHandle(mapOf("uniqueId" to library.uniqueId))
                LicenseRoute(remember { LicenseViewModel(useCases, handle) }, navigationBack = {})
            }
        }
        settle { find("OkHttp") != null }
        assertTrue(find("Moshi") != null)

        click("OkHttp")
        // The licence is loaded once both its upper-case title and the start of the Apache text
        // show; the prefix match lets the full text follow.
        settle { find("OKHTTP") != null && nodes().any { n -> labels(n).any { it.startsWith("Licensed under the Apache License") } } }
        assertTrue(find("OKHTTP") != null)
        assertTrue(nodes().any { n -> labels(n).any { it.startsWith("Licensed under the Apache License, Version 2.0") } })
    }

    @Test
    fun stadiumShowsTheAndroidButtonsOfTheConfigAndOpensTheirPages() {
        val pages = mutableListOf<Pair<String, String>>()
        val apps = mutableListOf<String>()
        show {
            // The callbacks record what would be launched, so the test reads the chosen app
            // package and inner-web page instead of starting them.
            StadiumScreen(
                viewModel = StadiumViewModel(useCases),
                onLaunchAppOrStore = { apps += it },
                onLaunchInnerWeb = { title, url, _ -> pages += title.value to url.value },
                language = "en",
            )
        }
        // Labels pair a Japanese and an English name; only the buttons the config offers on
        // Android are expected, so Food and Seat guide must be absent.
        settle { find("キャッシュレス決済 - Cashless payment") != null }
        assertTrue(find("スタジアムマップ - Stadium map") != null)
        assertFalse(find("フード - Food") != null || find("座席案内 - Seat guide") != null)

        click("キャッシュレス決済 - Cashless payment")
        click("edy edyapp")
        settle { pages.isNotEmpty() && apps.isNotEmpty() }
        // The inner-web page gets the English part of the label as its title and a store link as
        // its URL, while the second button hands its package to the app launcher.
        assertEquals(listOf("Cashless payment" to "market://details?id=com.example.pay"), pages)
        assertEquals(listOf("jp.edy.edyapp"), apps)
    }
}
