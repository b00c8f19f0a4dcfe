/*
 * Tests StartPageActivity on each of its launch paths: a cold start that restores a saved login, a
 * hot start after the app was away longer than the configured hot_start interval, entry through
 * the custom-scheme link, and a launch that only brought the task to the front. Activities are
 * driven through Robolectric's controller lifecycle calls. The next activity each one started is
 * read from its shadow and built by hand, so every test controls when each screen exists.
 */
package com.galmefen.encyclopedias

import android.content.Intent
import android.net.Uri
import app.ad.AdConfigHolder
import app.ad.LoginManager
import app.util.PrefsStore
import com.galmefen.encyclopedias.linked.UriSchemeProcessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SplashTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The package's launcher intent, as a tap on the launcher icon sends it, with NEW_TASK added.
     */
    private fun launcherIntent() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** The splash restores the saved login, fetches the ad config, sends the device, then opens the home screen. */
    @Test
    fun splashRestoresTheLoginLoadsTheConfigAndSendsTheDevice() {
        val uid = TestServer.newUser()
        PrefsStore.putString("login_data_uid", uid)
        val splash = AppHost.launch()
        // The login is restored synchronously during the launch.
        assertEquals(uid, LoginManager.userId)
        assertTrue(LoginManager.isLogin)
        // before the home screen exists (the flag is written only on the server's success)
        TestServer.await { AdConfigHolder.adConfig != null && PrefsStore.contains("is_post_device_data") }
        assertTrue(AppHost.waitForNext(splash) is MainActivity)
    }

    /** Back after more than hot_start seconds: the splash shows, then returns to the screen left. */
    @Test
    fun hotStartShowsTheSplashThenReturnsToTheScreenLeft() {
        PrefsStore.putString("login_data_uid", TestServer.newUser())
        // Built by hand rather than through AppHost so its lifecycle can be paused and stopped
        // later.
        val splash = Robolectric.buildActivity(StartPageActivity::class.java, launcherIntent()).setup()
        TestServer.await { splash.get().isFinishing && AdConfigHolder.adConfig != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash.get()).nextStartedActivity).setup()
        // Stopping the splash leaves main as the only started activity.
        splash.pause().stop()
        // away for less than hot_start (the server's 30 s): nothing opens
        main.pause().stop().restart().resume()
        assertNull(shadowOf(main.get()).nextStartedActivity)
        // Lowering hot_start to 1 second and sleeping 1.1 s of real time, not looper time, makes
        // the next return exceed it.
        AdConfigHolder.adConfig!!.ad!!.hot_start = 1
        main.pause().stop()
        Thread.sleep(1100)
        main.restart().resume()
        // The splash started on resume is built from main's next started intent.
        val hot = Robolectric.buildActivity(StartPageActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        assertFalse(hot.isFinishing)
        TestServer.await { hot.isFinishing }
        assertNull(shadowOf(hot).nextStartedActivity) // no second MainActivity
    }

    /** A link encyclopedias://open starts the app through its launcher and the splash goes on to the home screen. */
    @Test
    fun deepLinkOpensTheApp() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("encyclopedias://open")).addCategory(Intent.CATEGORY_BROWSABLE)
        // The manifest routes the link to UriSchemeProcessActivity.
        assertEquals(UriSchemeProcessActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // It finishes right after forwarding to the splash.
        val forward = Robolectric.buildActivity(UriSchemeProcessActivity::class.java, link).setup().get()
        assertTrue(forward.isFinishing)
        val splash = AppHost.waitForNext(forward)
        assertTrue(splash is StartPageActivity)
        assertFalse(splash.isFinishing)
        assertTrue(AppHost.waitForNext(splash) is MainActivity)
    }

    /** A launch that only brought the running task forward closes the splash at once, opening nothing. */
    @Test
    fun launchBroughtToFrontClosesAtOnce() {
        // BROUGHT_TO_FRONT marks a launch that only resurfaced an existing task.
        val intent = launcherIntent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        val splash = Robolectric.buildActivity(StartPageActivity::class.java, intent).setup().get()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
