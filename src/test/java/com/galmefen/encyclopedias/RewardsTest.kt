/*
 * Drives the home screen's reward flows against the local test server. Each test opens
 * MainActivity for a fresh user, triggers a reward by clicking a view or posting an event-bus
 * event, and checks both the dialog's amount and the coupon total the server reports. The helpers
 * all read the latest dialog Robolectric recorded, so each step first waits until the expected
 * dialog is the newest before reading or tapping it. Ads are closed through the close button of
 * the next activity started from main, and the main looper is idled after taps so posted work runs
 * before assertions.
 */
package com.galmefen.encyclopedias

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ad.LoginManager
import app.util.PrefsStore
import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.net.bean.TaskCompleteCountBean
import com.galmefen.encyclopedias.weight.dialog.CaiRedPacketDialog
import com.galmefen.encyclopedias.weight.dialog.CongratulateDialog
import com.galmefen.encyclopedias.weight.dialog.PiggyBankDialog
import com.galmefen.encyclopedias.weight.dialog.SignDialog
import com.jallelin.common.ccc.net.onCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowViewRootImpl
import java.time.Duration

/** The home screen's rewards: sign-in, piggy bank, bubble, answer and online red packets, task badge. */
class RewardsTest : AppTest() {

    /**
     * Advances the paused main looper by d and runs every task due in that span; with zero it only
     * drains what is already due, while longer spans drive the bubble and balance timers.
     */
    private fun idle(d: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(d)
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Resolves the view in the newest dialog, so it must run only after an await has confirmed
     * which dialog that is.
     */
    private fun text(id: Int) = dialog().findViewById<TextView>(id).text.toString()
    /**
     * Idling after the click lets the dialog's handlers and posted UI updates land before the next
     * assertion.
     */
    private fun tap(id: Int) = dialog().findViewById<View>(id).performClick().also { idle() }
    /**
     * The ad shows as the next activity started from main, and the reward is paid only after its
     * close button is clicked.
     */
    private fun closeAd(main: MainActivity) =
        AppHost.waitForNext(main).findViewById<View>(android.R.id.closeButton).performClick()

    /**
     * Subscribes with no owner and waits, by pumping the main looper through await, until the
     * success callback stores a reply; a failing request never sets it, so await times out with an
     * error.
     */
    private fun <T> call(request: Observable<T>): T {
        var reply: T? = null
        request.onCallback(null) { reply = it }
        TestServer.await { reply != null }
        return reply!!
    }

    /**
     * Reads the balance from the server rather than the screen, so assertions check what was
     * actually credited.
     */
    private fun coupons() = TestServer.userInfo(LoginManager.userId).red_coupons!!.toInt()

    /** Home for [uid]; a user not signed in today gets the sign-in days at once. */
    private fun home(uid: String = TestServer.newUser()): MainActivity =
        TestServer.openHome(uid).also { TestServer.await { dialog() is SignDialog } }

    @Test
    fun signInOpensByItselfAndSignsTodaysDay() {
        val main = home()
        val signNum = main.findViewById<View>(R.id.signNumTv)
        assertEquals(View.VISIBLE, signNum.visibility)
        // The two rows together hold the seven sign-in days.
        assertEquals(7, (dialog().findViewById<ViewGroup>(R.id.lin1).childCount + dialog().findViewById<ViewGroup>(R.id.lin2).childCount))
        val before = coupons()
        tap(R.id.tvSignIn)
        TestServer.await { dialog() is CongratulateDialog }
        assertEquals("100", text(R.id.moneyTv))
        assertEquals(before + 100, coupons())
        tap(R.id.lyVideo)
        assertEquals(View.GONE, signNum.visibility)
        // Tapping 签到 again shows the days, today's already signed.
        val first = dialog()
        main.findViewById<View>(R.id.rlSign).performClick()
        // The identity check skips the dialog shown at start, which stays the latest until the new
        // one opens.
        TestServer.await { dialog() is SignDialog && dialog() !== first }
        assertEquals("已签到", text(R.id.tvSignIn))
        assertEquals(1, TestServer.userInfo(LoginManager.userId).dayIsSign)
    }

    @Test
    fun onALaterLaunchAbove3000CouponsThePiggyBankComesFirstAndPays() {
        // Marks the launch as not the first, the case in which the piggy bank dialog comes before
        // sign-in.
        PrefsStore.putBoolean("is_not_first_to_main", true)
        val uid = TestServer.newUser()
        TestServer.answerRight(uid, 11) // 3300 coupons, 1100 in the piggy bank
        val main = TestServer.openHome(uid)
        TestServer.await { dialog() is PiggyBankDialog }
        assertTrue(ShadowDialog.getShownDialogs().none { it is SignDialog })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rlPiggyBank).visibility)
        assertEquals("1100", text(R.id.moneyTv))
        val piggy = dialog()
        tap(R.id.oktv)
        // The claim's congratulation, and the sign-in days after the piggy bank closed.
        TestServer.await { ShadowDialog.getShownDialogs().let { d -> d.any { it is CongratulateDialog && it.isShowing } && d.any { it is SignDialog } } }
        val info = TestServer.userInfo(uid)
        // The 1100 from the piggy bank on top of 3300 gives 4400, and the bank is left empty.
        assertEquals("4400" to "0", info.red_coupons to info.piggyBank)
        // Tapped again the same day: nothing to take until tomorrow.
        main.findViewById<View>(R.id.rlPiggyBank).performClick()
        TestServer.await { dialog() is PiggyBankDialog && dialog() !== piggy }
        assertEquals("明日可领", text(R.id.oktv))
    }

    @Test
    fun bubbleClickEventPaysThenShowsTheRewardAndHidesTheBubbleFor5s() {
        val main = home()
        val before = coupons()
        // Posting the bubble-click event starts the reward, which shows an ad before paying.
        LiveEventBus.get(LoginManager.QPHB_CLICK_EVENT, TaskCompleteCountBean::class.java).post(TaskCompleteCountBean(0, 0, 0))
        closeAd(main)
        TestServer.await { dialog() is CongratulateDialog }
        assertEquals("200", text(R.id.moneyTv))
        assertEquals(before + 200, coupons())
        tap(R.id.lyVideo)
        val ball = main.findViewById<View>(R.id.ballView)
        // Once the reward is collected, the bubble hides and the amount shows in the red money
        // label.
        assertEquals(View.GONE, ball.visibility)
        assertEquals("+200", main.findViewById<TextView>(R.id.cqgRedMoneyTv).text.toString())
        // Five seconds of looper time bring the bubble back.
        idle(Duration.ofSeconds(5))
        assertEquals(View.VISIBLE, ball.visibility)
    }

    @Test
    fun answerRedPacketOpensAfterTheAdAndIsGoneOnceTaken() {
        val uid = TestServer.newUser()
        TestServer.answerRight(uid, 5) // one answer red packet
        val main = home(uid)
        val count = main.findViewById<TextView>(R.id.ktxNumTv)
        // The count arrives from the server asynchronously, so the test waits for it before
        // reading.
        TestServer.await { count.visibility == View.VISIBLE }
        assertEquals("1", count.text.toString())
        val before = coupons()
        main.findViewById<View>(R.id.zxhb).performClick()
        TestServer.await { dialog() is CaiRedPacketDialog }
        // Opening the packet plays an ad, and closing it leads to the 1000-coupon reward.
        tap(R.id.ivHb)
        closeAd(main)
        TestServer.await { dialog() is CongratulateDialog }
        assertEquals("1000", text(R.id.moneyTv))
        assertEquals(before + 1000, coupons())
        tap(R.id.lyVideo)
        assertEquals(View.GONE, count.visibility)
        assertEquals("+1000", main.findViewById<TextView>(R.id.cqgRedMoneyTv).text.toString())
        // None left: the packet no longer opens.
        val last = dialog()
        main.findViewById<View>(R.id.zxhb).performClick()
        idle()
        // The latest dialog is unchanged, so the click opened nothing new.
        assertSame(last, dialog())
    }

    @Test
    fun everyThreeMinutesOnlineTimeIsReportedAndAGrantedPacketOpensWhileTheWindowHasFocus() {
        val main = home()
        val uid = LoginManager.userId
        // Closes the sign-in dialog so that later dialogs become the latest.
        tap(R.id.ivBack)
        // A granted packet while the window lacks focus (Robolectric's default) opens nothing.
        idle(Duration.ofMinutes(3))
        // Three minutes of looper time trigger the online-time report, and the server then counts
        // one granted packet.
        TestServer.await { TestServer.userInfo(uid).onlineRedNum == 1 }
        // The real sleep lets the reply thread deliver before idling, so any dialog it opened
        // would already be recorded.
        Thread.sleep(300)
        idle()
        assertTrue(ShadowDialog.getShownDialogs().none { it is CaiRedPacketDialog })
        // Gives the window focus, without which the granted packet does not open.
        Shadow.extract<ShadowViewRootImpl>(main.window.decorView.viewRootImpl).callWindowFocusChanged(true)
        idle(Duration.ofMinutes(3))
        TestServer.await { dialog() is CaiRedPacketDialog }
        val before = coupons()
        tap(R.id.ivHb)
        closeAd(main)
        TestServer.await { dialog() is CongratulateDialog }
        assertEquals("500", text(R.id.moneyTv))
        assertEquals(before + 500, coupons())
        assertEquals(1, TestServer.userInfo(uid).onlineRedNum)
        tap(R.id.lyVideo)
        assertEquals("+500", main.findViewById<TextView>(R.id.cqgRedMoneyTv).text.toString())
        // The balance counts up to the new figure (500 coupons = 0.05 yuan).
        val balance = main.findViewById<TextView>(R.id.moneyTv)
        // Each pass advances one second of looper time, so the count-up animation steps until the
        // label starts with 0.05.
        TestServer.await { idle(Duration.ofSeconds(1)).let { balance.text.startsWith("0.05") } }
    }

    @Test
    fun taskBadgeShowsTheNumberOfClaimableTasks() {
        val uid = TestServer.newUser()
        // Three video reports complete one task, so the badge shows 1.
        repeat(3) { call(apiService().watchVideoApi(uid, 0)) } // 观看3次视频 done
        val badge = home(uid).findViewById<TextView>(R.id.taskNumTv)
        TestServer.await { badge.visibility == View.VISIBLE }
        assertEquals("1", badge.text.toString())
    }
}
