/*
 * Checks the app's request path against the local server. A real user lookup succeeds, and a
 * refused one surfaces the server's message both as an ApiException and as a toast. A connection
 * the server drops fails with the network error text. The second test installs a handler that
 * records each request's content type and closes the exchange without answering, then removes it
 * in finally so later tests get the normal route back.
 */
package com.galmefen.encyclopedias

import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.net.bean.UserInfoBean
import com.jallelin.common.ccc.net.exception.ApiException
import com.jallelin.common.ccc.net.onCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList

class ServerRequestTest : AppTest() {

    /** The stand-in refuses unencrypted requests, so an answer proves the request cipher too. */
    @Test
    fun encryptedRequestIsAnsweredAndARefusalIsToasted() {
        var info: UserInfoBean? = null
        apiService().userInfoApi("10001").onCallback(null) { info = it.data }
        TestServer.await { info != null }
        assertEquals("答题小能手", info!!.nickname)

        var refused: ApiException? = null
        // failFun receives the refusal, and the toast check below shows that a message is still
        // toasted when a fail handler is given.
        apiService().userInfoApi("no-such-user").onCallback(null, failFun = { refused = it })
        TestServer.await { refused != null }
        assertEquals("用户不存在", refused!!.msg)
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast())
    }

    /** A request the connection drops fails as a network error, and is not sent again unencrypted. */
    @Test
    fun aDroppedRequestFailsAndIsNeverSentUnencrypted() {
        val types = CopyOnWriteArrayList<String>()
        // Records the Content-Type of every attempt, then closes the exchange with no response.
        TestServer.server.createContext("/v1/User/userInfo") { types += it.requestHeaders.getFirst("Content-Type"); it.close() }
        try {
            var failed: ApiException? = null
            apiService().userInfoApi("10001").onCallback(null, failFun = { failed = it })
            TestServer.await { failed != null }
            assertEquals("网络异常，请稍后重试", failed!!.msg)
            // Every attempt, any retry included, went out as multipart form data.
            assertTrue(types.isNotEmpty() && types.all { it.startsWith("multipart/form-data") })
        } finally {
            TestServer.server.removeContext("/v1/User/userInfo")
        }
    }
}
