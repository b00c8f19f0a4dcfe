/*
 * Tests of how the game starts: launch through GalvarelActivity, return from the background, a
 * game's own activity through GalnovioSplashConfig, the no-ads switch, the launch screen and the
 * policy page. Each follows the splash by running the main looper's clock through its 5 s ad and
 * reading the started intents. The permission request always comes after the splash and uses
 * request code 10010.
 */
package com.galvarel.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.milefen.adsdk.ui.GalnovioSplashView
import platform.gamecenter.service.core.GameCenterManager
import android.widget.TextView
import ads.core.sdk.manager.AdManager
import com.milefen.adsdk.activity.GalnovioPolicyActivity
import com.milefen.adsdk.ui.GalnovioLaunchActivity
import com.milefen.adsdk.ui.GalnovioSplashActivity
import com.milefen.gaming.GalnovioConfig
import com.milefen.gaming.GalnovioEvents
import com.milefen.gaming.GameSDK
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.reporting.LocalConfigManager
import java.lang.reflect.Proxy
import java.util.Properties

class GameStartTest : GameTest() {

    @Test
    fun startShowsTheSplashThenAsksForPermissionsAndSignsIn() {
        val game = launch()
        // The launch has already handed the dmp app id to the event adapter's params.
        assertEquals("dmp_app_id_placeholder", GalnovioEvents.adapterParams["dmp"])
        assertTrue(AdManager.getInstance().isInitialized)
        // the heartbeat's cloud config and the login arrive from the server
        await { GalvarelActivity.loginSuccess && GalnovioConfig.getString("iap_debug_version", "none") == "0.0.0" }
        assertNotNull(state.user(LocalConfigManager.getInstance().reUserId))

        // The splash is a separate activity started by the launch; next() brings it up.
        val splash = next(game) as GalnovioSplashActivity
        runFor(1)
        await { state.events("yl_ads_splash_imp").isNotEmpty() } // the ad shows and the event reaches the server
        assertNull(shadowOf(game).lastRequestedPermission) // nothing asked while the ad runs
        runFor(6) // the ad's 5 s run out
        assertTrue(splash.isFinishing)
        val asked = shadowOf(game).lastRequestedPermission
        // 10010 is the SDK's request code, checked the same way in the tests below.
        assertEquals(10010, asked.requestCode)
        assertTrue(Manifest.permission.READ_PHONE_STATE in asked.requestedPermissions)
        // Answers with a grant for every permission asked, as a user accepting all would.
        game.onRequestPermissionsResult(10010, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    @Test
    fun comingBackAfterTheIntervalShowsTheSplashInTheWindowAndAKeyExits() {
        // Built with a controller instead of launch() so the same instance can be paused, stopped
        // and resumed later.
        val controller = Robolectric.buildActivity(GalvarelActivity::class.java).setup()
        val game = controller.get()
        // The splash is built from the intent the game started, so it gets that intent's extras.
        val splash = Robolectric.buildActivity(GalnovioSplashActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        runFor(7) // the launch splash runs out
        splash.pause().stop().destroy()
        controller.pause().stop()
        GalvarelActivity.setBackgroundTime(game, System.currentTimeMillis() - 20_000) // away 20 s, over the 15 s of the cloud config
        controller.start().resume()
        runFor(1)
        // On return, the splash is a view added to the game's window, not a new activity.
        assertTrue(game.splashView?.parent != null)
        runFor(6)
        // After its 5 s run the view is removed and the field cleared.
        assertNull(game.splashView)
        game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertFalse("exitGame" in GameCenterManager.getInstance().calls) // other keys keep their own handling
        game.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        game.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals("exitGame", GameCenterManager.getInstance().calls.last())
        // Back asks the game centre to exit but leaves the activity open.
        assertFalse(game.isFinishing) // the exit flow decides, back does not close the game as well
    }

    @Test
    fun gamesOwnActivityStartsThroughTheSplashConfig() {
        val game = Robolectric.buildActivity(GameActivityExample::class.java).setup().get()
        runFor(1)
        val decor = game.window.decorView as ViewGroup
        // The splash is added straight to the decor view of the game's own activity.
        assertTrue((0 until decor.childCount).any { decor.getChildAt(it) is GalnovioSplashView })
        // another activity comes to the top while the splash runs
        val top = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Reported as GameActivityExample.onResume reports itself, so the SDK treats top as the
        // current activity.
        GalnovioSplashConfig.updateCurrentActivity(top)
        runFor(6)
        assertTrue((0 until decor.childCount).none { decor.getChildAt(it) is GalnovioSplashView })
        // The request after the splash goes to the activity reported last, not to the one that
        // showed the splash.
        assertEquals(10010, shadowOf(top).lastRequestedPermission.requestCode)
    }

    @Test
    fun gamesOwnActivityWithoutASplashPlacementStillAsksForPermissions() {
        // Reading any key loads the properties first, so the private field read next is filled.
        PropertiesUtils.getBasicConfigValueFromAssets("mPlacementId_splash_all") // the build's settings, loaded
        val config = PropertiesUtils::class.java.getDeclaredField("properties").apply { isAccessible = true }.get(null) as Properties
        // setProperty returns the old value, which the finally block restores so later tests in
        // this sandbox see the build's setting.
        val placement = config.setProperty("mPlacementId_splash_all", "xxx") // "xxx": not set
        try {
            val game = Robolectric.buildActivity(GameActivityExample::class.java).setup().get()
            // With no usable splash placement, creating the activity asks for permissions at once.
            assertEquals(10010, shadowOf(game).lastRequestedPermission.requestCode)
        } finally {
            config.setProperty("mPlacementId_splash_all", placement as String)
        }
    }

    @Test
    fun noAdsFlagSkipsTheSplashButNotThePermissions() {
        val first = launch() // a first start stores the flag, as the game's "no ads" purchase does
        GalnovioGamingSDKBridge.getInstance().closeSplashAd(true)
        while (shadowOf(first).nextStartedActivity != null) Unit // its splash
        val game = launch()
        assertTrue(GameSDK.isCloseSplashAd())
        // generateSequence keeps reading started intents until null, collecting all of them.
        val started = generateSequence { shadowOf(game).nextStartedActivity }.toList()
        assertTrue(started.none { it.component?.className == GalnovioSplashActivity::class.java.name })
        assertEquals(10010, shadowOf(game).lastRequestedPermission.requestCode)
    }

    @Test
    fun launchScreenShowsItsAdAndClosesWhenItEnds() {
        // Initialized directly, because this test builds the launch screen without
        // GalvarelActivity.
        GameSDK.initialize(RuntimeEnvironment.getApplication(), null)
        val intent = Intent(RuntimeEnvironment.getApplication(), GalnovioLaunchActivity::class.java).putExtra("splash_placement_id", "p1")
        val screen = Robolectric.buildActivity(GalnovioLaunchActivity::class.java, intent).setup().get()
        runFor(1)
        // At 1 s the 5 s ad is still running; by 6 s the screen has closed.
        assertFalse(screen.isFinishing)
        runFor(5)
        assertTrue(screen.isFinishing)
        // without a placement there is no ad: the splash screen closes at once and says so, once
        val heard = mutableListOf<String>()
        GalnovioSplashActivity.setListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GalnovioSplashActivity.SplashActivityListener::class.java)) { _, m, _ ->
            heard += m.name; null
        } as GalnovioSplashActivity.SplashActivityListener)
        // Built without an intent, so there is no placement id.
        val empty = Robolectric.buildActivity(GalnovioSplashActivity::class.java).setup().get()
        assertTrue(empty.isFinishing)
        empty.onAdDismiss() // a late dismiss from the network
        // One dismiss only, although onAdDismiss came again after the screen had closed.
        assertEquals(listOf("onActivityDismiss"), heard)
    }

    @Test
    fun policyPageShowsTheAppNameAndBackCloses() {
        val game = launch()
        shadowOf(game).nextStartedActivity // the splash
        GalnovioGamingSDKBridge.getInstance().showPolicyPage()
        runFor(0)
        val page = next(game) as GalnovioPolicyActivity
        val text = page.findViewById<TextView>(com.milefen.adsdk.R.id.tv_policy_txt).text.toString()
        // The policy text carries the app's name in place of the generic wording.
        assertTrue(text.contains("Encyclopedias") && !text.contains("本游戏"))
        page.findViewById<View>(com.milefen.adsdk.R.id.btn_back).performClick()
        assertTrue(page.isFinishing)
    }
}
