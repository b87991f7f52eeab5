package com.valvilio.tech.mobile.analytics.rat

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.valvilio.tech.mobile.analytics.AnalyticsException
import com.valvilio.tech.mobile.analytics.AnalyticsManager
import com.valvilio.tech.mobile.analytics.RatTracker
import com.valvilio.tech.mobile.analytics.Tracker
import com.valvilio.tech.mobile.analytics.TrackerFactory
import com.valvilio.tech.mobile.sdkutils.PreferencesUtil
import com.valvilio.tech.mobile.sdkutils.logger.Logger
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Type

/**
 * A factory that builds RAT Tracker and loads configuration from AndroidManifest.xml.
 */
class RatTrackerFactory : TrackerFactory {

    private val log = RatLogger()

    /**
     * Throws an exception immediately if the RAT account ID or App ID in
     * AndroidManifest.xml is missing or not positive.
     */
    private fun assertInitialized(accountId: Int, appId: Int) {
        // Zero is also what a missing manifest entry yields, so an absent ID fails here with
        // IllegalArgumentException.
        require(accountId > 0) {
            "Invalid, non-positive RAT account ID value $accountId \uD83D\uDE22" +
                "\nSee https://docs.example/android-sdk/analytics-latest/reference/packages.html#Requirements"
        }
        require(appId > 0) {
            "Invalid, non-positive RAT application ID value $appId \uD83D\uDE22" +
                "\nSee https://docs.example/android-sdk/analytics-latest/reference/packages.html#Requirements"
        }
    }

    override fun build(context: Context): Tracker {
        val config = AppRatManifestConfig(context)

        // Initialize logger
        Logger.setDebug(config.enableDebugLog())
        // Even with debug logging on, only ERROR and above is logged.
        Logger.setDebugLevel(Log.ERROR)

        // isPublic is false, so an empty manifest endpoint falls back to the production URL.
        val endPoint = loadEndPoint(config, false, "https://tracker.example/")

        // Save the endpoint as a preference.
        PreferencesUtil.putString(
            context,
            "${context.packageName}.rat.endpoint",
            "default_endpoint",
            endPoint
        )

        val ratAccount = loadRatAccount(config)
        // The primary account is passed so it is never listed again as a duplicate.
        val duplicateRatAccounts = loadDuplicateRatAccounts(context, ratAccount)
        val ratConfig = RealRatTracker.RatConfig(endPoint, ratAccount, duplicateRatAccounts)
        val ratTracker = RatTracker.initialize(context, ratConfig)

        // TODO: Move advertising Id code into the RatTracker.initialize method.
        ratTracker.trackAdvertisingIdentifier(config.trackAdvertisingId())

        return ratTracker
    }

    internal fun loadDuplicateRatAccounts(context: Context, primaryAccount: RatAccount): List<RatAccount> {
        return try {
            val inputStream: InputStream = context.assets.open("rakuten-analytics.json")
            // use closes the reader and the asset stream even when reading throws.
            val buffer = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use(BufferedReader::readText)
            val listType: Type = object : TypeToken<RatAnalyticsConfig>() {}.type
            // Gson returns null for empty input, so an empty file means no duplicate accounts.
            val ratDuplicateAccounts = Gson().fromJson<RatAnalyticsConfig>(buffer, listType)
                ?: RatAnalyticsConfig()

            // Keeps valid accounts other than the primary one; invalid ones are logged.
            ratDuplicateAccounts.ratDuplicateAccounts.toSet()
                .filter {
                    // toSet drops repeats with the same account and application IDs and keeps the
                    // first, along with its nonDuplicatedEvents.
                    val isValid = it.accountId > 0 && it.applicationId > 0
                    if (!isValid) {
                        log.error(
                            "Invalid, non-positive RAT account values, account ID = ${it.accountId}" +
                                " and application ID = ${it.applicationId}" +
                                "\nSee https://docs.example/android-sdk/analytics-latest/reference/packages.html#Requirements"
                        )
                    }
                    // Invalid entries are logged but never fail the build.
                    isValid && it != primaryAccount
                }
                .toMutableList()
        } catch (exception: IOException) {
            // Handle file read error
            AnalyticsManager.getErrorCallback()?.invoke(
                AnalyticsException("Load RAT Analytics config file failed", exception)
            )
            // A missing rakuten-analytics.json lands here. Duplicates are optional, so tracking
            // goes on with an empty list.
            mutableListOf()
        } catch (exception: JsonParseException) {
            // Malformed JSON is reported to the callback and also logged, unlike a read failure.
            AnalyticsManager.getErrorCallback()?.invoke(AnalyticsException("Malformed JSON element", exception))
            log.error(exception, "Malformed JSON element")
            mutableListOf()
        }
    }

