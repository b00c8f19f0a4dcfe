/*
 * Tests of GalnovioGamingSDKBridge's calls as the game makes them through UnityGameExample, each
 * on a started GalvarelActivity whose cloud config has arrived. For every ad the test follows two
 * paths: the codes the game receives under an ad id, read by game.codes, and the Java listener's
 * calls, recorded by a dynamic proxy. Events are checked where they land: on the server through
 * state.events, and in the Umeng and game-centre classes that record their calls. runFor(0) runs
 * whatever is queued on the main looper without moving the clock, which is how bridge replies and
 * started pages are delivered.
 */
package com.galvarel.common

import adsdk.StandInAdActivity
import com.milefen.adsdk.activity.GalnovioPolicyActivity
import com.milefen.adsdk.ui.GalnovioSplashActivity
import com.milefen.gaming.GameSDK
import game.sdk.core.util.DurationUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.analytics.game.UMGameAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import platform.gamecenter.service.core.GameCenterManager
import sdk.reporting.ErrorReporter
import java.lang.reflect.Proxy

/** The bridge's handlers as the game calls them, through UnityGameExample, after the game's start. */
class BridgeTest : GameTest() {

    /** The started game, its splash set aside, with the heartbeat's cloud config in. */
    private fun started(): GalvarelActivity = launch().also {
        // The launch's splash start is taken off the queue, so next(activity) later returns the ad
        // page and not the splash.
        shadowOf(it).nextStartedActivity
        // Waits until the interstitial interval reads 30, the gap the interstitial checks below
        // rely on.
        await { GalnovioGamingSDKBridge.getInstance().getCloudConfig("yl_inter_interval", "") == "30" }
    }

