/*
 * Plays the home quiz against TestServer. The helpers read the server's question list to tell
 * which option is right, tap options after the real-time guard, wait for a dialog of a given type
 * and count full-opacity hearts. The tests follow right answers, wrong answers, empty stamina, ads
 * turned off, the user's figures and an offline start.
 */
package com.galmefen.encyclopedias

import adsdk.StandInAdActivity
import android.app.Dialog
import android.os.Looper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ad.AdConfigHolder
import app.ad.LoginManager
import app.util.PrefsStore
import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.net.bean.AnswerListBean
import com.galmefen.encyclopedias.weight.dialog.AnswerDialog
import com.galmefen.encyclopedias.weight.dialog.AnswerErrorDialog
import com.galmefen.encyclopedias.weight.dialog.CongratulateDialog
import com.galmefen.encyclopedias.weight.dialog.HypostheniaDialog
import com.galmefen.encyclopedias.weight.dialog.TaskCompleteDialog
import com.jallelin.common.ccc.net.onCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The home quiz on a phone-sized screen (all four options in view). */
class QuizTest : AppTest() {

    /**
     * idleFor advances the looper's clock; with 0 it runs only the work already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The server's next questions for [uid], in the order the app lists them. */
    private fun questions(uid: String): List<AnswerListBean> {
        // Filled by the asynchronous callback; the await below polls until it is.
        var list: List<AnswerListBean>? = null
        apiService().getAnswerListApi(uid, 50).onCallback(null) { list = it.data }
        TestServer.await { list != null }
        return list!!
    }

    /** [uid] answers its next [n] questions wrong through the server alone (one heart each). */
    private fun answerWrong(uid: String, n: Int) {
        questions(uid).take(n).forEach { q ->
            var done = false
            // answer % 4 + 1 is always another option in 1 to 4: answer 4 sends 1, and answer 2
            // sends 3.
            apiService().submitAnswerApi(uid, q.id.toString(), q.answer % 4 + 1).onCallback(null) { done = true }
            TestServer.await { done }
        }
    }

    private fun title(main: MainActivity) = main.findViewById<TextView>(R.id.tvQuestionTitle).text.toString()

