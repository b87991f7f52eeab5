package one.auth.internal.browser

import android.content.pm.PackageManager

/**
 * Class to find a browser
 */
object BrowserFinder {
    /**
     * Finds a browser and get the descriptor representing it
     *
     * @param packageManager the package manager
     *
     * @return the descriptor representing the found browser
     */
    fun findBrowser(packageManager: PackageManager): BrowserDescriptor? {
        val browserDetector = BrowserDetector(packageManager)
        // Null when no installed app qualifies; otherwise the first in package manager result
        // order.
        return browserDetector.firstBrowser
    }
}
