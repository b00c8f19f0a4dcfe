// Stand-in for the outside Umeng share SDK (WeChat sign-in), not the real one: its artifacts are
// not on Maven Central (the only registry this build reaches), and the real sign-in needs the
// WeChat app and a registered app id. This one signs in with a local test profile instead:
// each profile field is read from the system property "umeng.wx.profile.<key>" (keys unionid,
// openid, name, gender, iconurl, city, province), falling back to a plain test profile whose
// openid/unionid are "local-<ANDROID_ID>", so each device is its own test user.
package com.umeng.socialize

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import com.umeng.socialize.bean.SHARE_MEDIA

class UMShareAPI private constructor(context: Context) {
    private val appContext: Context = context.applicationContext ?: context

    /**
     * The sign-in app is taken as installed, since the stand-in needs none.
     */
    fun isInstall(activity: Activity, platform: SHARE_MEDIA): Boolean = true

    /**
     * Calls listener.onStart at once, then onComplete on the main thread with the local profile
     * (as the real SDK answers after the sign-in app returns).
     */
    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onStart(platform)
        val profile = localProfile()
        Log.d(TAG, "getPlatformInfo $platform appId=${PlatformConfig.weixinAppId} openid=${profile["openid"]}")
        mainHandler.post { listener.onComplete(platform, ACTION_GET_PROFILE, profile) }
    }

    /**
     * The real SDK reads the sign-in app's answer here; the stand-in has already answered in
     * getPlatformInfo, so the result is only logged.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult requestCode=$requestCode resultCode=$resultCode")
    }

    @SuppressLint("HardwareIds")
    private fun localProfile(): MutableMap<String, String> {
        val androidId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
        val localId = "local-" + (androidId ?: "test")
        val defaults = linkedMapOf(
            "unionid" to localId,
            "openid" to localId,
            "name" to "Local Tester",
            "gender" to "0",
            "iconurl" to "",
            "city" to "",
            "province" to ""
        )
        return defaults.mapValuesTo(LinkedHashMap()) { (key, value) ->
            System.getProperty("umeng.wx.profile.$key", value)
        }
    }

    companion object {
        private const val TAG = "UMShareAPI"

        /**
         * The action code passed to onComplete for a profile request.
         */
        private const val ACTION_GET_PROFILE = 2

        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        @Volatile
        private var shared: UMShareAPI? = null

        @JvmStatic
        fun get(context: Context): UMShareAPI =
            shared ?: synchronized(this) { shared ?: UMShareAPI(context).also { shared = it } }
    }
}
