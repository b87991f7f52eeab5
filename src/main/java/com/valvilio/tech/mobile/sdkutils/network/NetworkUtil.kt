/*
 * Keeps the latest capabilities of the default network. They are taken once when initialize is
 * called, then replaced by the registered callback.
 */
package com.valvilio.tech.mobile.sdkutils.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Follows the default network through a ConnectivityManager callback registered by [initialize].
 */
class NetworkUtil(context: Context) {

    private val connectivity =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Volatile because the callback writes it on a ConnectivityManager thread while callers read
     * it on others.
     */
    @Volatile
    private var capabilities: NetworkCapabilities? = null

    fun initialize() {
        // Takes an initial value so reads before the first callback are meaningful; with no active
        // network this is null.
        capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
        connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                capabilities = networkCapabilities
            }

            override fun onLost(network: Network) {
                // Losing the default network clears the value, so isOnline turns false until a new
                // network's capabilities arrive.
                capabilities = null
            }
        })
    }

    /** Capabilities of the default network, null when there is none. */
    fun networkCapabilities(): NetworkCapabilities? = capabilities

    /**
     * Checks only the declared internet capability, not whether connectivity was validated.
     */
    fun isOnline(): Boolean =
        capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}
