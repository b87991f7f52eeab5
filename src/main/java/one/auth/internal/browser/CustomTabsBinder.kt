/*
 * Binds to the chosen browser's Custom Tabs service while the activity is resumed and builds
 * Custom Tabs intents from it. Construction registers the binder as a lifecycle observer, which
 * binds on resume and unbinds on pause. The connected callback stores the client. prepareSession
 * adds a session only when a client is held.
 */
package one.auth.internal.browser

import android.content.ComponentName
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Class that prepare a Custom Tabs client session
 */
class CustomTabsBinder(private val activity: FragmentActivity, private val browserDescriptor: BrowserDescriptor?) : LifecycleObserver {

    private var serviceConnection: CustomTabsServiceConnection? = null
    private var customTabsClient: CustomTabsClient? = null

    init {
        activity.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun bindCustomTabsService() {
        if (customTabsClient == null) {
            serviceConnection = object : CustomTabsServiceConnection() {
                override fun onCustomTabsServiceConnected(componentName: ComponentName, customTabsClient: CustomTabsClient) {
                    // Warming up lets the browser start its process before the first launch.
                    customTabsClient.warmup(0L)
                    this@CustomTabsBinder.customTabsClient = customTabsClient
                }

                override fun onServiceDisconnected(componentName: ComponentName) {
                    customTabsClient = null
                }
            }
            serviceConnection?.let { connection ->
                browserDescriptor?.let {
                    // With no descriptor nothing is bound and customTabsClient stays null, so
                    // prepareSession gives a builder without a session.
                    CustomTabsClient.bindCustomTabsService(activity, it.packageName, connection)
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun unbindCustomTabsService() {
        // Clearing both fields lets the next resume bind again. An IllegalArgumentException from
        // unbindService is ignored.
        serviceConnection?.let {
            serviceConnection = null
            customTabsClient = null
            try {
                activity.unbindService(it)
            } catch (_: IllegalArgumentException) {
            }
        }
    }

    private fun newSession(vararg possibleUris: Uri): CustomTabsSession? = customTabsClient?.newSession(null)?.apply {
        // The first URI is the likeliest, and the rest become extra bundles. For example, three
        // URIs give one main URL and two bundles.
        if (possibleUris.isNotEmpty()) mayLaunchUrl(possibleUris[0], null, OtherUrlsBundler.toOtherUrlBundles(possibleUris, 1))
    }

    /**
     * Prepares a Custom Tabs client session using the bound activity
     *
     * @param possibleUris some possible uris
     *
     * @return the client session builder
     */
    fun prepareSession(vararg possibleUris: Uri): CustomTabsIntent.Builder =
        CustomTabsIntent.Builder(newSession(*possibleUris))
}
