/*
 * Holds the generic https view intent used to query browsers. It treats a package as supporting
 * Custom Tabs when that package resolves a service for the Custom Tabs service action.
 */
package one.auth.internal.browser

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

internal object BrowserHelper {
    val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com"))

    fun supportsCustomTabs(manager: PackageManager, packageName: String) =
        hasCustomTabsService(manager, packageName)

    private fun hasCustomTabsService(manager: PackageManager, packageName: String) =
        Intent("android.support.customtabs.action.CustomTabsService").setPackage(packageName)
            .let { manager.resolveService(it, 0) != null }
}
