package com.valvilio.tech.mobile.analytics.rat

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.READ_PHONE_STATE
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.format.DateUtils
import android.view.WindowManager
import com.valvilio.tech.mobile.analytics.AnalyticsException
import com.valvilio.tech.mobile.analytics.AnalyticsManager
import com.valvilio.tech.mobile.sdkutils.ContextExtension.hasPermission
import com.valvilio.tech.mobile.sdkutils.network.NetworkUtil
import java.util.Calendar

/**
 * DeviceUtil contains functions that will collect device information.
 * This will be used as part of the RatContext.
 */
@SuppressLint("MissingPermission")
internal class DeviceUtil(
    context: Context,
    networkUtil: NetworkUtil? = null
) {
    companion object {
        private const val LOG_MSG_READ_PHONE_STATE_PERMISSION =
            "Application does not have READ_PHONE_STATE Permission"
        private const val INVALID_SUBSCRIPTION_ID = -1
        private const val NET_3G_THRESHOLD = 24500
        private const val NET_4G_THRESHOLD = 50000
    }

    private val log: RatLogger = RatLogger()
    /**
     * The application context is kept so that this instance does not hold on to an Activity passed
     * in by the caller.
     */
    private val context: Context = context.applicationContext
    private val defTelephony = context.getSystemService(
        Context.TELEPHONY_SERVICE
    ) as TelephonyManager?
    private val network = networkUtil ?: NetworkUtil(context)

    /**
     * This init block must follow the declaration of network, because property initializers and
     * init blocks run in source order.
     */
    init {
        initNetworkUtil()
    }

    object Orientation {
        const val UNKNOWN = 0
        const val PORTRAIT = 1
        const val LANDSCAPE = 2
    }

    object NetworkType {
        const val UNKNOWN = -1
        const val WIFI = 1
        const val NET_3G = 3
        const val NET_4G = 4
        const val NET_5G = 5
    }

    /**
     * Called by NetworkUtil() to initialize the ConnectivityManger.NetworkCallback.
     * Retries once if it fails on the first attempt, to mitigate
     * ConnectivityManger.NetworkCallback failing to register.
     */
    private fun initNetworkUtil(retry: Int = 0) {
        // At most two attempts are made: the retry call passes 1, so a second failure is reported
        // instead of retried.
        try {
            network.initialize()
        } catch (e: Exception) {
            if (retry < 1) {
                initNetworkUtil(1)
            } else {
                AnalyticsManager.getErrorCallback()?.invoke(
                    AnalyticsException("Network callback registration failed", e)
                )
                log.debug("Network callback registration failed", e)
            }
        }
    }

    /**
     * Returns battery level from 0-100
     */
    fun batteryLevel(): Double {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver returns the current sticky battery intent without registering anything.
        val batteryStatus = context.registerReceiver(null, ifilter)

        val level: Double = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)?.toDouble()
            ?: -1.0
        val scale: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1

        return when {
            // For example, level 45 with scale 50 gives 90.0. A missing intent or a non-positive
            // scale gives -1.0.
            level >= 0 && scale > 0 -> level * 100 / scale
            else -> -1.0
        }
    }

    /**
     * Returns carrier name of the active default data subscription.
     * If the user has no active default data subscription, an empty string is returned.
     */
    fun carrier(): String {
        return getCarrierBySubscriptionId(getDefaultDataSubscriptionID())
    }

    /**
     * Returns carrier name of the active secondary data subscription.
     * If the user has no active secondary data subscription, an empty string is returned.
     */
    fun carrierD(): String {
        return when {
            isMultiSimConfig().not() -> ""
            hasPermission(context, READ_PHONE_STATE).not() -> {
                log.debug(LOG_MSG_READ_PHONE_STATE_PERMISSION)
                ""
            }
            else -> getCarrierBySubscriptionId(getSecondaryDataSubscriptionID())
        }
    }

    /**
     * Returns current locale of the device. Example: "en_US".
     */
    fun deviceLanguage() = context.resources.configuration.locale.toString()

    /**
     * Returns the current OS version.
     */
    fun deviceOs(): String = "Android ${Build.VERSION.RELEASE}"

    /**
     * Returns true if battery is currently charging.
     */
    fun isCharging(): Boolean {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val batteryStatus = context.registerReceiver(null, ifilter)
        val status: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
            status == BatteryManager.BATTERY_STATUS_FULL
    }

    /**
     * Returns true if online, else false
     */
    fun isOnline(): Boolean {
        return network.isOnline()
    }

    /**
     * Returns Product Name of the device. Example: "Google Nexus 5"
     */
    fun name(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The prefix check is case-sensitive. "Google" with "Nexus 5" gives "Google Nexus 5",
        // while a model already starting with "Google" is returned as is.
        return if (model.startsWith(manufacturer)) model else "$manufacturer $model"
    }

    /**
     * Get the Network Connection Type. Uses ConnectivityManager to determine this.
     */
    @SuppressLint("MissingPermission")
    fun networkType(): Int {
        // Check NetworkCapabilities for active network.
        val network = network.networkCapabilities()
        var networkType = NetworkType.UNKNOWN
        val result = hasPermission(context, ACCESS_NETWORK_STATE)
        if (result && network != null) {
            // Wi-Fi is checked before cellular, so a network with both transports reports WIFI.
            if (network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                networkType = NetworkType.WIFI
            } else if (network.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                val bandwidth = network.linkDownstreamBandwidthKbps
                networkType = when {
                    // Bandwidth is compared in kbps with inclusive bounds. 24500 gives NET_3G,
                    // 30000 gives NET_4G and 50001 gives NET_5G.
                    bandwidth <= NET_3G_THRESHOLD -> NetworkType.NET_3G
                    bandwidth <= NET_4G_THRESHOLD -> NetworkType.NET_4G
                    else -> NetworkType.NET_5G
                }
            }
        } else {
            // This one message covers both a missing permission and null capabilities.
            log.debug("Application does not have ACCESS_NETWORK_STATE Permission or device is offline.")
        }
        return networkType
    }
    /**
     * Get the Network Connection Type of the secondary network.
     */
    fun networkTypeD(): Int {
        // Check NetworkCapabilities for active network.
        val network = network.networkCapabilities()
        var networkType = NetworkType.UNKNOWN
        val result = hasPermission(context, ACCESS_NETWORK_STATE)
        if (result && network != null) {
            if (network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                networkType = NetworkType.WIFI
            } else if (isMultiSimConfig()) {
                networkType = if (hasPermission(context, READ_PHONE_STATE).not()) {
                    log.debug(LOG_MSG_READ_PHONE_STATE_PERMISSION)
                    NetworkType.UNKNOWN
                } else {
                    val subId = getSecondaryDataSubscriptionID()
                    getDataNetworkTypeBySubId(subId)
                }
            }
        } else {
            log.debug("Application does not have ACCESS_NETWORK_STATE Permission or device is offline.")
        }
        return networkType
    }

    /**
     * Returns orientation of the main screen. Should be one of the [Orientation] constants.
     */
    fun orientation(): Int {
        return when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> Orientation.PORTRAIT
            Configuration.ORIENTATION_LANDSCAPE -> Orientation.LANDSCAPE
            else -> Orientation.UNKNOWN
        }
    }

    /**
     * Returns resolution of the main screen formatted as "widthPixels x heightPixels"
     */
    fun resolution(): String {
        var width = 0
        var height = 0
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        if (SDK_INT >= Build.VERSION_CODES.R) {
            wm?.currentWindowMetrics?.bounds?.let {
                width = it.width()
                height = it.height()
            }
        } else {
            wm?.defaultDisplay?.let {
                width = it.width
                height = it.height
            }
        }
        return "${width}x$height"
    }

    /**
     * Returns timezone offset of the device in hours.
     */
    fun timeZoneOffset(): Float {
        val now = Calendar.getInstance().timeInMillis
        val cal = Calendar.getInstance()
        val tz = cal.timeZone
        val msOffset = tz.getOffset(now)
        // For example, UTC+9 gives 32400000 / 3600000 = 9.0, and UTC+5:30 gives 5.5.
        // getOffset(now) includes daylight saving time.
        return msOffset.toFloat() / DateUtils.HOUR_IN_MILLIS
    }

    /**
     * Returns the [NetworkType] of the data network for the given SIM subscription
     */
    private fun getDataNetworkTypeBySubId(subId: Int): Int {
        if (hasPermission(context, READ_PHONE_STATE).not()) {
            log.debug(LOG_MSG_READ_PHONE_STATE_PERMISSION)
            // This -1 has the same numeric value as NetworkType.UNKNOWN.
            return INVALID_SUBSCRIPTION_ID
        }

        val telephonyManager = defTelephony?.createForSubscriptionId(subId)
        return when (telephonyManager?.dataNetworkType) {
            // Network types not listed here, such as 2G types, map to UNKNOWN.
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkType.NET_3G

            TelephonyManager.NETWORK_TYPE_LTE -> NetworkType.NET_4G

            TelephonyManager.NETWORK_TYPE_NR -> NetworkType.NET_5G

            else -> NetworkType.UNKNOWN
        }
    }

    /**
     * Returns the active [SubscriptionInfo] list
     */
    private fun getSubscriptionInfoList(): List<SubscriptionInfo> {
        if (hasPermission(context, READ_PHONE_STATE).not()) {
            log.debug(LOG_MSG_READ_PHONE_STATE_PERMISSION)
            return emptyList()
        }

        val subscriptionManager = context.getSystemService(SubscriptionManager::class.java)
        // Without the permission, or when the manager returns null, the list is empty. Callers
        // then treat the device as single-SIM.
        return subscriptionManager?.activeSubscriptionInfoList ?: emptyList()
    }

    /**
     * Returns carrier name of the given subscription
     */
    private fun getCarrierBySubscriptionId(subId: Int): String {
        return defTelephony?.run {
            val telephonyManager = createForSubscriptionId(subId)
            // A null TelephonyManager or a null operator name gives "".
            telephonyManager?.networkOperatorName
        } ?: ""
    }

    /**
     * Returns the current active default data subscription ID
     */
    private fun getDefaultDataSubscriptionID(): Int {
        // API 30 and above use the currently active data subscription; older releases use the
        // default data subscription.
        return if (SDK_INT >= Build.VERSION_CODES.R) {
            SubscriptionManager.getActiveDataSubscriptionId()
        } else {
            SubscriptionManager.getDefaultDataSubscriptionId()
        }
    }

    /**
     * Returns the current active secondary data subscription ID
     */
    private fun getSecondaryDataSubscriptionID(): Int {
        // The secondary subscription is the first active one, in list order, whose ID differs from
        // the data subscription. It is -1 when there is none.
        val defaultDataSubID = getDefaultDataSubscriptionID()
        val simSubscriptionList = getSubscriptionInfoList()
        for (simSubscription in simSubscriptionList) {
            if (simSubscription.subscriptionId != defaultDataSubID) {
                return simSubscription.subscriptionId
            }
        }
        return INVALID_SUBSCRIPTION_ID
    }

    /**
     * Returns true if it is a Multi-SIM configuration, false otherwise
     */
    private fun isMultiSimConfig(): Boolean {
        // Needs more than one active subscription. Without READ_PHONE_STATE the list is empty, so
        // this is false.
        return getSubscriptionInfoList().size > 1
    }
}
