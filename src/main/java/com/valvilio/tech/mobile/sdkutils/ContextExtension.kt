/*
 * Groups Context helpers for dark mode, permissions, Play services, resource ids and asset copies.
 * Each helper that is also an extension gets a plain form whose JVM name is changed, so both forms
 * exist side by side in compiled code.
 */
package com.valvilio.tech.mobile.sdkutils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.io.File
import java.io.IOException

/**
 * Context helpers, called as extensions (`context.isDarkMode()`) and as plain functions
 * (`ContextExtension.isDarkMode(context)`).
 */
object ContextExtension {

    /**
     * Keeps only the night bits of uiMode, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
     * give false.
     */
    fun Context.isDarkMode(): Boolean =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES

    /**
     * Renamed on the JVM because a Boolean property named isDarkMode would get a getter
     * isDarkMode(Context), the same signature as the extension function.
     */
    val Context.isDarkMode: Boolean
        @JvmName("darkMode") get() = isDarkMode()

    /**
     * Renamed for the same clash: without the rename this would also compile to
     * isDarkMode(Context).
     */
    @JvmName("isDarkModeOf")
    fun isDarkMode(context: Context): Boolean = context.isDarkMode()

    /**
     * Runtime check only: true only when the result is PERMISSION_GRANTED.
     */
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** True when Google Play services are available on the device. */
    fun checkPlayServices(context: Activity): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
            ConnectionResult.SUCCESS

    /** 0 when the app has no drawable of that name. */
    fun getDrawableResourceId(context: Context, name: String): Int =
        context.resources.getIdentifier(name, "drawable", context.packageName)

    /** 0 when the app has no raw resource of that name. */
    fun getRawResourceId(context: Context, name: String): Int =
        context.resources.getIdentifier(name, "raw", context.packageName)

    /**
     * Copies the asset to the cache folder and returns the copy's path, or null when the app has
     * no such asset.
     */
    fun getAssetsFilePath(context: Context, name: String): String? = try {
        // The name may contain folders, e.g. "sounds/a.mp3" becomes cacheDir/sounds/a.mp3, so its
        // parent folders are created first.
        val file = File(context.cacheDir, name)
        file.parentFile?.mkdirs()
        // Copies on every call, overwriting any earlier copy of the same name.
        context.assets.open(name).use { input -> file.outputStream().use { input.copyTo(it) } }
        file.path
    } catch (e: IOException) {
        // A missing asset throws FileNotFoundException, an IOException, and so ends here.
        null
    }
}
