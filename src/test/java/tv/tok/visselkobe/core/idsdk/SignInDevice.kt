package tv.tok.visselkobe.core.idsdk

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.net.Uri
import android.os.Looper
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.Security
import java.security.cert.Certificate
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import r10.one.auth.internal.openid.authorization.AuthorizationManagementActivity
import r10.one.auth.internal.openid.authorization.RedirectUriReceiverActivity

/** Plays the device for the sign-in tests: its keystore, an installed browser, and the OS. */
object SignInDevice {

    /** The device keystore (AndroidKeyStore), kept in memory. */
    class MemoryKeyStore : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineSetEntry(alias: String, entry: KeyStore.Entry, protection: KeyStore.ProtectionParameter?) {
            keys[alias] = (entry as KeyStore.SecretKeyEntry).secretKey
        }
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineAliases() = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String) = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) { keys[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}

        companion object {
            val keys = ConcurrentHashMap<String, Key>()
        }
    }

    fun install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(object : Provider("AndroidKeyStore", "1", "device keystore") {
                init { put("KeyStore.AndroidKeyStore", MemoryKeyStore::class.java.name) }
            })
        }
        // A plain browser: it shows https pages but offers no Custom Tabs service to bind.
        val browser = "org.example.browser"
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply { packageName = browser; versionName = "1" })
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com")), ResolveInfo().apply {
            filter = IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("https") }
            activityInfo = ActivityInfo().apply { packageName = browser; name = "$browser.Main" }
        })
    }

    /** The Firebase component registrars that the libraries' manifests name (not merged here). */
    fun registerFirebaseComponents() {
        val app = RuntimeEnvironment.getApplication()
        val registrars = listOf("com.google.firebase.FirebaseCommonKtxRegistrar",
            "com.google.firebase.crashlytics.CrashlyticsRegistrar", "com.google.firebase.datatransport.TransportRegistrar",
            "com.google.firebase.installations.FirebaseInstallationsRegistrar")
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = "com.google.firebase.components.ComponentDiscoveryService"
            metaData = Bundle().apply {
                registrars.forEach { putString("com.google.firebase.components:$it", "com.google.firebase.components.ComponentRegistrar") }
            }
        })
    }

    /** Runs the main looper and every service the app started, until [done] gives a value. */
    fun <T> runUntil(timeoutMs: Long = 40_000, done: () -> T?): T {
        val app = RuntimeEnvironment.getApplication()
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedService?.let { intent ->
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<Service>
                Robolectric.buildService(cls, intent).create().startCommand(0, 1)
            }
            done()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The browser: opens the login page the Custom Tab intent carries, returns the redirect URL. */
    fun browse(activity: Activity): Pair<org.robolectric.android.controller.ActivityController<AuthorizationManagementActivity>, String> {
        val start = runUntil {
            generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.component?.className == AuthorizationManagementActivity::class.java.name }
        }
        val flow = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, start).create().resume()
        val view = shadowOf(flow.get()).nextStartedActivity
        val page = URL(view.data.toString()).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        check(page.responseCode == 302) { "login page answered ${page.responseCode}" }
        return flow to page.getHeaderField("Location")
    }

    /** The OS delivers the browser's redirect to the app, which hands it to the running flow. */
    fun deliver(flow: org.robolectric.android.controller.ActivityController<AuthorizationManagementActivity>, location: String) {
        val receiver = Robolectric.buildActivity(RedirectUriReceiverActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(location))).create()
        flow.pause().newIntent(shadowOf(receiver.get()).nextStartedActivity).resume()
    }
}
