/*
 * Runs the local API server the app talks to, and gives tests ways to create users, answer
 * questions and open the home screen through the app's own network client. Every helper sends
 * requests through apiService and waits for the callback with await, which pumps the main looper
 * where replies are delivered. A request that fails never sets its result, so the wait ends in a
 * timeout. AppTest resets the app's shared singletons and the connectivity shadow before each
 * test, and after it waits for the HTTP client to fall quiet.
 */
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
import com.galmefen.encyclopedias.net.bean.AnswerListBean
import com.galmefen.encyclopedias.net.bean.UserInfoBean
import com.galmefen.encyclopedias.net.body.LoginBody
import com.jallelin.common.ccc.net.RetrofitClient
import com.jallelin.common.ccc.net.onCallback
import okhttp3.OkHttpClient
import org.junit.After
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
    /**
     * Starts lazily on first access, on the apiserver.port property or else port 0 for any free
     * port; the base url property is built from the bound port, so this must run before the app
     * builds its client, which startServer ensures.
     */
    val server by lazy {
        ApiServer.start(System.getProperty("apiserver.port")?.toInt() ?: 0).also {
            System.setProperty("api.base.url", "http://127.0.0.1:${it.address.port}/v1/")
        }
    }

    /** A new user (WeChat unionid and openid [profile]), signed in through Login/wechatLogic as LoginDialog does; returns its id. */
    fun newUser(profile: String = "test-${System.nanoTime()}"): String {
        var id: String? = null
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

    /** [uid] answers its next [n] questions right through Subject/answerSubject (300 coupons each). */
    fun answerRight(uid: String, n: Int) {
        var questions: List<AnswerListBean>? = null
        apiService().getAnswerListApi(uid, n).onCallback(null) { questions = it.data }
        await { questions != null }
        for (q in questions!!) {
            var done = false
            // Each answer is awaited before the next is sent, so the server receives them in
            // order.
            apiService().submitAnswerApi(uid, "${q.id}", q.answer).onCallback(null) { done = true }
            await { done }
        }
    }

    /** Opens the app with a saved login of [uid] (a new user), as the splash restores it, at the home screen. */
    fun openHome(uid: String = newUser()): MainActivity {
        PrefsStore.putString("login_data_uid", uid)
        val splash = AppHost.launch()
        await { AdConfigHolder.adConfig != null } // the splash's config, so the home screen asks for none
        val main = AppHost.waitForNext(splash) as MainActivity
        // A non-empty list shows that the home screen's first request has answered.
        await { main.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 0 }
        return main
    }

    /** Runs the main looper until [done] holds (network replies arrive on it). */
    fun await(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // Each loop drains due looper tasks, tests the condition, then sleeps 20 ms so background
        // threads can deliver.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // check throws IllegalStateException once the timeout has passed.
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
        // These singletons outlive a test, so without this reset the next test would start with
        // the previous login and config.
        LoginManager.isLogin = false
        LoginManager.userId = null
        AdConfigHolder.adConfig = null
        PrefsStore.clear() // PrefsStore keeps the first test's preferences object: empty it
        // The device is online: its active network reaches the internet.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Set on the current active network, so capability queries for that network report
        // internet access.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * The requests a test leaves running answer within it: an answer that reached the main thread
     * after the test would lay out its screens in the next test's set-up, before any app exists.
     */
    @After
    fun requestsAnswered() {
        // The dispatcher of the Retrofit client's OkHttpClient counts the calls still in flight.
        val http = RetrofitClient.instance.retrofit.callFactory() as OkHttpClient
        var quiet = 0
        // Requires more than five consecutive polls with no running calls, roughly 100 ms, so a
        // reply that starts another request is waited for as well.
        TestServer.await { if (http.dispatcher.runningCallsCount() == 0) quiet++ else quiet = 0; quiet > 5 }
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Touching the lazy property starts the server and sets api.base.url before any test
            // creates the app.
            TestServer.server
        }
    }
}