    /**
     * param manifest Specify your configuration file (usually Android Manifest)
     * param isPublic If true, an endpoint must be specified.
     * param prodUrl Endpoint used when none is specified.
     */
    internal fun loadEndPoint(manifest: AppRatManifestConfig, isPublic: Boolean, prodUrl: String): String {
        var endpoint = prodUrl

        // Loading the endpoint from the manifest.
        val buildEndPoint = manifest.ratEndpoint()
        // An empty value means the manifest entry is missing or set to "".
        if (buildEndPoint.isEmpty()) {
            require(!isPublic) { "RAT endpoint is required and was not set in build config." }
        } else {
            endpoint = buildEndPoint
        }

        return endpoint
    }

    internal fun loadRatAccount(manifest: AppRatManifestConfig): RatAccount {
        // Validation comes first, so no RatAccount is built from a zero or negative ID.
        assertInitialized(manifest.accountId(), manifest.appId())
        return RatAccount(manifest.accountId(), manifest.appId())
    }

    class AppRatManifestConfig(context: Context) {
        private val metadata = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

        /**
         * Default 0 makes a missing entry fail assertInitialized instead of passing silently.
         */
        fun accountId(): Int = metadata.getInt("com.valvilio.tech.mobile.analytics.RATAccountId", 0)

        fun appId(): Int = metadata.getInt("com.valvilio.tech.mobile.analytics.RATApplicationId", 0)

        fun enableDebugLog(): Boolean = metadata.getBoolean("com.valvilio.tech.mobile.analytics.EnableDebugLog", false)

        fun ratEndpoint(): String = metadata.getString("com.valvilio.tech.mobile.analytics.RATEndpoint", "")

        fun trackAdvertisingId(): Boolean {
            // Advertising ID tracking stays on unless the manifest sets it to false.
            val defaultTrackAdvertisingRatValue = true
            return metadata.getBoolean(
                "com.valvilio.tech.mobile.analytics.TrackAdvertisingId",
                defaultTrackAdvertisingRatValue
            )
        }
    }

    data class RatAnalyticsConfig(
        @SerializedName("ratDuplicateAccounts")
        val ratDuplicateAccounts: List<RatAccount> = listOf()
    )

    /**
     * A class of RAT account. Some of RAT accounts might duplicate the report for a same specific event.
     * But such a functionality is defined by the SDK's caller.
     *
     * @property accountId represents the account ID menu in Distribution Platform.
     * @property applicationId represents application menu in Distribution Platform.
     * @property nonDuplicatedEvents if an event is registered here but the developer also registers its duplicate
     * account that contains the same event, the event will be tracked only for this account ID.
     */
    data class RatAccount(
        @SerializedName("ratAccountIdentifier")
        val accountId: Int,

        @SerializedName("ratAppIdentifier")
        val applicationId: Int,

        @SerializedName("ratNonDuplicatedEventsList")
        val nonDuplicatedEvents: MutableSet<String> = mutableSetOf()
    ) {
        /**
         * Only the two IDs count, so accounts differing in nonDuplicatedEvents are equal.
         */
        override fun equals(other: Any?): Boolean {
            return other != null &&
                other is RatAccount &&
                this.accountId == other.accountId &&
                this.applicationId == other.applicationId
        }

        override fun hashCode(): Int {
            // Matches equals by hashing only the two IDs, e.g. account 10 and app 2 give 10 * 31 +
            // 2 = 312.
            return accountId.times(31).plus(applicationId)
        }
    }
}
