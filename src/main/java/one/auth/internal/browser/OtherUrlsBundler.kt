/*
 * Wraps each URI from startIndex onward in its own Bundle under the other-URLs key. A startIndex
 * at or past the end gives an empty list.
 */
package one.auth.internal.browser

import android.net.Uri
import android.os.Bundle

object OtherUrlsBundler {
    fun toOtherUrlBundles(uris: Array<out Uri>, startIndex: Int): List<Bundle> =
        if (uris.size <= startIndex) {
            listOf()
        } else (startIndex until uris.size).map {
            Bundle().also { bundle ->
                bundle.putParcelable("android.support.customtabs.otherurls.URL", uris[it])
            }
        }
}
