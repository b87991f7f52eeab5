/*
 * Sets up the SDK automatically when the system creates this provider at process start. onCreate
 * reads switches from the app's manifest meta-data and applies the debug-logging setting. It
 * initializes Ckp and loads an optional string-array resource of disabled events. Then it creates
 * the AnalyticsManager instance and pushes the remaining manifest settings into it. The data
 * methods serve nothing.
 */
package com.valvilio.tech.mobile.analytics

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.valvilio.tech.mobile.sdkutils.logger.Logger

/**
 * A dummy [ContentProvider] that is declared under `AndroidManifest` for automatic initialization.
 */
internal class AnalyticsInitContentProvider : ContentProvider() {
    private val log = AnalyticsLogger()
    /**
     * When set, onCreate skips AnalyticsManager.init, so the later instance() calls find no
     * instance, report SdkNotInitializedException to the error callback if one is set, and change
     * nothing.
     */
    internal var isForNullTest: Boolean = false

    override fun onCreate(): Boolean {
        val context = context
        if (context == null) {
            log.warn("Could not initialize: no app context found!")
        } else {
            val config = AppAnalyticsManifestConfig(context)
            Logger.setDebug(config.enableDebugLog())
            Ckp.initialize(context)
            // getIdentifier returns 0 when the app defines no such array, and then the
            // disabled-event list is left untouched.
            val resId: Int = context.resources.getIdentifier(
                "RATDisabledEventsList",
                "array",
                context.packageName
            )
            if (resId != 0) {
                val array: Array<String> = context.resources.getStringArray(resId)
                RealAnalyticsManager.setDisabledEventList(array.toList())
            }
            // The test flag is true only under this exact package name.
            val isTest = context.packageName == "com.valvilio.tech.mobile.analytics.rat.test"
            if (!isForNullTest) {
                AnalyticsManager.init(context, isTest)
                log.debug("Initialized")
            }
            AnalyticsManager.instance()?.enableLocation(config.enableLocation())
            AnalyticsManager.instance()?.enablePageViewTracking(config.enablePageViewTracking())
            AnalyticsManager.instance()?.setRatCookiesGlobally(config.setRatCookiesGlobally())
            AnalyticsManager.instance()?.enableWebTracking(config.enableWebTracking())
        }
        return false
    }

    class AppAnalyticsManifestConfig(context: Context) {
        /**
         * An app with no meta-data gets an empty Bundle, so each getter returns its default: debug
         * logging and web tracking off; location, page views and global cookies on.
         */
        private val mdata = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()

        fun enableDebugLog(): Boolean =
                mdata.getBoolean("com.valvilio.tech.mobile.analytics.EnableDebugLog", false)

        fun enableLocation(): Boolean =
                mdata.getBoolean("com.valvilio.tech.mobile.analytics.EnableLocation", true)

        fun enablePageViewTracking(): Boolean =
                mdata.getBoolean("com.valvilio.tech.mobile.analytics.EnablePageViewTracking", true)

        fun enableWebTracking(): Boolean =
                mdata.getBoolean("com.valvilio.tech.mobile.analytics.EnableWebTracking", false)

        fun setRatCookiesGlobally(): Boolean =
                mdata.getBoolean("com.valvilio.tech.mobile.analytics.SetRatCookiesGlobally", true)
    }

    /**
     * Every data operation returns null or 0, as the provider is used only for its onCreate side
     * effect.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun getType(uri: Uri): String? = null
}
