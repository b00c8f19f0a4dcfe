/*
 * Runs the game's payment and update flows and checks what reaches the game. signedIn launches the
 * game, empties its queue of started intents and registers the recording Unity listener, so each
 * later callback lands in calls as (adType, code, msg): product answers under 2003, payment
 * answers under 2001 and checkOrder answers under 2002. Between steps the tests set WXStandIn's
 * next pay result, and mark orders paid or the server unreachable in state. The update tests offer
 * a version from the server, then do the system DownloadManager's part by hand and broadcast the
 * download's end.
 */
package com.galvarel.common

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.reward.update.ApkDownloader
import com.galmefen.encyclopedias.wxapi.WXPayEntryActivity
import com.google.gson.Gson
import com.milefen.gaming.toolbox.payment.PayTools
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXStandIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import sdk.reporting.LocalConfigManager
import java.io.File
import java.net.URL

class PayUpdateTest : GameTest() {

    /** The game's side of the bridge: what it hears, as (adType, code, msg). */
    private class Unity : AndroidListener {
        val calls = mutableListOf<Triple<Int, Int, String?>>()
        override fun onCallbackAdToUnity(adType: Int, code: Int, msg: String?) {
            calls += Triple(adType, code, msg)
        }
        /**
         * Keeps arrival order, so of(2001)[1] is the second payment answer since sign-in.
         */
        fun of(adType: Int) = calls.filter { it.first == adType }
    }

    private val unity = Unity()

    /** The game started and signed in, its splash taken off the list of started screens. */
    private fun signedIn(): GalvarelActivity {
        val game = launch()
        await { GalvarelActivity.loginSuccess }
        // nextStartedActivity pops one queued intent per call and gives null when none is left.
        // The loop therefore empties the queue, and later next(game) calls see only intents
        // started by the test's own steps.
        while (shadowOf(game).nextStartedActivity != null) Unit
        // Registered after sign-in, so no earlier callback is in calls.
        GalnovioGamingSDKBridge.getInstance().setAndroidListener(unity)
        return game
    }

    private fun payMessage(game: GalvarelActivity) = PayTools.getInstance(game).payMessage

    /** The game pays for [productId]; returns the server's order id once WeChat has the request. */
    private fun pay(game: GalvarelActivity, productId: Int, extra: String?): String {
        GalnovioGamingSDKBridge.getInstance().payNow(productId, extra)
        // payMessage is null before each pay here, as the tests check after every finished
        // payment, so once it is set it holds the new order.
        await { payMessage(game) != null }
        return Gson().fromJson(payMessage(game), Map::class.java)["orderId"] as String
    }

    @Test
    fun productListReachesTheGameAfterSignIn() {
        signedIn()
        GalnovioGamingSDKBridge.getInstance().getProducts()
        await { unity.of(2003).isNotEmpty() }
        val (_, code, msg) = unity.of(2003).single()
        assertEquals(1, code)
        // msg's list field holds a second JSON text, hence two parses; its items compare as maps
        // of strings, price included.
        val list = Gson().fromJson(Gson().fromJson(msg, Map::class.java)["list"] as String, List::class.java)
        assertEquals(3, list.size)
        assertEquals(mapOf("goodsId" to "1", "name" to "一小袋金币", "desc" to "60 金币", "price" to "600", "item" to "gold_60"), list[0])
    }

    @Test
    fun anOrderTheServerRefusesWithNoOneListeningLeavesTheShopWorking() {
        val game = signedIn()
        // Product 99 goes straight to PayTools with no listener, so the server's refusal reaches
        // no one. The shop must still answer getProducts with code 1 and with no extra 2003
        // callback, which single() checks.
        PayTools.getInstance(game).payNow(99, PayTools.PaymentChannel.PAYMENT_CHANNEL_WECHAT, null) // no such product
        GalnovioGamingSDKBridge.getInstance().getProducts()
        await { unity.of(2003).isNotEmpty() }
        assertEquals(1, unity.of(2003).single().second)
    }

