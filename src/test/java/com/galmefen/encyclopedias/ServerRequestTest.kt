package com.galmefen.encyclopedias

import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.net.bean.UserInfoBean
import com.jallelin.common.ccc.net.exception.ApiException
import com.jallelin.common.ccc.net.onCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ServerRequestTest : AppTest() {

    /** The stand-in refuses unencrypted requests, so an answer proves the request cipher too. */
    @Test
    fun encryptedRequestIsAnsweredAndARefusalIsToasted() {
        var info: UserInfoBean? = null
        apiService().userInfoApi("10001").onCallback(null) { info = it.data }
        TestServer.await { info != null }
        assertEquals("答题小能手", info!!.nickname)

        var refused: ApiException? = null
        apiService().userInfoApi("no-such-user").onCallback(null, failFun = { refused = it })
        TestServer.await { refused != null }
        assertEquals("用户不存在", refused!!.msg)
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast())
    }
}
