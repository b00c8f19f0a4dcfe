/*
 * Covers the first-run sign-in paths against TestServer. After launch the agreement dialog comes
 * first. Then either the WeChat login dialog appears or, when the ad config carries a user_id, the
 * app signs in as that account at once. The helpers find the showing dialog of a type, tap in it
 * and idle the main looper so posted work runs.
 */
package com.galmefen.encyclopedias

import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ad.AdConfigHolder
import app.ad.LoginManager
import app.util.PrefsStore
import com.galmefen.encyclopedias.weight.dialog.LoginDialog
import com.galmefen.encyclopedias.weight.dialog.UserReadDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    /** A new install: the splash hands over to the logged-out home screen. */
    private fun firstRun() = (AppHost.waitForNext(AppHost.launch()) as MainActivity).also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The showing dialog of type [T] (an earlier test's activity may still open its own). */
    private inline fun <reified T : Dialog> dialog() = ShadowDialog.getShownDialogs().filterIsInstance<T>().last { it.isShowing }

    /**
     * The dialog is looked up afresh on every tap, so the one tapped is always the latest showing
     * dialog of type T.
     */
    private inline fun <reified T : Dialog> tap(id: Int) {
        dialog<T>().findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The !! fails if the adapter is not set yet; an empty adapter means the questions have not
     * loaded.
     */
    private fun MainActivity.questionsListed() = findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 0

    /** First run: agree to the terms, sign in through WeChat; the home screen fills with the account's data. */
    @Test
    fun firstRunAgreesThenSignsInThroughWeChat() {
        // nanoTime makes the WeChat id unique per run, so the account newUser creates for it is
        // the only one the sign-in can match.
        val wx = "wx-${System.nanoTime()}"
        val uid = TestServer.newUser(wx)
        TestServer.answerRight(uid, 5) // a returning account, with the daily task 答对5道题 to claim
        val profile = mapOf("unionid" to wx, "openid" to wx, "name" to "微信+昵称")
        // The profile is passed as system properties, which are cleared in finally so later tests
        // sign in without it.
        profile.forEach { (k, v) -> System.setProperty("umeng.wx.profile.$k", v) }
        try {
            val main = firstRun()
            tap<UserReadDialog>(R.id.agreeTv)
            tap<LoginDialog>(R.id.loginImg)
            val badge = main.findViewById<TextView>(R.id.taskNumTv)
            // The question list and the task badge both load after sign-in; waiting for both keeps
            // the assertions below from racing them.
            TestServer.await { main.questionsListed() && badge.visibility == View.VISIBLE }
            assertEquals(uid, LoginManager.userId)
            assertEquals(uid, PrefsStore.getString("login_data_uid"))
            assertEquals("微信+昵称", TestServer.userInfo(uid).nickname)
            // One claimable task, from the five right answers given above.
            assertEquals("1", badge.text)
            TestServer.await { main.findViewById<LinearLayout>(R.id.heartLin).tag == 5 }
        } finally {
            profile.keys.forEach { System.clearProperty("umeng.wx.profile.$it") }
        }
    }

    /** With a user_id in the config, agreeing signs in as that test account, with no login dialog. */
    @Test
    fun agreeingWithAUserIdInTheConfigSignsInAsThatAccount() {
        val uid = TestServer.newUser()
        val main = firstRun()
        // The config arrives asynchronously. copy gives a new config with user_id set, and it
        // replaces the held one before the agreement is tapped.
        TestServer.await { AdConfigHolder.adConfig != null }
        AdConfigHolder.adConfig = AdConfigHolder.adConfig!!.copy(user_id = uid)
        tap<UserReadDialog>(R.id.agreeTv)
        assertEquals(uid, LoginManager.userId)
        // No LoginDialog was ever shown, not just dismissed.
        assertTrue(ShadowDialog.getShownDialogs().none { it is LoginDialog })
        TestServer.await { main.questionsListed() }
    }

    /**
     * Logged out, a touch anywhere brings the login dialog; its box gates the sign-in, its links
     * open the two agreement pages, and its test-account path signs in with the config's user_id.
     */
    @Test
    fun loginDialogOnEveryTouchWithItsAgreementBoxAndLinks() {
        val main = firstRun()
        tap<UserReadDialog>(R.id.agreeTv)
        val login = dialog<LoginDialog>()
        // The same dialog instance comes back on the next touch, as the isShowing check on it
        // proves.
        login.dismiss()
        val now = SystemClock.uptimeMillis()
        // A bare ACTION_DOWN at (100, 300); dispatchTouchEvent returning true means the screen
        // consumed it.
        assertTrue(main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 300f, 0)))
        assertTrue(login.isShowing)

        val text = login.findViewById<TextView>(R.id.xyTv).text as Spanned
        for ((link, title, page) in listOf(
            Triple("《隐私政策》", "隐私协议", "privacy_agreement.html"),
            Triple("《用户协议》", "用户协议", "user_agreement.html"),
        )) {
            val at = text.indexOf(link)
            // Checks a one-character range at the link's start; single() fails unless exactly one
            // ClickableSpan covers it.
            text.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(login.findViewById(R.id.xyTv))
            // nextStartedActivity pops the intent, so the second round sees only the second page.
            val web = shadowOf(main).nextStartedActivity
            assertEquals(WebActivity::class.java.name, web.component!!.className)
            assertEquals(title, web.getStringExtra("title"))
            assertTrue(web.getStringExtra("url")!!.endsWith("/$page"))
        }

        login.findViewById<View>(R.id.xyFrame).performClick() // untick
        tap<LoginDialog>(R.id.loginImg)
        // With the box unticked the tap only shows a toast: nobody is signed in and the dialog
        // stays.
        assertEquals("请同意《隐私政策》与《用户协议》", ShadowToast.getTextOfLatestToast())
        assertFalse(LoginManager.isLogin)
        assertTrue(login.isShowing)

        val uid = TestServer.newUser()
        // A fresh account for the test-account path, so the sign-in below can be told apart from
        // any earlier one.
        AdConfigHolder.adConfig = AdConfigHolder.adConfig!!.copy(user_id = uid)
        login.findViewById<View>(R.id.xyFrame).performClick() // tick again
        Thread.sleep(600) // the button ignores a second tap within 500 ms
        tap<LoginDialog>(R.id.loginImg)
        assertEquals(uid, LoginManager.userId)
        TestServer.await { main.questionsListed() }
    }
}