    @Test
    fun wechatPayIsConfirmedByTheServerBeforeTheGoldReachesTheGame() {
        val game = signedIn()
        // WeChat answers unpaid (its stand-in's default): cancelled, the stored order dropped
        pay(game, 1, "level3")
        val pay = WXStandIn.getLastRequest() as PayReq
        assertEquals("wx0000000000000000", pay.appId)
        // Starting WXPayEntryActivity delivers WeChat's answer to the app; the activity must
        // finish after handing it on.
        val wechat = next(game) as WXPayEntryActivity
        await { unity.of(2001).size == 1 }
        // -2, with the extra given to pay echoed in the message under payExtand.
        assertEquals(-2, unity.of(2001)[0].second)
        assertTrue(unity.of(2001)[0].third!!.contains("\"payExtand\":\"level3\""))
        assertTrue(wechat.isFinishing)
        assertNull(payMessage(game))

        // WeChat says paid but the server has no payment on record: a failure
        WXStandIn.setNextPayResult(0)
        pay(game, 1, null)
        next(game)
        await { unity.of(2001).size == 2 }
        assertEquals(-1, unity.of(2001)[1].second)

        // paid, and the server's record says so: the product's gold, with the order
        WXStandIn.setNextPayResult(0)
        val order = pay(game, 2, null)
        // The order is marked paid on the server before WeChat's answer is opened, so the app's
        // confirmation finds it.
        assertTrue(state.markPaid(order))
        next(game)
        await { unity.of(2001).size == 3 }
        // The code carries the product's amount, 330 for product 2, and the stored order is
        // dropped once paid out.
        assertEquals(330, unity.of(2001)[2].second)
        assertTrue(unity.of(2001)[2].third!!.contains("\"orderId\":\"$order\""))
        assertNull(payMessage(game))
        await { state.events("yl_user_pay_complete").any { it.params["recordId"] == order } }
    }

    @Test
    fun checkOrderFindsAPaymentWhoseAnswerWasLost() {
        val game = signedIn()
        val order = pay(game, 2, null)
        while (shadowOf(game).nextStartedActivity != null) Unit // WeChat's answer never comes back
        // The server has the payment but the app never heard from WeChat, so only checkOrder can
        // find it.
        assertTrue(state.markPaid(order))
        GalnovioGamingSDKBridge.getInstance().checkOrder()
        await { unity.of(2002).isNotEmpty() }
        // checkOrder reports the amount as code with an empty message and drops the stored order;
        // a second call then finds nothing and answers -1.
        assertEquals(Triple(2002, 330, ""), unity.of(2002)[0])
        assertNull(payMessage(game))
        // found once only
        GalnovioGamingSDKBridge.getInstance().checkOrder()
        await { unity.of(2002).size == 2 }
        assertEquals(Triple(2002, -1, ""), unity.of(2002)[1])
    }

    @Test
    fun aPaymentTheServerCouldNotBeAskedAboutIsFoundByALaterCheckOrder() {
        val game = signedIn()
        WXStandIn.setNextPayResult(0)
        val order = pay(game, 2, null)
        assertTrue(state.markPaid(order))
        // finally makes the server reachable again even when an await fails.
        state.setUnreachable(true)
        try { // WeChat says paid, but neither its confirmation nor the game's check reaches the server
            next(game)
            await { unity.of(2001).isNotEmpty() }
            GalnovioGamingSDKBridge.getInstance().checkOrder()
            await { unity.of(2002).isNotEmpty() }
        } finally {
            state.setUnreachable(false)
        }
        // The order outlived both failed attempts, so with the server back a third attempt pays
        // out 330.
        GalnovioGamingSDKBridge.getInstance().checkOrder()
        await { unity.of(2002).size == 2 }
        assertEquals(Triple(2002, 330, ""), unity.of(2002)[1])
    }

    private val apkUrl get() = System.getProperty("gamesdk.server.url") + "/download/encyclopedias-1.1.apk"

    /** The activity a dialog shows on. */
    private fun screenOf(dialog: Dialog) = generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.first { it is Activity }

