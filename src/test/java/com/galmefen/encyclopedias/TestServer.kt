package com.galmefen.encyclopedias

import android.os.Looper
import apiserver.ApiServer
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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

/** Base of the app's Robolectric tests: the backend stand-in runs before the app starts. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestServer.server
        }
    }
}
