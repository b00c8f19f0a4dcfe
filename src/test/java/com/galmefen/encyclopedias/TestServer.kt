package com.galmefen.encyclopedias

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import apiserver.ApiServer
import androidx.recyclerview.widget.RecyclerView
import app.ad.AdConfigHolder
import app.ad.LoginManager
import app.util.PrefsStore
import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.net.bean.UserInfoBean
import com.galmefen.encyclopedias.net.body.LoginBody
import com.jallelin.common.ccc.net.onCallback
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in (stubs/apiserver) for tests and the host: started once per Robolectric
 * sandbox, before the app is created, and the app pointed at it through the api.base.url setting.
 */
object TestServer {
    val server by lazy {
        ApiServer.start(System.getProperty("apiserver.port")?.toInt() ?: 0).also {
            System.setProperty("api.base.url", "http://127.0.0.1:${it.address.port}/v1/")
        }
    }

    /** A new user, signed in through Login/wechatLogic as LoginDialog does; returns its id. */
    fun newUser(): String {
        var id: String? = null
        val profile = "test-${System.nanoTime()}"
        apiService().loginWXApi(LoginBody(profile, "未知", "", profile, "", "", "答题人", "", "", 0, null))
            .onCallback(null) { id = it.data?.userInfo?.id }
        await { id != null }
        return id!!
    }

    fun userInfo(uid: String?): UserInfoBean {
        var info: UserInfoBean? = null
        apiService().userInfoApi(uid).onCallback(null) { info = it.data }
        await { info != null }
        return info!!
    }

    /** Opens the app with a saved login of a new user, as the splash restores it, at the home screen. */
    fun openHome(): MainActivity {
        PrefsStore.putString2("login_data_uid", newUser())
        val main = AppHost.waitForNext(AppHost.launch()) as MainActivity
        await { main.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 0 }
        return main
    }

    /** Runs the main looper until [done] holds (network replies arrive on it). */
    fun await(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}

/**
 * Base of the app's Robolectric tests: the backend stand-in runs before the app starts, and each
 * test begins logged out, as a new install does (the app's singletons outlive one test).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun loggedOut() {
        LoginManager.isLogin = false
        LoginManager.userId = null
        AdConfigHolder.adConfig = null
        // The device is online: its active network reaches the internet.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestServer.server
        }
    }
}
