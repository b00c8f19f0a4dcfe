/*
 * Application base that builds the shared Retrofit configuration from the subclass's interceptor
 * and server-exception listener, then calls initThirdParty, but only in the main process. onCreate
 * publishes the instance in INSTANCE, and BaseActivity keeps the last resumed screen in
 * currentActivity. The main-process check looks up the current pid among running app processes
 * and, as a side effect, fills processName. The distribution channel is read once from manifest
 * meta-data and cached.
 */
package com.jallelin.common.ccc.base

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import android.text.TextUtils
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.jallelin.common.ccc.net.RetrofitClient
import com.jallelin.common.ccc.net.RetrofitClientConfig
import com.jallelin.common.ccc.net.exception.OnServerExceptionListener
import java.lang.ref.WeakReference
import okhttp3.Interceptor

abstract class BaseApplication : MultiDexApplication() {

    abstract val interceptor: Interceptor
    abstract val serverExceptionListener: OnServerExceptionListener

    abstract fun initThirdParty()

    /**
     * The JVM getter is named getCurrentProcessName so it does not collide with the platform's
     * Application.getProcessName. The value stays null until isMainProcess has run in onCreate, or
     * if no running process matches the pid.
     */
    @get:JvmName("getCurrentProcessName")
    var processName: String? = null

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws because it is lateinit.
         */
        lateinit var INSTANCE: BaseApplication
        internal var currentActivity: WeakReference<Activity>? = null
    }

    /**
     * 读取当前app的渠道名
     */
    private val channelName by lazy { readUmengChannel() }

    /**
     * 获取当前app的渠道名
     */
    fun getChannel(): String? {
        return channelName
    }

    /**
     * Returns the name of the process with the given pid, or an empty string if none matches
     */
    private fun queryProcessName(context: Context, pid: Int): String {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = activityManager.runningAppProcesses
        for (process in runningProcesses) {
            if (process.pid == pid) {
                processName = process.processName
                return processName as String
            }
        }
        return ""
    }

    /**
     * 读取友盟渠道
     */
    fun readUmengChannel(): String? {
        //UMENG_CHANNEL
        var result: String? = null
        try {
            val appInfo = packageManager
                .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            result = appInfo.metaData?.get("UMENG_CHANNEL")?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        if (null == result || result.isEmpty()) {
            // A missing key, a failed lookup or an empty value all give "Unknown", so this method
            // and getChannel never return null despite the nullable type.
            result = "Unknown"
        }
        return result
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // onCreate runs once in every process of the app, so network and third-party setup is
        // limited to the main one.
        if (isMainProcess()) {
            initNetwork()
            initThirdParty()
        }
    }

    private fun initNetwork() {
        val config = RetrofitClientConfig.Builder()
            // The setting api.base.url points the app at another server (the stand-in on this machine).
            .url(System.getProperty("api.base.url") ?: "http://api.example/v1/")
            .addInterceptor(interceptor)
            .addOnServerExceptionListener(serverExceptionListener)
            .setCryptoEnable(true)
            .build()
        RetrofitClient.setRetrofitClientConfig(config)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // 需要在应用入口中第一时间调用此方法来安装DEX，尽可能早的去安装
        MultiDex.install(this)
    }

    /**
     * isMainProcess
     */
    private fun isMainProcess(): Boolean {
        try {
            val pid = Process.myPid()
            val currentProcessName = queryProcessName(applicationContext, pid)
            // The main process is named after the package, so e.g. a process whose name adds a
            // suffix such as ":push" gets false. An empty name, no pid match or any exception
            // falls through to true.
            return if (!TextUtils.isEmpty(currentProcessName) && !packageName
                    .equals(currentProcessName, ignoreCase = true)
            ) {
                false
            } else true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }
}
