/*
 * Covers the account actions reached from the settings dialog (logout, account cancellation and
 * the agreement pages) and the home screen's back handling. Dialogs are found by type among those
 * Robolectric has shown, because an activity from an earlier test can still open its own and make
 * the latest dialog the wrong one. Each account flow waits until LoginManager reports logged out,
 * then checks that the saved uid preference is gone and, where relevant, what the server or the
 * next launch sees.
 */
package com.galmefen.encyclopedias

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import app.ad.LoginManager
import app.util.PrefsStore
import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.weight.dialog.SettingDialog
import com.galmefen.encyclopedias.weight.dialog.TipsDialog
import com.galmefen.encyclopedias.weight.dialog.UserReadDialog
import com.jallelin.common.ccc.net.onCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SessionTest : AppTest() {

    /** The showing dialog of type [T] (an earlier test's activity may still open its own). */
    private inline fun <reified T : Dialog> dialog() = ShadowDialog.getShownDialogs().filterIsInstance<T>().last { it.isShowing }

    /**
     * Clicks a view in the showing dialog of type T, then drains the main looper so the click's
     * work finishes before the call returns.
     */
    private inline fun <reified T : Dialog> tap(id: Int) {
        dialog<T>().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens settings on the home screen and confirms the account action [id]. */
    private fun confirmInSettings(main: MainActivity, id: Int) {
        // The settings dialog and then the confirmation dialog must each be showing before tap
        // looks them up; rightTv confirms.
        main.findViewById<View>(R.id.ivSetting).performClick()
        tap<SettingDialog>(id)
        tap<TipsDialog>(R.id.rightTv)
    }

    /** 退出登录: the session ends, the home screen resets, and the next start is logged out. */
    @Test
    fun logoutEndsTheSessionAndTheNextStartIsLoggedOut() {
        val main = TestServer.openHome()
        val hearts = main.findViewById<LinearLayout>(R.id.heartLin)
        // Waiting for the tag to reach 5 makes sure the heart row was filled before logging out,
        // so the later reset to 0 can be observed.
        TestServer.await { hearts.tag == 5 }
        confirmInSettings(main, R.id.tvLoginOut)
        TestServer.await { !LoginManager.isLogin }
        assertFalse(PrefsStore.contains("login_data_uid"))
        TestServer.await { hearts.tag == 0 }
        assertEquals("0.00元", main.findViewById<TextView>(R.id.moneyTv).text.toString())

        // A fresh launch finds no saved uid and stays logged out.
        AppHost.waitForNext(AppHost.launch())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(LoginManager.isLogin)
        // Throws if no UserReadDialog is showing, so this call alone is the assertion.
        dialog<UserReadDialog>()
    }

    /** 注销: the server deletes the account, and the app logs out. */
    @Test
    fun cancellingDeletesTheAccountAndLogsOut() {
        val main = TestServer.openHome()
        val uid = LoginManager.userId
        confirmInSettings(main, R.id.tvCancellation)
        TestServer.await { !LoginManager.isLogin }
        assertFalse(PrefsStore.contains("login_data_uid"))
        var refusal: String? = null
        // Toasts are turned off because only the refusal's message is wanted.
        apiService().userInfoApi(uid).onCallback(null, isShowToast = false, failFun = { refusal = it.msg })
        TestServer.await { refusal != null }
        assertEquals("用户不存在", refusal)
    }

    /** The agreement pages open in WebActivity with their title and url; its back button closes it. */
    @Test
    fun agreementPageOpensInTheWebPageWhoseBackButtonClosesIt() {
        val main = TestServer.openHome()
        main.findViewById<View>(R.id.ivSetting).performClick()
        tap<SettingDialog>(R.id.tvPrivacyAgreement)
        // The agreement opens as the next activity started from main.
        val web = AppHost.waitForNext(main) as WebActivity
        assertEquals("隐私协议", web.findViewById<TextView>(R.id.titleBarTv).text.toString())
        assertEquals(
            "http://static.docs-host.example/app/privacy_agreement.html",
            shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        )
        // The title bar's left image acts as the back button.
        web.findViewById<View>(R.id.leftBarImg).performClick()
        assertTrue(web.isFinishing)
    }

    /** Back on the home screen: the first press only hints, a second one within 1.5 s leaves. */
    @Test
    fun backLeavesOnASecondPress() {
        val main = TestServer.openHome()
        // The first press only toasts; the second follows at once, inside the window, and finishes
        // the activity.
        main.onBackPressed()
        assertEquals("双击退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
