/*
 * Gathers device and app context for the SDK in a static companion: location permission state, a
 * cached advertising ID, the local IPv4 address, the carrier name and the current network
 * transport. Only the callback that monitorNetwork registers writes networkType, so the field
 * keeps its initial 0 until that callback has run. getLocationUpdatesPIntent builds the broadcast
 * PendingIntent that routes location updates to LocationUpdatesBroadcastReceiver.
 */
package com.valvilio.geosdk.util

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.valvilio.geosdk.receiver.LocationUpdatesBroadcastReceiver
import timber.log.Timber
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Enumeration

/**
 * class includes utilities check permissions and getting information.
 */
class GeoSDKUtil {
    companion object {

        var advertisngId: String? = null
        /**
         * Starts at 0 and is written only by the callback from createNetworkCallback, which stores
         * 2 for cellular or ConnectivityManager.TYPE_WIFI for Wi-Fi; any other transport leaves
         * the last value in place.
         */
        var networkType = 0
        var geoSDKEnv: String? = null

        /**
         * method to check location permission of the app.
         * Below Android Q the background permission counts as granted.
         */
        internal fun checkPermissions(context: Context): Boolean {
            // Both fine location and, from Q on, background location must be granted, the same
            // result as hasFineLocPermission && hasBackgroundPermission in Permission.kt.
            val locationPermissionState =
                ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION)
            val permissionState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContextCompat.checkSelfPermission(
                    context,
                    ACCESS_BACKGROUND_LOCATION
                )
            } else {
                PackageManager.PERMISSION_GRANTED
            }
            return locationPermissionState == PackageManager.PERMISSION_GRANTED &&
                permissionState == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Method to get and cache the advertising ID of the current client.
         */
        internal fun getAdvertisingId(context: Context): String? {
            // Each call overwrites the cached advertisngId with what getAdditionalData returns,
            // null included.
            advertisngId = getAdditionalData(context)
            return advertisngId
        }

        /**
         * method to create a callback that tracks the network type.
         */
        private fun createNetworkCallback() = object : ConnectivityManager.NetworkCallback() {

            private var isLost = false

            override fun onAvailable(network: Network) {
                if (isLost) {
                    isLost = false
                }
                Timber.d("Network Available")
                super.onAvailable(network)
            }

            override fun onLost(network: Network) {
                Timber.d("Network Lost")
                isLost = true
                super.onLost(network)
            }

            override fun onUnavailable() {
                Timber.d("Network Unavailable")
                super.onUnavailable()
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                // Cellular is checked first, so a network reporting both cellular and Wi-Fi
                // records 2; a network with neither leaves networkType unchanged.
                when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        GeoSDKUtil.networkType = 2
                    }
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        GeoSDKUtil.networkType = ConnectivityManager.TYPE_WIFI
                    }
                    else -> {
                    }
                }
                Timber.d("Network Change")
                super.onCapabilitiesChanged(network, networkCapabilities)
            }
        }

        /**
         * Returns the first non-loopback IPv4 address, or null if there is none.
         */
        fun getIpAddress(): String? {
            val interfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                val inetAddresses: Enumeration<InetAddress> = networkInterface.inetAddresses
                while (inetAddresses.hasMoreElements()) {
                    val inetAddress: InetAddress = inetAddresses.nextElement()
                    if (!inetAddress.isLoopbackAddress && (inetAddress is Inet4Address)) {
                        return inetAddress.hostAddress
                    }
                }
            }
            return null
        }

        fun getCarrierName(context: Context): String? {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return tm.networkOperatorName
        }

        /**
         * method to monitor network.
         */
        internal fun monitorNetwork(context: Context) {
            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val builder = NetworkRequest.Builder()
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            // A NetworkRequest treats the two transports as either-or, so the callback fires for
            // Wi-Fi and for cellular networks; each call registers a fresh callback object.
            connMgr.registerNetworkCallback(builder.build(), createNetworkCallback())
        }

        /**
         * method to get pending intent accordingly.
         */
        internal fun getLocationUpdatesPIntent(context: Context, intentAction: String): PendingIntent {
            return when {
                // From Android 12 (S) a PendingIntent must state its mutability, so FLAG_MUTABLE
                // is added; the flags are distinct bits, so adding them equals OR-ing them.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                    val intent = Intent(context, LocationUpdatesBroadcastReceiver::class.java)
                    intent.action = intentAction
                    // The request code 722 and the receiver component are fixed, so two calls with
                    // the same action resolve to the same PendingIntent, whose extras
                    // FLAG_UPDATE_CURRENT replaces; a different action yields a separate
                    // PendingIntent.
                    PendingIntent.getBroadcast(
                        context,
                        722,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_MUTABLE
                    )
                }
                else -> {
                    val intent = Intent(context, LocationUpdatesBroadcastReceiver::class.java)
                    intent.action = intentAction
                    PendingIntent.getBroadcast(
                        context,
                        722,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }
            }
        }
    }
}
