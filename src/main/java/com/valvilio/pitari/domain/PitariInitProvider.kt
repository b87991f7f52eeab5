/*
 * Bootstraps the SDK when Android creates this content provider. onCreate reads the app's label,
 * package, version and manifest meta-data. It builds the preferences-backed config, the HTTP
 * client and the feature repository, and hands them to Pitari.init. The provider's query, insert,
 * update, delete and getType do nothing, so it serves no data. Pitari.getInstance works only after
 * this onCreate has returned true.
 */
package com.valvilio.pitari.domain

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import experiments.cache.ExperimentManager
import app.config.data.AnalyticsAdapter
import app.config.data.ClientConfig
import app.config.data.ExperimentParser
import app.config.data.FeatureRepository
import app.config.data.HttpConfigFetcher
import app.config.data.PitariClient
import app.config.data.PreferencesStore
import com.valvilio.pitari.presentation.Pitari

/**
 *This file defines the contents of PitariInitProvider, the entry point of the Pitari SDK.
 */

class PitariInitProvider : ContentProvider() {

    /**
     * Returns 0 because no rows are ever stored here.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun onCreate(): Boolean {
        // Without a context no setup happens and false is returned, which leaves the Pitari
        // instance unset.
        val context = context ?: return false

        val appInfo = getAppInfo(context)
        // Joins label and package; for example, label Shop and package com.example.shop give
        // Shop(com.example.shop).
        val name: String = "${context.packageManager.getApplicationLabel(appInfo)}(${appInfo.packageName})"
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
        // A missing versionName becomes an empty string.
        val version = packageInfo.versionName.orEmpty()
        val sharedPreferences = context.getSharedPreferences("com.valvilio.pitari_3.0.0(6)", Context.MODE_PRIVATE)
        val localPreferencesStore = PreferencesStore(sharedPreferences)
        // Absent meta-data or a missing key yields an empty string, and the same holds for the org
        // key on the next line.
        val endPoint = getAppInfo(context).metaData?.getString("com.valvilio.pitari.PitariEndPoint") ?: ""
        val organization = getAppInfo(context).metaData?.getString("com.valvilio.pitari.PitariOrgIdentifier") ?: ""
        val configSettings = ClientConfig(localPreferencesStore, organization, endPoint)
        var experimentStatus: String? = configSettings.preferencesStore.getString("experiment_status")
        // A stored status wins, and only a null or blank one falls back; for example, a debuggable
        // build with nothing stored gets TESTING.
        if(experimentStatus.isNullOrBlank()) {
            // No stored status: debuggable builds fetch testing experiments, others running ones
            val experimentTypeToFetch =
                if (0 != context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) Pitari.ExperimentStatus.TESTING else Pitari.ExperimentStatus.RUNNING
            experimentStatus = experimentTypeToFetch.name
        }
        val analyticsAdapter =  AnalyticsAdapter()
        // The client and the repository below get the same status string, so both work on one
        // experiment type.
        val pitariClient = PitariClient(configSettings.getUserId(), configSettings.getDeviceId(),
            experimentStatus, analyticsAdapter, HttpConfigFetcher(name, version))
        val dataRepository =
            FeatureRepository(experimentStatus, localPreferencesStore, context.filesDir, context.cacheDir)
        val valueDeserializer = ExperimentParser()
        Pitari.init(
            ExperimentManager(dataRepository, pitariClient, valueDeserializer, analyticsAdapter),
            configSettings,
            pitariClient
        )

        return true
    }

    /**
     * GET_META_DATA makes the returned ApplicationInfo carry metaData, which the key lookups in
     * onCreate need.
     */
    fun getAppInfo(context: Context): ApplicationInfo {
        return context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        ).applicationInfo!!
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }
}
