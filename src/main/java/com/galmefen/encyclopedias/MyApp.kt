/*
 * Configures the application: the interceptor adds shared headers to outgoing requests, server
 * exceptions are ignored, and initThirdParty starts NT analytics, Umeng settings, a front/back
 * listener and the network monitor. The listener pair shares backgroundTime: onBackground stamps
 * the moment the app leaves, and onForeground measures the time away against the ad config's
 * hot_start seconds to decide whether to show StartPageActivity again over the current activity.
 */
package com.galmefen.encyclopedias

import android.content.Intent
import app.ad.AdConfigHolder
import app.ui.AppFrontBackMonitor
import app.util.AppInfoHelper
import cn.nt.lib.analytics.NTAnalytics
import com.jallelin.common.ccc.base.BaseApplication
import com.jallelin.common.ccc.net.exception.OnServerExceptionListener
import com.kongqw.network.monitor.NetworkMonitorManager
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class MyApp : BaseApplication() {

    /**
     * Lazy, so the id is read once, on the first intercepted request, and reused afterwards.
     */
    private val uniqueId by lazy { AppInfoHelper.getUniqueId() }
    private val versionName by lazy { AppInfoHelper.getPackageInfo()?.versionName }

    //公共请求头拦截器
    override val interceptor: Interceptor
        get() = object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request().newBuilder().apply {
                    // A null or empty value adds no header, so an empty channel sends no "channel"
                    // header at all.
                    uniqueId?.let { if (it.isNotEmpty()) addHeader("x-uniqeId", it) }
                    getChannel()?.let { if (it.isNotEmpty()) addHeader("channel", it) }
                    versionName?.let { if (it.isNotEmpty()) addHeader("version", it) }
                    // These two headers carry fixed values and are added on every pass.
                    addHeader("system", "1")
                    addHeader("tg-channel", "platform")
                }.build()

                return chain.proceed(request)
            }
        }

    //网络异常监听
    override val serverExceptionListener: OnServerExceptionListener =
        NoOpServerExceptionListener()

    override fun initThirdParty() {
        initNTAnalytics()
        initUmengSdk()

        // 注册前后台监听
        foregroundMonitor.register(
            object : AppFrontBackMonitor.FrontBackListener {
                // 回到前台时根据条件启动
                override fun onForeground() {
                    // With no loaded config or no hot_start, the interval is 0, which turns the
                    // relaunch off.
                    val hotStartInterval = AdConfigHolder.adConfig?.ad?.hot_start ?: 0
                    // backgroundTime stays 0 until the first onBackground, so the foreground event
                    // on cold start never relaunches.
                    if (hotStartInterval > 0 && backgroundTime > 0) {
                        val now = System.currentTimeMillis()
                        // hot_start is in seconds: with hot_start 30 and 45 000 ms away, 45 000 >
                        // 30 000 and the start page opens.
                        if (now - backgroundTime > hotStartInterval * 1000L) {
                            // If no activity is tracked or its reference was cleared, nothing is
                            // started.
                            currentActivity?.get()?.let { act ->
                                val intent = Intent(act, StartPageActivity::class.java).apply {
                                    putExtra("isStartMain", false)
                                }
                                act.startActivity(intent)
                            }
                        }
                    }
                }

                override fun onBackground() {
                    backgroundTime = System.currentTimeMillis()
                }
            }
        )
        NetworkMonitorManager.getInstance().init(this)
    }

    /**
     * Not reset after a relaunch; each foreground compares against the latest background stamp.
     */
    private var backgroundTime: Long = 0

    /**
     * Created lazily on the register call in initThirdParty.
     */
    private val foregroundMonitor by lazy { AppFrontBackMonitor() }


    /**
     * 初始化NT平台sdk 埋点
     */
    private fun initNTAnalytics() {
        NTAnalytics.setDebug(true)
        // The channel from readUmengChannel is passed as the last init argument.
        NTAnalytics.init(
            this,
            "YOUR_NT_APP_ID",
            "YOUR_NT_APP_KEY",
            readUmengChannel()
        )
    }

    /**
     * 友盟sdk初始化
     */
    private fun initUmengSdk() {
        // 微信
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
        PlatformConfig.setWXFileProvider("com.galmefen.encyclopedias.fileprovider")
        UMConfigure.setLogEnabled(true)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
    }

}