    @Test
    fun rewardVideoPaysOutAndTheIntervalHoldsBackInterstitials() {
        val activity = started()
        val game = UnityGameExample()
        // Each entry is the method name, with the arguments in brackets when there are any, e.g.
        // onRewardedVideoAdClosed(true).
        val java = mutableListOf<String>() // the Java-side GalnovioAdListener's calls
        game.sdk.setAdListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GalnovioAdListener::class.java)) { _, m, args ->
            java += m.name + (args?.joinToString(",", "(", ")") ?: ""); null
        } as GalnovioAdListener)

        game.sdk.loadVideoAd()
        // The load's reply is queued on the main looper, so the video is only ready after this
        // run.
        runFor(0)
        assertTrue(game.sdk.videoIsReady())
        game.sdk.showVideo("revive")
        // Showing the video starts an ad activity, which next() brings up so the test can close
        // it.
        val ad = next(activity) as StandInAdActivity
        runFor(0)
        ad.finish() // the user closes the ad after watching it
        runFor(0)
        assertEquals(listOf(3, 4, 1), game.codes(1003)) // loaded, started, closed with the reward
        assertEquals(listOf("onRewardedVideoAdLoaded", "onRewardedVideoAdPlayStart", "onRewardedVideoAdClosed(true)"), java)
        await { state.events("yl_ads_rewarded_reward").isNotEmpty() && state.events("yl_ads_rewarded_imp").isNotEmpty() }
        assertEquals("revive", state.events("yl_ads_rewarded_reward")[0].entry["place"])
        assertTrue(MobclickAgent.getEvents().any { it.id == "yl_ads_rewarded_reward" && it.params["place"] == "revive" })
        assertTrue(game.sdk.videoIsReady()) // the next one loaded after the close
        game.sdk.loadVideoAd() // a load while one is ready answers both sides at once
        runFor(0)
        // The ready video is reported as loaded again under 1003, with the listener's last call
        // matching.
        assertEquals(3, game.codes(1003).last())
        assertEquals("onRewardedVideoAdLoaded", java.last())

        // an interstitial shown before any load says "show error" instead of crashing
        game.sdk.showInterstitialAd("menu")
        runFor(0)
        // The failed show reports 5 under the interstitial id 1002.
        assertEquals(listOf(5), game.codes(1002))
        // Nothing loaded the interstitial explicitly, yet it is ready after the failed show.
        assertTrue(game.sdk.interstitialIsReady())
        game.sdk.showInterstitialAd("menu")
        (next(activity) as StandInAdActivity).finish()
        runFor(0)
        assertEquals(listOf(5, 4, 1), game.codes(1002))
        await { state.events("yl_ads_interstitial_imp").isNotEmpty() }
        // within the cloud config's 30 s another is refused; the image interstitial has no such gate
        assertTrue(game.sdk.interstitialIsReady())
        game.sdk.showInterstitialAd("menu")
        runFor(0)
        // No ad page was started: the second show falls within the 30 s interval.
        assertNull(shadowOf(activity).nextStartedActivity)
        // The refusal is reported with the same code 5 as the earlier failed show.
        assertEquals(listOf(5, 4, 1, 5), game.codes(1002))
        game.sdk.loadInterstitialImageAd()
        runFor(0)
        game.sdk.showInterstitialImageAd("menu")
        (next(activity) as StandInAdActivity).finish()
        runFor(0)
        // The image interstitial loads, starts and closes under 1004 despite the interval.
        assertEquals(listOf(3, 4, 1), game.codes(1004))
    }

    @Test
    fun eventsAndLevelsReachTheEventReport() {
        started()
        await { DurationUtils.getSessionDuration() > 0 } // custom events are reported once the session has run a second
        val sdk = UnityGameExample().sdk
        UMGameAgent.clearEvents()
        sdk.onEnterLaunchLoading()
        sdk.onEnterGame()
        sdk.event("open_shop")
        sdk.eventMap("buy", """{"item":"sword","n":3}""")
        sdk.startGameLevel("forest")
        sdk.finishGameLevel("forest")
        sdk.failGameLevel("forest")
        sdk.startLevel("3")
        sdk.finishLevel("3")
        sdk.failLevel("boss") // a name that is no number goes to Umeng alone
        sdk.startLevel("") // and so does an empty one
        sdk.failLevel("12345678901") // and one too long for a number
        sdk.setUserLevel(7)
        sdk.onUserGuideStep("2_open_shop")
        sdk.onUserGuideStep("2_open_shop") // once only
        sdk.sendIapReward("""{"goodsId":1}""")
        sdk.showIapProduct("2")
        await { state.events("yl_user_pay_show_product").isNotEmpty() }
        fun params(name: String) = state.events(name).map { it.params }
        // Each lifecycle and custom event is reported exactly once.
        assertEquals(1, params("yl_enter_loading").size)
        assertEquals(1, params("yl_enter_game").size)
        assertEquals(1, params("open_shop").size)
        // JSON numbers arrive as doubles, so n is 3.0; filterKeys drops any extra params the
        // report adds.
        assertEquals(mapOf("item" to "sword", "n" to 3.0), params("buy")[0].filterKeys { it == "item" || it == "n" })
        // The level number given to the named level "forest" is taken as reported. Start, complete
        // and fail must all carry it, while "3" passes through unchanged.
        val level = params("yl_level_start")[0]["level"]
        assertEquals("forest", params("yl_level_start")[0]["level_name"])
        assertEquals(listOf(level, "3"), params("yl_level_start").map { it["level"] })
        assertEquals(listOf(level, "3"), params("yl_level_complete").map { it["level"] })
        // Only forest's failure reached the report, since the other failures went to Umeng alone.
        assertEquals(listOf(level), params("yl_level_fail").map { it["level"] })
        // The Umeng game agent records each call as method name, colon, level name.
        assertTrue(UMGameAgent.getEvents().containsAll(listOf("failLevel:boss", "startLevel:", "failLevel:12345678901")))
        assertEquals(7.0, params("yl_user_level")[0]["user_level"])
        // "2_open_shop" splits at the underscore into index 2.0 and description open_shop, and the
        // repeated step adds no second entry.
        assertEquals(listOf(2.0 to "open_shop"), params("yl_user_guide_step").map { it["yl_step_index"] to it["yl_step_desc"] })
        assertEquals("""{"goodsId":1}""", params("yl_user_pay_send_reward")[0]["send_step"])
        // an SDK failure goes out as an error event with its stack trace
        ErrorReporter.report(IllegalStateException("boom"), "JSONSender")
        val error = state.events("err_exception")[0].entry["msg"] as String
        // The message is the tag, a colon, the exception, then the stack frames after a tab.
        // Finding this test's method in it proves the trace is the caller's.
        assertTrue(error, error.startsWith("JSONSender: java.lang.IllegalStateException: boom\tat ") && error.contains("BridgeTest.eventsAndLevelsReachTheEventReport"))
    }

    @Test
    fun cloudConfigAnswersAndTheNoAdsSwitchTurnsBackOff() {
        val first = started()
        val sdk = UnityGameExample().sdk
        // This key comes from the server's cloud config; the unknown key below falls back to the
        // default.
        assertEquals("0.0.0", sdk.getCloudConfig("iap_debug_version", "none"))
        assertEquals("none", sdk.getCloudConfig("no_such_key", "none"))
        sdk.closeSplashAd(true)
        assertTrue(GameSDK.isCloseSplashAd())
        sdk.closeSplashAd(false) // the switch goes back: the next start has its splash again
        // Started intents are drained so the one read below belongs to the second launch.
        while (shadowOf(first).nextStartedActivity != null) Unit
        val game = launch()
        // With the switch off again, the new launch starts the splash activity.
        assertEquals(GalnovioSplashActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
    }

    @Test
    fun gameCentreCallsReachTheChannelServiceAndThePolicyPageOpensFromTheGameThread() {
        val activity = started()
        val sdk = UnityGameExample().sdk
        sdk.requstAuth()
        sdk.enterHomeScene()
        sdk.exitHomeScene()
        sdk.goGameCenter()
        sdk.exitGame()
        // GameCenterManager records each call by name, in call order.
        assertEquals(listOf("requestAuth", "enterHomeScene", "exitHomeScene", "goGameCenter", "exitGame"), GameCenterManager.getInstance().calls)
        // Unity's scripts run on their own thread, not Android's main one
        Thread { sdk.showPolicyPage() }.apply { start(); join() }
        // Right after the background thread ends nothing has started, because the page is posted
        // to the main looper.
        assertNull(shadowOf(activity).nextStartedActivity)
        runFor(0)
        val page = next(activity)
        assertTrue(page is GalnovioPolicyActivity)
        // The page opened from the other thread stays open.
        assertFalse(page!!.isFinishing)
    }
}
