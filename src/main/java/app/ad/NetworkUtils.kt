/*
 * Checks internet reachability through ConnectivityManager. On API 23 and later it reads the
 * capabilities of the active network, and below that it reads the older NetworkInfo.
 */
package app.ad

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtils {
    /**
     * True when the active network can reach the internet (needs ACCESS_NETWORK_STATE).
     */
    fun isNetworkAvailable(context: Context): Boolean {
        // If the connectivity service is missing, the device counts as offline.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With no active network, the capabilities are null, so the result is false.
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }
}
