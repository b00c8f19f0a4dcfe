/*
 * Robolectric tests of the withdrawal page, run against TestServer and reading the server's state
 * as well as the screen. openWithdrawal is the shared setup: it creates a user on the server,
 * opens home, clicks through to WithdrawalActivity and waits for the amount grid. The tests then
 * click views and inspect texts, toasts and dialogs. TestServer.await runs the main looper until a
 * server reply has changed the screen. idle(seconds) moves the looper clock through timed UI: the
 * balance count-up, the 3 s return home and the 5 s pause between videos.
 */
package com.galmefen.encyclopedias

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ad.LoginManager
import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.ui.activity.WithdrawalActivity
import com.galmefen.encyclopedias.ui.adapter.CashWithAdapter
import com.galmefen.encyclopedias.weight.dialog.CongratulateDialog
import com.galmefen.encyclopedias.weight.dialog.WithCashRecordDialog
import com.galmefen.encyclopedias.weight.dialog.WithdrawalSuccessDialog
import com.jallelin.common.ccc.net.onCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class WithdrawalTest : AppTest() {

    /**
     * Moves the main looper's clock forward by whole seconds and runs every task due in that span,
     * so the page's delays pass without real waiting.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Reads the balance from the server rather than the screen, so assertions prove what was paid;
     * the !! fails the test if the server holds no coupon count.
     */
    private fun coupons() = TestServer.userInfo(LoginManager.userId).red_coupons!!.toInt()

    /** Home with a user who has answered [right] questions right (300 coupons each) and withdrawn [taken], then 提现. */
    private fun openWithdrawal(right: Int, taken: String? = null): Pair<MainActivity, WithdrawalActivity> {
        val uid = TestServer.newUser()
        TestServer.answerRight(uid, right)
        // Any earlier withdrawal goes through the real API before home opens, so the page loads
        // already seeing it.
        taken?.let { cash(uid, it) }
        val main = TestServer.openHome(uid)
        main.findViewById<View>(R.id.lot_answer_correct).performClick()
        // waitForNext brings up whatever the click started; the cast fails the test if it is not
        // the withdrawal page.
        val page = AppHost.waitForNext(main) as WithdrawalActivity
        // The grid fills only once the amount list arrives from the server; without this wait,
        // later getChildAt calls would return null.
        TestServer.await { page.grid().childCount > 0 }
        idle(1) // the balance counts up
        return main to page
    }

    private fun WithdrawalActivity.grid() = findViewById<RecyclerView>(R.id.recyclerView)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun closeAd(from: Activity) = AppHost.waitForNext(from).findViewById<View>(android.R.id.closeButton).performClick()

    private fun cash(uid: String, id: String) {
        var done = false
        // The lambda sets done when the call's callback runs, and await keeps the looper turning
        // until then.
        apiService().redCouponsCashApi(uid, id).onCallback(null) { done = true }
        TestServer.await { done }
    }

    @Test
    fun withdrawingReturnsHomeWhereTheSuccessDialogPlaysTheAmountAfterItsAd() {
        val (main, page) = openWithdrawal(right = 10)
        // Ten right answers at 300 each give 3000 coupons, shown as about 0.3 yuan, so 10000
        // coupons make one yuan here.
        assertEquals("3000" to "约0.3元", page.text(R.id.couponMoneyTv) to page.text(R.id.tvMoney))
        assertEquals(listOf("0.3", "0.5", "1", "5", "10"), (0 until 5).map {
            page.grid().getChildAt(it).findViewById<TextView>(R.id.tvMoney).text.toString()
        })
        // Row 0 is the 0.3 amount, which the 3000-coupon balance covers exactly.
        page.grid().getChildAt(0).performClick() // the new-user amount needs no video
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvPlayVideo).visibility)
        page.findViewById<View>(R.id.tvSubmit).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "申请提现成功，3s后返回首页" }
        // The whole 3000 went on the 0.3 withdrawal, so the server balance is 0 once the toast
        // shows.
        assertEquals(0, coupons())
        // The three seconds the toast announces; after them the page has finished and home shows
        // the success dialog.
        idle(3)
        assertTrue(page.isFinishing)
        val dialog = ShadowDialog.getLatestDialog() as WithdrawalSuccessDialog
        assertEquals("3000", dialog.findViewById<TextView>(R.id.tvRedCoupon).text)
        assertEquals("现金0.3元", dialog.findViewById<TextView>(R.id.tvMoney).text)
        dialog.findViewById<View>(R.id.okTv).performClick()
        // Confirming the dialog starts an ad from home; the amount plays on home only once that ad
        // closes.
        closeAd(main)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("+3000", main.text(R.id.cqgRedMoneyTv))
    }

    /** A withdrawal event without an amount shows the dialog without "null" and floats nothing. */
    @Test
    fun aMissingAmountShowsNoNull() {
        val main = TestServer.openHome()
        // A null payload is the withdrawal event without an amount.
        LiveEventBus.get<Any?>("redcoupon_home_dialog").post(null)
        shadowOf(Looper.getMainLooper()).idle()
        // filterIsInstance followed by last picks the dialog this post opened, even if home shows
        // other dialogs.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<WithdrawalSuccessDialog>().last()
        assertEquals("", dialog.findViewById<TextView>(R.id.tvRedCoupon).text.toString())
        // The play event also carries null, and the floating text must not render it as "null".
        LiveEventBus.get<Any?>("bus_key_redcoupon_home_play").post(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.text(R.id.cqgRedMoneyTv).contains("null"))
    }

    /** An amount with videos: each watched ad counts one; 提现 is refused until all are watched. */
    @Test
    fun anAmountWithVideosCountsEachWatchedAdAndIsRefusedUntilAllAreWatched() {
        // With no right answers the balance is 0, so no amount can be paid whatever the video
        // count.
        val (_, page) = openWithdrawal(right = 0)
        // Row 1 is the 0.5 amount, which asks for three videos before it can be withdrawn.
        page.grid().getChildAt(1).performClick()
        assertEquals("看视频广告3次 (0/3)", page.text(R.id.tvVideoNum))
        page.findViewById<View>(R.id.tvPlayVideo).performClick()
        closeAd(page)
        TestServer.await { page.text(R.id.tvVideoNum) == "看视频广告3次 (1/3)" }
        assertFalse(page.findViewById<View>(R.id.tvPlayVideo).isClickable) // a 5 s pause between videos
        // The 5 s pause runs out, and the button reads its plain label and takes clicks again.
        idle(5)
        assertEquals("看视频" to true, page.text(R.id.tvPlayVideo) to page.findViewById<View>(R.id.tvPlayVideo).isClickable)
        page.findViewById<View>(R.id.tvSubmit).performClick()
        // Three videos are needed and one is watched, so the refusal asks for two more.
        TestServer.await { ShadowToast.getTextOfLatestToast() == "还需观看2次视频才能提现" }
        assertEquals(0, coupons())
    }

    @Test
    fun theInflationPacketPaysAfterItsAdAndTheBalanceReloads() {
        val (_, page) = openWithdrawal(right = 0)
        // The inflation packet plays an ad first, and its reward dialog opens only after the ad is
        // closed.
        page.findViewById<View>(R.id.pzTv).performClick()
        closeAd(page)
        TestServer.await { ShadowDialog.getLatestDialog() is CongratulateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("800", dialog.findViewById<TextView>(R.id.moneyTv).text)
        dialog.findViewById<View>(R.id.lyVideo).performClick()
        // The reloaded 800 coupons show as about 0.08 yuan: 800 / 10000 = 0.08.
        TestServer.await { page.text(R.id.tvMoney) == "约0.08元" }
        // One more second lets the count-up reach 800.
        idle(1)
        assertEquals("800", page.text(R.id.couponMoneyTv))
    }

    /** After a withdrawal: its amount is greyed (and its row undone when a list has it open again); 提现记录 lists it. */
    @Test
    fun aTakenAmountIsGreyedAndTheRecordListsTheWithdrawal() {
        // The cash call with id "1" withdraws the 0.3 amount, as the record below shows with -0.3.
        val (_, page) = openWithdrawal(right = 10, taken = "1")
        val adapter = page.grid().adapter as CashWithAdapter
        fun tip(row: Int) = page.grid().getChildAt(row).let {
            it.findViewById<View>(R.id.tvIsLingqu).visibility to it.findViewById<TextView>(R.id.tvTip).currentTextColor
        }
        // Row 0, already taken, shows its taken mark and the color_3a8 tip colour.
        assertEquals(View.VISIBLE to ContextCompat.getColor(page, R.color.color_3a8), tip(0))
        // Clearing every iscash rebinds the same row holders. The check below proves a recycled
        // holder hides the mark and restores the tip colour instead of keeping the earlier bind's
        // look.
        adapter.setList(adapter.data.map { it.copy(iscash = 0) }) // the same holder is bound to the open amount
        idle(1)
        assertEquals(View.GONE to ContextCompat.getColor(page, R.color.text_sub), tip(0))

        // tvWithTip opens the record dialog, which fills from the server, hence the await.
        page.findViewById<View>(R.id.tvWithTip).performClick()
        TestServer.await { ShadowDialog.getLatestDialog() is WithCashRecordDialog }
        val row = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        // The single record reads the ordinary-withdrawal title, the amount as a negative figure
        // and the pending status.
        assertEquals(listOf("普通提现", "-0.3", "审核中"), listOf(R.id.tvTitle, R.id.tvMoney, R.id.tvStatus).map {
            row.findViewById<TextView>(it).text.toString()
        })
    }
}
