// Stand-in for the outside Umeng common SDK, not the real one: its artifacts are not on Maven
// Central (the only registry this build reaches). It keeps the settings the app makes; the
// stand-in MobclickAgent reads the log switch from here. Device values come from the stand-in
// DeviceConfig; the Umeng id is a random id made once per install and kept in SharedPreferences.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log
import com.umeng.commonsdk.statistics.common.DeviceConfig
import java.util.UUID

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1
    const val DEVICE_TYPE_BOX = 2

    private const val TAG = "UMConfigure"
    private const val PREFS = "umeng_standin"

    @Volatile
    internal var logEnabled = false
        private set

    @Volatile
    internal var processEvent = false
        private set

    @Volatile
    internal var encryptEnabled = false
        private set

    @Volatile
    private var initialized = false

    /**
     * Turns the SDK's logcat output on or off.
     */
    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    /**
     * Whether the real SDK would encrypt what it uploads; kept as a setting only.
     */
    @JvmStatic
    fun setEncryptEnabled(enabled: Boolean) {
        encryptEnabled = enabled
    }

    /**
     * Whether events from the app's secondary processes are counted too.
     */
    @JvmStatic
    fun setProcessEvent(enabled: Boolean) {
        processEvent = enabled
    }

    /**
     * Starts the SDK for [appKey] and [channel]; [deviceType] is [DEVICE_TYPE_PHONE] or
     * [DEVICE_TYPE_BOX], [pushSecret] is for the push service (unused here). Without a context
     * nothing is started.
     */
    @JvmStatic
    fun init(context: Context?, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        if (context == null) return
        initialized = true
        if (logEnabled) Log.d(TAG, "init appKey=$appKey channel=$channel deviceType=$deviceType")
    }

    /** True once [init] has run. */
    @JvmStatic
    fun getInitStatus(): Boolean = initialized

    /** This install's Umeng id: made once at random and kept; null without a context. */
    @JvmStatic
    fun getUMIDString(context: Context?): String? {
        if (context == null) return null
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        synchronized(this) {
            prefs.getString("umid", null)?.let { return it }
            val id = UUID.randomUUID().toString().replace("-", "")
            prefs.edit().putString("umid", id).apply()
            return id
        }
    }

    /** The device id and MAC address to register a test device with, in that order. */
    @JvmStatic
    fun getTestDeviceInfo(context: Context?): Array<String> =
        if (context == null) arrayOf("", "")
        else arrayOf(DeviceConfig.getDeviceIdForGeneral(context), DeviceConfig.getMac(context))
}
