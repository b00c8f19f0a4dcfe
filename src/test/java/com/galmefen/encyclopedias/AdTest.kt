package com.galmefen.encyclopedias

import adsdk.StandInAdActivity
import android.view.View
import app.ad.AdConfigHolder
import app.ad.LoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AdTest : AppTest() {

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
    }

    @Test
    fun withRewardAdsOffTheBubbleIsPaidAtOnce() {
        val main = TestServer.openHome()
        AdConfigHolder.adConfig!!.ad!!.open_jili = 0
        val before = coupons()
        main.findViewById<View>(R.id.relativeLayout3).performClick()
        TestServer.await { coupons() > before }
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
