// Stand-in for the outside NT analytics SDK, not the real one: the vendor's library is not
// published in any reachable registry, so this keeps the members the app calls, holding their
// values in memory and logging them, so the app builds and runs without the vendor's AAR.
package cn.nt.lib.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Log

object NTAnalytics {
    private const val TAG = "NTAnalytics"

    private var appContext: Context? = null
    private var debug = false
    private var appId: String? = null
    private var appKey: String? = null
    private var channel: String? = null
    private var currentUserId: String? = null

    /**
     * 1 while a user is signed in, 0 otherwise.
     */
    var isLogin: Int = 0
        set(value) {
            field = value
            log("isLogin=$value")
        }

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun init(context: Context, appId: String?, appKey: String?, channel: String?) {
        appContext = context.applicationContext
        this.appId = appId
        this.appKey = appKey
        this.channel = channel
        log("init appId=$appId channel=$channel")
    }

    fun setUserId(userId: String?) {
        currentUserId = userId
        log("userId=$userId")
    }

    fun clearUserId() {
        currentUserId = null
        log("userId cleared")
    }

    /**
     * Apps cannot read the IMEI, so the device is named by its ANDROID_ID (stable per device,
     * app signing key and user); "" when no context is known yet.
     */
    @SuppressLint("HardwareIds")
    fun getIMEI(): String {
        val context = appContext ?: currentApplication() ?: return ""
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /**
     * The running Application, for calls made before init (the app does not always call init).
     */
    private fun currentApplication(): Context? = try {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
    } catch (e: Exception) {
        null
    }?.also { appContext = it }

    private fun log(msg: String) {
        if (debug) Log.d(TAG, msg)
    }
}
