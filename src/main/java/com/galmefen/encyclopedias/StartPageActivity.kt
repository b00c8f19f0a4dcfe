/*
 * Serves as the launch screen. It restores the saved login state, sends the ad-config request and
 * a once-only device-info upload, then waits before handing off through AdManager to MainActivity
 * or simply closing. initData runs these steps in order: login state first, then an early exit for
 * a brought-to-front launch, then the network calls, then the delayed coroutine. The coroutine is
 * held in job so that onDestroy can cancel it.
 */
package com.galmefen.encyclopedias

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import cn.nt.lib.analytics.NTAnalytics
import app.ad.AdConfigHolder
import app.ad.AdManager
import app.ad.LoginManager
import app.util.AppInfoHelper
import app.util.PrefsStore
import com.jallelin.common.ccc.base.BaseActivity
import com.jallelin.common.ccc.net.RepositoryManager
import com.jallelin.common.ccc.net.onCallback
import com.galmefen.encyclopedias.net.apiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 启动页
 */
class StartPageActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_start_page
    }
    /**
     * Holds the delayed hand-off coroutine, which is launched in GlobalScope and so is not tied to
     * this activity; onDestroy cancels it through this field.
     */
    private var job: Job? = null
    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * 广告配置
     */
    private fun requestAdConfig() {
        apiService()
            .getAdConfigApi()
            .onCallback(this) {
                // The response's data goes into the shared AdConfigHolder, where other code
                // reading adConfig can pick it up.
                AdConfigHolder.adConfig = it.data
            }
    }

    /**
     * 上传设备信息
     */
    private fun postDeviceData() {
        // Only the key's presence is checked, and it is written only in the success callback, so a
        // failed upload is tried again on the next launch.
        if (PrefsStore.instance.contains("is_post_device_data")) {
            return
        }
        val params = HashMap<String, Any?>()
        params["platform"] = 1
        // Boolean device traits are sent as 1 or 0, for example a rooted phone gives device_type 0
        // and device_root 1.
        params["device_type"] = if (AppInfoHelper.instance.isTablet()) { 1 } else { 0 }
        params["device_root"] = if (AppInfoHelper.instance.isRooted())  {1} else {0}
        params["version"] = AppInfoHelper.instance.getVersionName()
        params["version_code"] = AppInfoHelper.instance.getVersionCode()
        params["mac"] = AppInfoHelper.instance.getMacAddress()
        params["android_id"] = AppInfoHelper.instance.getAndroidId()
        params["manufacturer"] = AppInfoHelper.instance.getManufacturer()
        params["device_model"] = AppInfoHelper.instance.getDeviceModel()
        params["is_same_device"] = 0
        // Sends the first ABI, or null when the list is null or empty.
        params["abis"] = AppInfoHelper.instance.getAbis()?.takeIf { it.isNotEmpty() }?.get(0)
        params["isemulator"] = if (AppInfoHelper.instance.isEmulator()) { 1 } else { 0 }
        params["uniqe_id"] = AppInfoHelper.instance.getUniqueId()
        params["device_name"] = AppInfoHelper.instance.getDeviceName()
        params["imei"] = NTAnalytics.getIMEI()
        RepositoryManager.getApiService()
            .postDeviceData(params)
            .onCallback(
                null,
                successFun = {
                    PrefsStore.instance.putBoolean("is_post_device_data", true)
                }
            )
    }

    override fun initData() {
        val prefsStore = PrefsStore.instance
        // Without a stored uid, LoginManager's login fields are left untouched.
        if (prefsStore.contains(LoginManager.LOGIN_DATA_UID_KEY)) {
            LoginManager.isLogin = true
            LoginManager.userId = prefsStore.getString(LoginManager.LOGIN_DATA_UID_KEY)
        }
        // A launch that only brought an existing task forward closes here without opening
        // MainActivity.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        requestAdConfig()
        postDeviceData()
        job = GlobalScope.launch {
            // The splash stays at least one second. MainActivity opens on the main thread only
            // after AdManager's dismiss callback runs; a hot start (isStartMain=false, from the
            // app's own screen) only closes, back to the screen under it.
            delay(1000)
            withContext(Dispatchers.Main) {
                AdManager.runOnDismiss(this@StartPageActivity) {
                    // The extra defaults to true, so a launch that doesn't set it opens
                    // MainActivity.
                    if (intent.getBooleanExtra("isStartMain", true)) {
                        startActivity(Intent(this@StartPageActivity, MainActivity::class.java))
                    }
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the pending delay, so a destroyed splash doesn't later run the
        // AdManager hand-off.
        job?.cancel()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Back and Home are consumed by returning true, so the key events never reach the base
            // handling; other keys fall through to super.
            KeyEvent.KEYCODE_BACK,
            KeyEvent.KEYCODE_HOME -> {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