    @Test
    fun anUpdateToASuffixedVersionIsOfferedOnEachStartsOwnScreen() {
        state.setVersionUpdate(apkUrl, false, "1.1-beta", "新版本", "请更新到 1.1")
        try {
            val first = launch()
            await { ShadowDialog.getLatestDialog() is AlertDialog }
            val offer = ShadowDialog.getLatestDialog() as AlertDialog
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            first.finish()
            val second = launch()
            // !== makes the wait need a new AlertDialog, not the declined one that is still
            // latest; assertSame then ties it to the second start's activity.
            await { ShadowDialog.getLatestDialog().let { it is AlertDialog && it !== offer } }
            assertSame(second, screenOf(ShadowDialog.getLatestDialog()))
        } finally {
            state.setVersionUpdate(null)
        }
    }

    /** A forced update offered at start and its download started: the game and the system's download request. */
    private fun forcedUpdateDownloading(): Pair<GalvarelActivity, ShadowDownloadManager.ShadowRequest> {
        state.setVersionUpdate(apkUrl, true, "1.1", "新版本", "请更新到 1.1")
        // a device's download ids start above 0 (Robolectric's at 0, which ApkDownloader takes for none)
        RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java)
            .enqueue(DownloadManager.Request(Uri.parse("http://127.0.0.1/earlier.bin")))
        val game = launch()
        await { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Forced: not cancelable and no negative button, so the positive button is the only way
        // on.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runFor(0)
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog) // a forced update waits for it
        // The id of the app's own enqueued download. The inner shadowOf gives
        // ShadowDownloadManager, and the outer one gives the ShadowRequest that the tests then
        // fill in by hand.
        val id = LocalConfigManager.getInstance().downloadApkId
        return game to shadowOf(shadowOf(game.getSystemService(DownloadManager::class.java)).getRequest(id))
    }

    private fun downloadEnded(game: GalvarelActivity, request: ShadowDownloadManager.ShadowRequest) =
        game.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.id))

    @Test
    fun forcedUpdateIsDownloadedFromTheServerAndHandedToTheInstaller() {
        try {
            val (game, request) = forcedUpdateDownloading()
            // the system's DownloadManager has the request; it downloads it as the system would
            assertEquals(apkUrl, request.uri.toString())
            val apk = URL(apkUrl).readBytes()
            File(request.destination.path!!).writeBytes(apk)
            request.totalSize = apk.size.toLong()
            request.bytesSoFar = apk.size.toLong()
            // Equal sizes and STATUS_SUCCESSFUL make it a complete download whose file is at
            // destination.path.
            request.status = DownloadManager.STATUS_SUCCESSFUL
            downloadEnded(game, request)
            runFor(2)

            // Reads started intents until it meets an ACTION_VIEW one; the sequence ends at null,
            // so first throws if the installer never started.
            val install = generateSequence { shadowOf(game).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
            // The installer gets a content URI of the app's file provider with a read grant, and
            // that URI opens to exactly the downloaded bytes.
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("com.galmefen.encyclopedias.provider", install.data!!.authority)
            assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            assertArrayEquals(apk, game.contentResolver.openInputStream(install.data!!)!!.readBytes())
            await {
                state.events("yl_version_update").map { it.params["step"] }
                    .containsAll(listOf("show_force_update_dialog", "click_download", "download_apk_complete", "start_install"))
            }
        } finally {
            state.setVersionUpdate(null)
        }
    }

    @Test
    fun aFailedForcedUpdateDownloadIsOfferedAgain() {
        try {
            val (game, request) = forcedUpdateDownloading()
            val progress = ShadowDialog.getLatestDialog() as ProgressDialog
            request.totalSize = 1000
            request.bytesSoFar = 500
            request.status = DownloadManager.STATUS_RUNNING
            // 500 of 1000 bytes shows as 500 * 100 / 1000 = 50, so the app reads the request while
            // the download runs.
            await { progress.progress == 50 }
            request.status = DownloadManager.STATUS_FAILED
            downloadEnded(game, request)
            runFor(1)
            assertFalse(progress.isShowing)
            // the update is offered again, and the user tries once more
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            runFor(0)
            assertTrue(ShadowDialog.getLatestDialog().let { it is ProgressDialog && it !== progress && it.isShowing })
            // nothing goes on asking for the progress of a download that is not under way
            await { Thread.getAllStackTraces().keys.none { t -> t.stackTrace.any { it.className.startsWith(ApkDownloader::class.java.name) } } }
        } finally {
            state.setVersionUpdate(null)
        }
    }
}
