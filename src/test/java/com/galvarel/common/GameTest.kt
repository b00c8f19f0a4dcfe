/*
 * Shared setup for the game SDK's tests. GameTestServer starts the game server once per
 * Robolectric sandbox on a free port and publishes its URL in a system property. It must exist
 * before the SDK's clients read that property, which startServer ensures. Before each test,
 * newProcess resets by reflection the static fields the SDK keeps across Applications, clears
 * recorded calls and server events, and installs the downloads provider package. The companion's
 * helpers launch the game, bring up started activities and turn the main looper.
 */
package com.galvarel.common

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import app.shop.ShopManager
import com.galmefen.encyclopedias.TestServer
import com.milefen.gaming.GameSDK
import com.milefen.gaming.toolbox.payment.PayTools
import com.milefen.gaming.toolbox.update.UpdateManager
import com.tencent.mm.opensdk.openapi.WXStandIn
import com.umeng.commonsdk.UMConfigure
import gameserver.GameServer
import gameserver.GameState
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platform.gamecenter.service.core.GameCenterManager
import sdk.reporting.LocalConfigManager
import java.time.Duration

/**
 * The game SDK's servers stand-in (stubs/gameserver), started once per Robolectric sandbox before
 * the SDK's clients load, and the SDK pointed at it through the gamesdk.server.url setting.
 */
object GameTestServer {
    val server by lazy {
        // Port 0 lets the system pick a free port; the URL property is set from the port actually
        // bound.
        GameServer.start(0).also { System.setProperty("gamesdk.server.url", "http://127.0.0.1:${it.address.port}") }
    }
    /**
     * Read from the running server on each access, so tests always see its current events and
     * users.
     */
    val state: GameState get() = GameServer.state(server)
}

/**
 * Base of the game SDK's tests: each test starts as a new process does (Robolectric gives each
 * test a new Application, while the SDK's statics outlive it, so they are cleared here).
 */
@RunWith(RobolectricTestRunner::class)
abstract class GameTest {
    val state get() = GameTestServer.state

    @Before
    fun newProcess() {
        clear(GameSDK::class.java, "initialized", false)
        // A zero last-shown time keeps an earlier test's interstitial from holding back the first
        // one here under the 30 s interval.
        clear(GameSDK::class.java, "lastInterstitialShown", 0L)
        // A null instance makes getInstance build a new one, so the user id starts empty again.
        clear(LocalConfigManager::class.java, "instance", null)
        clear(UMConfigure::class.java, "initialized", false)
        clear(GalvarelActivity::class.java, "loginSuccess", false)
        clear(GalvarelActivity::class.java, "loginInProgress", false)
        clear(GalvarelActivity::class.java, "loginListener", null)
        clear(GalnovioGamingSDKBridge::class.java, "instance", null)
        clear(UpdateManager::class.java, "instance", null)
        clear(PayTools::class.java, "instance", null)
        clear(ShopManager::class.java, "instance", null)
        GameCenterManager.getInstance().calls.clear()
        WXStandIn.reset()
        // Server events from earlier tests are dropped, so state.events sees only this test's.
        state.clearEvents()
        // a device has the system's download provider
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(
            PackageInfo().apply { packageName = "com.android.providers.downloads"; applicationInfo = ApplicationInfo().apply { packageName = "com.android.providers.downloads" } })
    }

    private fun clear(cls: Class<*>, field: String, value: Any?) {
        // A null receiver sets the static field; the field must be static, or set fails.
        cls.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading the lazy property is what starts the server.
            GameTestServer.server
        }

        /** GalvarelActivity sent the launcher intent (ACTION_MAIN, CATEGORY_LAUNCHER, a new task), as a launcher does. */
        fun launch(): GalvarelActivity {
            val app = RuntimeEnvironment.getApplication()
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, GalvarelActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // setup takes the activity through create, start and resume, as the launcher's start
            // would.
            return Robolectric.buildActivity(GalvarelActivity::class.java, intent).setup().get()
        }

        /** Brings up the activity that [from] started last, or null. */
        fun next(from: Activity): Activity? {
            // Each call consumes the next recorded started intent; null means nothing more was
            // started.
            val next = shadowOf(from).nextStartedActivity ?: return null
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            // The activity is built from the started intent, so its extras such as a placement id
            // reach it.
            return Robolectric.buildActivity(cls, next).setup().get()
        }

        /** Runs the main looper until [done] holds (replies from the server arrive on it). */
        fun await(timeoutMs: Long = 10_000, done: () -> Boolean) = TestServer.await(timeoutMs, done)

        /**
         * With zero seconds only tasks already due run; larger values also fire delayed ones, such
         * as the splash's 5 s end.
         */
        fun runFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }
}
