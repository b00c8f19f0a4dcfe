// Stand-in for the outside NetworkMonitor library (com.kongqw), not the real one: it is published
// only outside the registries this build can reach. It keeps the one call the app makes,
// getInstance().init(Application), and does the core of it: it registers a ConnectivityManager
// callback and tracks whether a network is up.
package com.kongqw.network.monitor

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.util.Log

class NetworkMonitorManager private constructor() {
    private var application: Application? = null

    /**
     * Networks that are up now; empty means offline.
     */
    private val available = HashSet<Network>()

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = update { available.add(network) }
        override fun onLost(network: Network) = update { available.remove(network) }
    }

    private fun update(change: () -> Unit) {
        synchronized(available) {
            change()
            Log.d(TAG, if (available.isEmpty()) "network lost" else "network available")
        }
    }

    /**
     * Starts watching the device's networks; a second call does nothing.
     */
    fun init(application: Application) {
        if (this.application != null) return
        this.application = application
        val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        try {
            cm.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
        } catch (e: SecurityException) {
            // Without ACCESS_NETWORK_STATE nothing is watched.
            Log.w(TAG, "cannot watch networks", e)
        }
    }

    companion object {
        private const val TAG = "NetworkMonitor"
        private val shared by lazy { NetworkMonitorManager() }

        @JvmStatic
        fun getInstance(): NetworkMonitorManager = shared
    }
}
