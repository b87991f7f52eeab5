/*
 * Lists installed apps that handle generic https links, each as a descriptor with package name,
 * version and Custom Tabs support. Every read of browsers reruns the lazy query and removes
 * duplicate package names. firstBrowser therefore stops after the first match.
 */
package one.auth.internal.browser

import android.content.Intent
import android.content.pm.PackageManager

/**
 * Class that detect installed browsers
 */
class BrowserDetector(private val packageManager: PackageManager) {

    val browsers: Sequence<BrowserDescriptor>
        get() = packageManager.queryIntentActivities(BrowserHelper.viewIntent, PackageManager.GET_RESOLVED_FILTER or PackageManager.MATCH_DEFAULT_ONLY)
            .asSequence()
            .filter { info ->
                with(info.filter) {
                    // Filters with authorities only cover specific hosts, so they are skipped. A
                    // filter with no schemes gives null and counts as not matching.
                    hasAction(Intent.ACTION_VIEW)
                            && hasCategory(Intent.CATEGORY_BROWSABLE)
                            && authoritiesIterator() == null
                            && schemesIterator()?.asSequence()?.any { it == "https" } ?: false
                }
            }
            .map { info -> info.activityInfo.packageName }
            .distinct()
            .mapNotNull { packageName ->
                try {
                    packageManager.getPackageInfo(packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
            }
            .map { info ->
                BrowserDescriptor(info.packageName, info.versionName ?: "", BrowserHelper.supportsCustomTabs(packageManager, info.packageName))
            }

    val firstBrowser: BrowserDescriptor?
        get() = browsers.firstOrNull()
}
