/*
 * Kotlin receiver forms of the DimenUtils and ResourceUtils helpers; dpToPx takes an Int and so
 * returns rounded whole pixels.
 */
package tv.tok.visselkobe.utils

import android.content.Context

fun Context.dpToPx(dp: Int) = DimenUtils.dpToPx(this, dp)

fun Context.isAppInstalled(packageName: String) = ResourceUtils.isPackageInstalled(this, packageName)
