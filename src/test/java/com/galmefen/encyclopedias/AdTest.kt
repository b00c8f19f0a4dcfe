/*
 * Drives the bubble red packet from the home screen against TestServer. The tap opens a
 * StandInAdActivity, and the coupon balance stays put until the ad is closed. Afterwards the
 * server's daily task list shows one watched video.
 */
package com.galmefen.encyclopedias

import adsdk.StandInAdActivity
import android.view.View
import app.ad.LoginManager
import com.galmefen.encyclopedias.net.apiService
import com.jallelin.common.ccc.net.onCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AdTest : AppTest() {

    /**
     * Reads the signed-in user's red_coupons from the server as an Int; the !! fails the test when
     * the field is missing.
     */
    private fun coupons() = TestServer.userInfo(LoginManager.userId).red_coupons!!.toInt()

    /** The bubble red packet with reward ads on (the server's config): ad, then the reward. */
    @Test
    fun bubbleRedPacketShowsTheAdAndIsPaidWhenItEnds() {
        val main = TestServer.openHome()
        val before = coupons()
        main.findViewById<View>(R.id.relativeLayout3).performClick()
        val ad = AppHost.waitForNext(main)
        assertTrue(ad is StandInAdActivity)
        assertEquals(before, coupons()) // nothing is paid before the ad ends
        ad.findViewById<View>(android.R.id.closeButton).performClick()
        TestServer.await { coupons() > before }
        // The watched video is reported (Ad/adRecord): the daily video task counts it.
        var videos: Int? = null
        // The callback runs later, so videos stays null until it does, and the await below polls
        // for it.
        apiService().everydayTaskListApi(LoginManager.userId).onCallback(null) { list ->
            videos = list.data!!.first { it.title == "观看3次视频" }.complete_number
        }
        TestServer.await { videos != null }
        assertEquals(1, videos)
    }
}