    /** Taps the right option of the question on screen, or a wrong one (0.5 s after the last tap, or it is ignored). */
    private fun tapOption(main: MainActivity, right: Boolean) {
        Thread.sleep(500)
        // The question is matched by title, so this works wherever the shown question sits in the
        // server's list.
        val q = questions(LoginManager.userId!!).first { it.title == title(main) }
        // Options are 1-based and rows 0-based: for answer 2 the right row is 1 and the wrong one
        // is row 2; for answer 4 the wrong one wraps to row 0.
        val index = if (right) q.answer - 1 else q.answer % 4
        // The !! needs the row laid out, which the phone-sized screen with all four options in
        // view provides.
        main.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    private inline fun <reified D : Dialog> awaitDialog(): D {
        // The dialog must be both of type D and showing; an older dialog of that type does not
        // count.
        TestServer.await { ShadowDialog.getLatestDialog().let { it is D && it.isShowing } }
        return ShadowDialog.getLatestDialog() as D
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun closeAd(main: MainActivity) {
        val ad = AppHost.waitForNext(main)
        assertTrue(ad is StandInAdActivity)
        ad.findViewById<View>(android.R.id.closeButton).performClick()
    }

    /**
     * Only children drawn at full alpha count as hearts left.
     */
    private fun hearts(main: MainActivity) = main.findViewById<LinearLayout>(R.id.heartLin).let { lin ->
        (0 until lin.childCount).count { lin.getChildAt(it).alpha == 1f }
    }

    /** The question and its options; 5 s on a question, the hint points at its right option. */
    @Test
    fun theQuestionIsListedAndTheHintPointsAtItsRightOptionAfterFiveSeconds() {
        val main = TestServer.openHome()
        val first = questions(LoginManager.userId!!).first()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(first.title, title(main))
        val options = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.contentTv).text.toString() }
        // The rows show the server's options in the server's order.
        assertEquals(first.options!!.map { it.item }, options)
        tapOption(main, right = false)
        val dialog = awaitDialog<AnswerErrorDialog>()
        idle(3)
        dialog.findViewById<View>(R.id.continueTv).performClick()
        // After the wrong answer, the server's list starts with the question now on screen.
        val q = questions(LoginManager.userId!!).first()
        assertEquals(q.title, title(main))
        val hint = main.findViewById<View>(R.id.tipLotView)
        idle(4)
        // At 4 seconds the hint is still hidden; one more second shows it.
        assertEquals(View.GONE, hint.visibility)
        idle(1)
        assertEquals(View.VISIBLE, hint.visibility)
        // Each of the four rows is a quarter of the list: answer 3 with an 800 px list puts the
        // hint 400 px down.
        assertEquals((q.answer - 1) * list.height / 4f, hint.translationY)

        // No hint once the user has five right answers.
        val expert = TestServer.newUser()
        TestServer.answerRight(expert, 5)
        val home = TestServer.openHome(expert)
        TestServer.await { home.findViewById<TextView>(R.id.answer_right_numb).text.isNotEmpty() } // the user's figures
        // Six seconds, past the five at which a hint would show.
        idle(6)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tipLotView).visibility)
    }

    /** The fifth right answer: reward, the doubled reward through an ad, the task-complete dialog, the next question. */
    @Test
    fun aRightAnswerPaysThenDoublesThroughAnAdAndGoesOn() {
        val uid = TestServer.newUser()
        // Four right answers are given beforehand, so the tap below is the fifth.
        TestServer.answerRight(uid, 4)
        val main = TestServer.openHome(uid)
        // Taken before answering: after the answer, this is the question that should come next.
        val next = questions(uid)[1]
        val before = TestServer.userInfo(uid).red_coupons!!.toInt()
        tapOption(main, right = true)
        val dialog = awaitDialog<AnswerDialog>()
        // The reward is read as the server's balance change, so the dialog must show exactly that
        // amount.
        val reward = TestServer.userInfo(uid).red_coupons!!.toInt() - before
        assertEquals("$reward", dialog.text(R.id.moneyTv))
        assertEquals("3s", dialog.text(R.id.continueTv))
        dialog.findViewById<View>(R.id.continueTv).performClick()
        assertTrue(dialog.isShowing) // locked for three seconds
        idle(3)
        Thread.sleep(500) // a tap within 500 ms (real time) of the last is ignored
        dialog.findViewById<View>(R.id.continueTv).performClick()
        // The fifth answer completes a task, so its dialog is up before the ad page is closed.
        assertTrue(ShadowDialog.getShownDialogs().any { it is TaskCompleteDialog && it.isShowing })
        closeAd(main)
        val congrats = awaitDialog<CongratulateDialog>()
        assertEquals("$reward", congrats.text(R.id.moneyTv))
        // The balance gains the first reward plus the doubled amount after the ad: with before at
        // 100 and a reward of 30, it becomes 160.
        assertEquals(before + 2 * reward, TestServer.userInfo(uid).red_coupons!!.toInt())
        // This button closes the congratulation dialog and moves on to the next question.
        congrats.findViewById<View>(R.id.lyVideo).performClick()
        assertFalse(congrats.isShowing)
        assertEquals(next.title, title(main))
        idle(2) // the balance counts up to the new one
        assertEquals(String.format("%.2f元", TestServer.userInfo(uid).money), main.findViewById<TextView>(R.id.moneyTv).text.toString())
    }

    /** Wrong answers: continue goes on (here past the batch's last question, to a new batch); the video restores a heart. */
    @Test
    fun aWrongAnswerCostsAHeartAndItsVideoGivesItBack() {
        val uid = TestServer.newUser()
        TestServer.answerRight(uid, 11) // one question left in the batch
        val main = TestServer.openHome(uid)
        val last = title(main)
        tapOption(main, right = false)
        val dialog = awaitDialog<AnswerErrorDialog>()
        // The title is the jxddtx string filled with the server's dtDiffNum.
        assertEquals(main.getString(R.string.jxddtx, TestServer.userInfo(uid).dtRp!!.dtDiffNum), dialog.text(R.id.tvAnswerTitle))
        // One heart gone from five.
        assertEquals(4, TestServer.userInfo(uid).hp)
        idle(3)
        dialog.findViewById<View>(R.id.continueTv).performClick()
        // a tap on the last question's options while the new batch loads does nothing
        Thread.sleep(500) // past the options' double-tap guard, which counts real time
        main.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestServer.await { title(main) != last }
        assertEquals(questions(uid).first().title, title(main))
        // Still four: the ignored tap cost nothing.
        assertEquals(4, hearts(main))

        val shown = title(main)
        tapOption(main, right = false)
        // The video on the wrong-answer dialog, after its ad, gives back the heart just lost, so 3
        // becomes 4.
        awaitDialog<AnswerErrorDialog>().findViewById<View>(R.id.lyVideo).performClick()
        closeAd(main)
        TestServer.await { !dialog.isShowing && hearts(main) == 4 }
        assertEquals(4, TestServer.userInfo(uid).hp)
        // The heart comes back, but the question still moves on.
        assertNotEquals(shown, title(main))
    }

    @Test
    fun withoutStaminaTheVideoRefillsItAndTheSameQuestionStays() {
        val uid = TestServer.newUser()
        // Five wrong answers use all five hearts before the app opens.
        answerWrong(uid, 5)
        val main = TestServer.openHome(uid)
        val shown = title(main)
        TestServer.await { hearts(main) == 0 }
        // Even a right option brings up the stamina dialog when no heart is left.
        tapOption(main, right = true)
        val dialog = awaitDialog<HypostheniaDialog>()
        dialog.findViewById<View>(R.id.lookVideoTv).performClick()
        closeAd(main)
        TestServer.await { !dialog.isShowing && hearts(main) == 5 }
        assertEquals(5, TestServer.userInfo(uid).hp)
        // A refill keeps the unanswered question on screen.
        assertEquals(shown, title(main))
        tapOption(main, right = true)
        awaitDialog<AnswerDialog>()
    }

    /** With the ad types off (server switches), each video or double goes on at once, with no ad page. */
    @Test
    fun withAdsOffTheRewardsAndTheHeartComeWithoutAdPages() {
        val uid = TestServer.newUser()
        answerWrong(uid, 4) // one heart left
        val main = TestServer.openHome(uid)
        // Changed in the held config object itself, so the app sees the change on its next read.
        AdConfigHolder.adConfig!!.ad!!.apply { open_infoflow = 0; open_jili = 0 }
        // Two rounds: the reward dialog's video button, then its continue button; both must lead
        // to the doubled reward without an ad.
        for (button in listOf(R.id.lyVideo, R.id.continueTv)) { // the reward's video, then its continue
            val before = TestServer.userInfo(uid).red_coupons!!.toInt()
            tapOption(main, right = true)
            val dialog = awaitDialog<AnswerDialog>()
            idle(3)
            dialog.findViewById<View>(button).performClick()
            awaitDialog<CongratulateDialog>().findViewById<View>(R.id.lyVideo).performClick()
            // moneyTv still holds the single reward, so the balance grows by twice that amount.
            assertEquals(before + 2 * dialog.text(R.id.moneyTv).toInt(), TestServer.userInfo(uid).red_coupons!!.toInt())
        }
        tapOption(main, right = false) // the last heart
        awaitDialog<AnswerErrorDialog>().findViewById<View>(R.id.lyVideo).performClick()
        // Back to 1 after the last heart was lost, with no ad in between.
        TestServer.await { hearts(main) == 1 } // given back at once
        assertEquals(1, TestServer.userInfo(uid).hp)
        // No activity was started at all, so no ad page opened.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun theUsersFiguresShow() {
        val uid = TestServer.newUser()
        // One wrong answer, then six right ones: four hearts and six right answers.
        answerWrong(uid, 1)
        TestServer.answerRight(uid, 6)
        val main = TestServer.openHome(uid)
        val stats = main.findViewById<TextView>(R.id.answer_right_numb)
        TestServer.await { stats.text.toString() == main.getString(R.string.ljddlxdd, 6, 6) }
        idle(2) // the progress bar's animation
        val info = TestServer.userInfo(uid)
        assertEquals(String.format("%.2f元", info.money), main.findViewById<TextView>(R.id.moneyTv).text.toString())
        assertEquals(4, hearts(main))
        // The regex allows 09:50 to 09:59, so a few seconds spent in the test do not break the
        // match.
        assertTrue(Regex("09:5\\d后体力 \\+1").matches(main.findViewById<TextView>(R.id.spiritTimeTv).text))
        val bar = main.findViewById<ProgressBar>(R.id.progressBar)
        // 100 per answer on a 500 scale: one of five answers toward the next packet.
        assertEquals(500 to 100, bar.max to bar.progress) // 1 of 5 answers toward the next packet
        assertEquals("1", main.findViewById<TextView>(R.id.ktxNumTv).text.toString())
    }

    @Test
    fun offlineTheLabelShowsTapsToastAndTheLabelRetries() {
        // The server stays reachable from here, so the loads are made to fail by an account it
        // does not know yet: it is created when the network is back.
        val uid = (TestServer.newUser().toLong() + 1).toString()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Null capabilities make the active network report no internet.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        // Stored as the signed-in uid, so the app starts its loads as this account.
        PrefsStore.putString("login_data_uid", uid)
        val main = AppHost.waitForNext(AppHost.launch()) as MainActivity
        TestServer.await { ShadowToast.getTextOfLatestToast() != null } // the questions' load failed
        val label = main.findViewById<View>(R.id.tvNowifi)
        assertEquals(View.VISIBLE, label.visibility)
        // Offline, the task entry only shows a toast and opens nothing.
        main.findViewById<View>(R.id.rlTask).performClick()
        assertEquals("请检查网络是否连接", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        // Creating the next account must yield the predicted id, or the loads below would still
        // fail.
        assertEquals(uid, TestServer.newUser())
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        // The label retries the loads; it hides once they succeed.
        label.performClick()
        TestServer.await { label.visibility != View.VISIBLE }
        TestServer.await { title(main) == questions(uid).first().title }
    }

}
