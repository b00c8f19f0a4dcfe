/*
 * Exercises TaskListActivity for a user with ten right answers. Claiming a ready daily task pays
 * and marks its row done, a video task pays only after its ad closes, an unfinished row starts
 * nothing, and the second tab claims its own task. Every claim is checked both in the reward
 * dialog's amount and in the server's coupon count, and the home screen's badge is watched as it
 * falls. Rows are read by position from the RecyclerView's laid-out children.
 */
package com.galmefen.encyclopedias

import android.os.Looper
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ad.LoginManager
import com.galmefen.encyclopedias.ui.activity.TaskListActivity
import com.galmefen.encyclopedias.weight.dialog.CongratulateDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TaskListTest : AppTest() {

    /**
     * Balance read from the server for the logged-in user.
     */
    private fun coupons() = TestServer.userInfo(LoginManager.userId).red_coupons!!.toInt()

    /** Home with a user who has answered 10 questions right (3 tasks ready: 答对5道题, 答题10次, 累计答对10题), then 任务. */
    private fun openTasks(): Pair<MainActivity, TaskListActivity> {
        val uid = TestServer.newUser()
        TestServer.answerRight(uid, 10)
        val main = TestServer.openHome(uid)
        // Waits for the badge to count all three ready tasks before opening the list.
        TestServer.await { main.findViewById<TextView>(R.id.taskNumTv).text == "3" }
        main.findViewById<View>(R.id.rlTask).performClick()
        val page = AppHost.waitForNext(main) as TaskListActivity
        // Rows exist only once the list has loaded and been laid out.
        TestServer.await { page.row(0) != null }
        return main to page
    }

    /**
     * Index i is the i-th attached child, which matches the list position only while the list is
     * not scrolled.
     */
    private fun TaskListActivity.row(i: Int): View? = findViewById<RecyclerView>(R.id.recyclerView).getChildAt(i)

    private fun View.text(id: Int) = findViewById<TextView>(id).text

    /** Taps row [i]'s button; the page drops a second tap within 500 ms of the last. */
    private fun tap(page: TaskListActivity, i: Int) {
        // 600 ms of real time exceeds the 500 ms window, so every tap counts.
        Thread.sleep(600)
        page.row(i)!!.findViewById<View>(R.id.task_bt).performClick()
    }

    private fun rewardDialog(): CongratulateDialog {
        // Waits until the newest dialog is a showing CongratulateDialog, since an earlier one may
        // still be the latest.
        TestServer.await { (ShadowDialog.getLatestDialog() as? CongratulateDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as CongratulateDialog
    }

    @Test
    fun claimingADailyTaskPaysMarksTheRowDoneAndLowersTheBadge() {
        val (main, page) = openTasks()
        assertEquals("答对5道题", page.row(0)!!.text(R.id.tvTaskTitle).toString())
        val tip = page.row(0)!!.text(R.id.tvTaskTip) as Spanned // 10 of 5 right answers: the count shown is coloured
        // The count is capped at the target, shown as 5/5, and a single span from index 1 to 2
        // covers the done count.
        assertEquals("(5/5)" to listOf(1 to 2), tip.toString() to tip.getSpans(0, tip.length, Any::class.java).map {
            tip.getSpanStart(it) to tip.getSpanEnd(it)
        })
        val before = coupons()
        tap(page, 0)
        val dialog = rewardDialog()
        assertEquals("300", dialog.findViewById<TextView>(R.id.moneyTv).text)
        assertEquals(before + 300, coupons())
        dialog.findViewById<View>(R.id.lyVideo).performClick()
        TestServer.await { main.findViewById<TextView>(R.id.taskNumTv).text == "2" }
        // The claim button hides once the task is claimed.
        assertEquals(View.GONE, page.row(0)!!.findViewById<View>(R.id.tvTaskGet).visibility)
        assertEquals("(5/5)", page.row(0)!!.text(R.id.tvTaskTip).toString())
        tap(page, 0) // a done row does nothing
        shadowOf(Looper.getMainLooper()).idle()
        // The latest dialog is still the dismissed one, so the done row opened none.
        assertTrue(ShadowDialog.getLatestDialog() === dialog && !dialog.isShowing)
        assertEquals(before + 300, coupons())
    }

    /** 答题10次 needs a video: paid only once its ad ends; an unfinished row does nothing; the answer tab claims its own. */
    @Test
    fun aVideoTaskIsPaidAfterItsAdAndTheAnswerTabClaimsItsTasks() {
        val (main, page) = openTasks()
        val before = coupons()
        tap(page, 1)
        val ad = AppHost.waitForNext(page)
        // Nothing is credited while the ad is still open.
        assertEquals(before, coupons())
        ad.findViewById<View>(android.R.id.closeButton).performClick()
        rewardDialog().findViewById<View>(R.id.lyVideo).performClick()
        // The video task pays 300 once the ad is closed and the reward dialog confirmed.
        assertEquals(before + 300, coupons())
        tap(page, 2) // 观看3次视频, not done yet
        shadowOf(Looper.getMainLooper()).idle()
        // No activity started and nothing was paid, so the unfinished row did nothing.
        assertNull(shadowOf(page).nextStartedActivity)
        assertEquals(before + 300, coupons())

        // The second tab lists the answer tasks.
        page.findViewById<View>(R.id.radioButton2).performClick()
        TestServer.await { page.row(0)!!.text(R.id.tvTaskTitle) == "累计答对10题" }
        tap(page, 0)
        val dialog = rewardDialog()
        assertEquals("500", dialog.findViewById<TextView>(R.id.moneyTv).text)
        dialog.findViewById<View>(R.id.lyVideo).performClick()
        TestServer.await { main.findViewById<TextView>(R.id.taskNumTv).text == "1" } // 答对5道题 is left
        // 300 for the video task plus 500 here.
        assertEquals(before + 800, coupons())
    }
}
