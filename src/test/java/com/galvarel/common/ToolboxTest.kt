/*
 * Checks the toolbox against the server's state after a real login: saved game data, invite
 * binding, WeChat sharing and sign-in, red envelopes, withdrawals and rankings. Each call answers
 * through a listener, so the tests wrap it in Answer, whose get waits for a value and turns a
 * GalnovioException into an AssertionError. WeChat round trips end in weChatAnswers, which builds
 * WXEntryActivity from the intent the app started. claimAndOpen gives the red envelope and
 * withdrawal tests a claimed and opened envelope to build on.
 */
package com.galvarel.common

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import com.galmefen.encyclopedias.wxapi.WXEntryActivity
import com.milefen.gaming.GalnovioShare
import com.milefen.gaming.toolbox.CoinRecord
import com.milefen.gaming.toolbox.GalnovioException
import com.milefen.gaming.toolbox.RedEnvelopeConfig
import com.milefen.gaming.toolbox.RedEnvelopeTools
import com.milefen.gaming.toolbox.RedEnvelopeWithdrawalRecord
import com.milefen.gaming.toolbox.Toolbox
import com.milefen.gaming.toolbox.UserInfo
import com.milefen.gaming.toolbox.WithdrawalInfo
import com.milefen.gaming.toolbox.ranking.RankingTools
import com.milefen.gaming.toolbox.ranking.RankingUserInfo
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.WXStandIn
import cn.net.shoot.sharetracesdk.ShareTrace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.reporting.DeviceIdProvider
import sdk.reporting.LocalConfigManager
import java.util.concurrent.atomic.AtomicReference

class ToolboxTest : GameTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * These are getters, so each use asks Toolbox.getInstance again with the current application.
     */
    private val toolbox get() = Toolbox.getInstance(app)

    /** The game started and its user logged in; returns the user id. */
    private fun loggedIn(): Int {
        launch()
        // A reUserId of 0 is taken as no user yet, so the wait needs both the login flag and an
        // id.
        await { GalvarelActivity.loginSuccess && LocalConfigManager.getInstance().reUserId != 0 }
        return LocalConfigManager.getInstance().reUserId
    }

    /** A call's answer, from whichever thread it comes; a failure fails the test. */
    private class Answer<T> {
        /**
         * null means no answer yet. A value and a failure share the one slot, and AtomicReference
         * makes a callback thread's write visible to the waiting test thread.
         */
        private val value = AtomicReference<Any?>()
        /**
         * A null answer is stored as Unit so that it still counts as arrived; get then returns
         * Unit in its place.
         */
        fun put(v: T) = value.set(v ?: Unit)
        fun fail(e: GalnovioException) = value.set(e)
        @Suppress("UNCHECKED_CAST")
        fun get(): T {
            // Waits for any answer. A stored failure is rethrown as AssertionError with the
            // exception as cause, so the test reports the server's message.
            await { value.get() != null }
            (value.get() as? GalnovioException)?.let { throw AssertionError(it.message, it) }
            return value.get() as T
        }
        /**
         * For calls expected to fail; a success value makes the cast throw ClassCastException.
         */
        fun failure(): GalnovioException {
            await { value.get() != null }
            return value.get() as GalnovioException
        }
    }

    /** WeChat's answer reaches the app's WXEntryActivity, which hands it on and closes. */
    private fun weChatAnswers() {
        // Takes the next intent started through the application, which must name WXEntryActivity.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, intent.component!!.className)
        // setup() creates, starts and resumes the activity with that intent, which delivers the
        // answer; the activity must then be finishing.
        val entry: Activity = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
        assertTrue(entry.isFinishing)
    }

    /**
     * Returns the open's (count, balance). A claim that is not openable becomes -1 and fails the
     * check. The expected count grows with the level: level 3 gives 100 + 30 = 130, and level 1
     * gives 110.
     */
    private fun claimAndOpen(tools: RedEnvelopeTools, level: Int): Pair<Int, Int> {
        val claimed = Answer<Int>()
        tools.claimRedEnvelope(level, "level $level", object : RedEnvelopeTools.ClaimRedEnvelopeListener {
            override fun onSuccess(openable: Boolean, count: Int, hasOpenableEnvelope: Boolean, level: Int) =
                claimed.put(if (openable) count else -1)
            override fun onFailure(e: GalnovioException) = claimed.fail(e)
        })
        assertEquals(100 + 10 * level, claimed.get()) // the stand-in's base 100 and 10 a level
        val opened = Answer<Pair<Int, Int>>()
        tools.openRedEnvelope(object : RedEnvelopeTools.OpenRedEnvelopeListener {
            override fun onSuccess(count: Int, balance: Int, extras: Map<String, Int>?) = opened.put(count to balance)
            override fun onFailure(e: GalnovioException) = opened.fail(e)
        })
        return opened.get()
    }

    @Test
    fun gameDataIsSavedAndReadBack() {
        val uid = loggedIn()
        val saved = Answer<Unit>()
        toolbox.storageGameData(mapOf("level" to 12, "skin" to "red"), object : Toolbox.StorageGameDataListener {
            override fun onStorageGameDataSuccess() = saved.put(Unit)
            override fun onStorageGameDataFailure(e: GalnovioException) = saved.fail(e)
        })
        saved.get()
        // The stored 12 comes back as 12.0, a double, both in the server's user record and in
        // getGameData's answer, so the expected maps use 12.0.
        assertEquals(mapOf("level" to 12.0, "skin" to "red"), state.user(uid).gameData)
        val read = Answer<Map<*, *>>()
        toolbox.getGameData(object : Toolbox.GetGameDataListener {
            override fun onObtainGameData(gameData: Map<*, *>) = read.put(gameData)
            override fun onObtainGameDataFailure(e: GalnovioException) = read.fail(e)
        })
        assertEquals(mapOf("level" to 12.0, "skin" to "red"), read.get())
    }

    @Test
    fun anInstallFromAnInviteLinkBindsTheInviter() {
        val inviter = loggedIn()
        // a new install on another device, made through the inviter's link
        val deviceId = DeviceIdProvider::class.java.getDeclaredField("deviceId").apply { isAccessible = true }
        val ownDevice = deviceId.get(DeviceIdProvider.getInstance())
        deviceId.set(DeviceIdProvider.getInstance(), "invited-device-${System.nanoTime()}")
        // The install parameters, which name the inviter's userId, are handed to ShareTrace
        // through this system property.
        System.setProperty(ShareTrace.PARAMS_PROPERTY, "from=share&userId=$inviter")
        try {
            val login = Answer<Boolean>()
            toolbox.login(object : Toolbox.LoginListener {
                override fun onSuccess(isLogin: Boolean, accountBalance: Int, config: RedEnvelopeConfig?) = login.put(isLogin)
                override fun onFailure(e: GalnovioException) = login.fail(e)
            })
            assertTrue(login.get())
            val invited = LocalConfigManager.getInstance().reUserId
            // The fresh device gets its own user, with an id above the inviter's.
            assertTrue(invited > inviter)

            toolbox.tryInvited()
            // tryInvited takes no listener, so the test waits for LocalConfigManager's
            // parentUserId, a Long, to become the inviter's id.
            await { LocalConfigManager.getInstance().parentUserId == inviter.toLong() }
            assertEquals(inviter, state.user(invited).parentId)
            val parent = Answer<UserInfo>()
            toolbox.getInvitorUserInfo(object : Toolbox.LookatParentListener {
                override fun onLookatUserInfoSuccess(userInfo: UserInfo) = parent.put(userInfo)
                override fun onLookatFailure(e: GalnovioException) = parent.fail(e)
            })
            assertEquals(inviter.toLong(), parent.get().userId)
            assertEquals(state.user(inviter).nickName, parent.get().nickName)
        } finally {
            // finally undoes both changes even after a failed assertion, so later tests run on the
            // original device with no invite parameters.
            System.clearProperty(ShareTrace.PARAMS_PROPERTY)
            deviceId.set(DeviceIdProvider.getInstance(), ownDevice)
        }
    }

    @Test
    fun aShareOfTheLinkThenOfTheShareImageReachesWeChat() {
        val uid = loggedIn()
        GalnovioShare.init(app, "wx_app_id_placeholder")
        val results = mutableListOf<String>()
        val listener = object : GalnovioShare.GalnovioShareListener {
            override fun onStart() { results += "start" }
            override fun onShareSuccess() { results += "shared" }
            override fun onShareFailure(e: GalnovioException) { results += "failed: ${e.message}" }
        }
        // no share image yet: a text with the download link
        GalnovioShare.shareToFriend(listener)
        val text = WXStandIn.getLastRequest() as SendMessageToWX.Req
        // Scene 0 is WeChat's chat session and 1 its timeline (the SDK's WXSceneSession and
        // WXSceneTimeline).
        assertEquals(0, text.scene)
        assertTrue((text.message.mediaObject as WXTextObject).text.endsWith("/v1/user/share?key=game_app_key_placeholder&uid=$uid"))
        weChatAnswers()
        // Each share adds start, and then shared once WXEntryActivity hands on WeChat's answer.
        assertEquals(listOf("start", "shared"), results)

        val image = Answer<Bitmap>()
        toolbox.preLoadShareImg(object : Toolbox.LoadShareImgListener {
            override fun onSuccess(shareImg: Bitmap) = image.put(shareImg)
            override fun onFailure(e: GalnovioException) = image.fail(e)
        })
        // preLoadShareImg gives an image 240 pixels wide, which shareToMoments sends as an image
        // message rather than as text.
        assertEquals(240, image.get().width)
        GalnovioShare.shareToMoments(image.get(), listener)
        val picture = WXStandIn.getLastRequest() as SendMessageToWX.Req
        assertEquals(1, picture.scene)
        assertTrue(picture.message.mediaObject is WXImageObject)
        weChatAnswers()
        assertEquals(listOf("start", "shared", "start", "shared"), results)
    }

    @Test
    fun weChatSignInGivesTheProfile() {
        val uid = loggedIn()
        GalnovioShare.init(app, "wx_app_id_placeholder")
        val profile = Answer<Triple<String, Int, String>>()
        GalnovioShare.requestLoginWechat(object : GalnovioShare.GalnovioWXLoginListener {
            override fun onLoginSuccess(wechatNickName: String, sex: Int, headUrl: String) = profile.put(Triple(wechatNickName, sex, headUrl))
            override fun onLoginFailure(e: GalnovioException) = profile.fail(e)
        })
        weChatAnswers()
        val (nick, sex, head) = profile.get()
        // Sign-in marks the server's user as WeChat-logged-in. The profile's nickname is the
        // server's, sex is 1 or 2, and the head URL ends in this user's share link.
        assertTrue(state.user(uid).isWxLogined)
        assertEquals(state.user(uid).nickName, nick)
        assertTrue(sex in 1..2 && head.endsWith("/v1/user/share?uid=$uid"))
        assertTrue(toolbox.isWxLogined && toolbox.nickName == nick)
    }

    @Test
    fun aRedEnvelopeIsClaimedOpenedAndDoubled() {
        val uid = loggedIn()
        val tools = RedEnvelopeTools.create(app, "level_end")
        // Level 3: the claim gives 130, and the open pays it out along with the new balance.
        val (count, balance) = claimAndOpen(tools, 3)
        assertEquals(130, count)
        val doubled = Answer<Pair<Int, Int>>()
        tools.multipleRedEnvelope(object : RedEnvelopeTools.MultipleRedEnvelopeListener {
            override fun onSuccess(count: Int, balance: Int, extras: Map<String, Int>?) = doubled.put(count to balance)
            override fun onFailure(e: GalnovioException) = doubled.fail(e)
        })
        // Doubling reports 2 × 130 = 260 and adds another 130, so the balance is balance + 130
        // both in the answer and in the server's record.
        assertEquals(260 to balance + 130, doubled.get())
        assertEquals(balance + 130, state.user(uid).balance)
        // nothing claimed any more: the open fails with the server's answer
        val again = Answer<Unit>()
        tools.openRedEnvelope(object : RedEnvelopeTools.OpenRedEnvelopeListener {
            override fun onSuccess(count: Int, balance: Int, extras: Map<String, Int>?) = again.put(Unit)
            override fun onFailure(e: GalnovioException) = again.fail(e)
        })
        // With the envelope used, a further open fails; the server's code shows in the exception
        // message, which is checked by its prefix.
        assertTrue(again.failure().message!!.startsWith("failure(-5)"))
    }

    @Test
    fun aWithdrawalIsRecorded() {
        val uid = loggedIn()
        val tools = RedEnvelopeTools.create(app, "level_end")
        val (_, balance) = claimAndOpen(tools, 1)
        val order = Answer<String>()
        // Withdraws 100 of level 1's 110 by wx; the server takes it from the balance at once.
        tools.applyForWithdrawal(100, "wx", object : RedEnvelopeTools.ApplyForWithdrawalListener {
            override fun onSuccess(orderId: String) = order.put(orderId)
            override fun onFailure(e: GalnovioException) = order.fail(e)
        })
        val orderId = order.get()
        assertEquals(balance - 100, state.user(uid).balance)

        val info = Answer<Pair<Int, List<WithdrawalInfo>>>()
        tools.getWithdrawalInfo(object : RedEnvelopeTools.WithdrawalInfoListener {
            override fun onSuccess(balance: Int, totalCount: Int, withdrawalInfos: List<WithdrawalInfo>) = info.put(balance to withdrawalInfos)
            override fun onFailure(e: GalnovioException) = info.fail(e)
        })
        assertEquals(balance - 100, info.get().first)
        // The new withdrawal is last in getWithdrawalInfo's list but first in page 1 of 10 of
        // getAllWithdrawalRecords.
        assertEquals(100, info.get().second.last().amount)
        val withdrawals = Answer<List<RedEnvelopeWithdrawalRecord>>()
        tools.getAllWithdrawalRecords(1, 10, object : RedEnvelopeTools.GetAllWithdrawalRecordsListener {
            override fun onSuccess(records: List<RedEnvelopeWithdrawalRecord>) = withdrawals.put(records)
            override fun onFailure(e: GalnovioException) = withdrawals.fail(e)
        })
        assertEquals(orderId to 100, withdrawals.get().first().let { it.orderId to it.amount })
        val coins = Answer<List<CoinRecord>>()
        tools.getCoinRecord(uid, 1, 10, object : RedEnvelopeTools.CoinRecordListener {
            override fun onSuccess(records: List<CoinRecord>) = coins.put(records)
            override fun onFailure(e: GalnovioException) = coins.fail(e)
        })
        // Coin records run newest first: the -100 withdrawal, then the 110 from the level 1
        // envelope.
        assertEquals(listOf(-100, 110), coins.get().take(2).map { it.amount })
    }

    @Test
    fun aScoreIsRankedAndListedAndTheRankingRewardReceived() {
        val uid = loggedIn()
        val ranking = RankingTools.getInstance(app)
        val ranked = Answer<Int>()
        // submitScore gives the rank through onUpdateTheList. onSuccess is ignored, so only
        // onUpdateTheList or onFailure ends the wait.
        ranking.submitScore(900, "best_score", object : RankingTools.MarkScoreListener {
            override fun onSuccess() {}
            override fun onFailure(e: GalnovioException) = ranked.fail(e)
            override fun onUpdateTheList(myRank: Int, taskKey: String) = ranked.put(myRank)
        })
        val rank = ranked.get()
        assertTrue(rank >= 1)
        val list = Answer<Pair<Int, List<RankingUserInfo>>>()
        ranking.getRankingList("best_score", object : RankingTools.RankListListener {
            override fun onSuccess(myRank: Int, userInfoList: List<RankingUserInfo>) = list.put(myRank to userInfoList)
            override fun onFailure(e: GalnovioException) = list.fail(e)
        })
        assertEquals(rank, list.get().first)
        // Ranks count from 1, so this user is list entry rank - 1, with score 900.
        assertEquals(uid to 900, list.get().second[rank - 1].let { it.userId to it.score })
        val own = Answer<Pair<Int, Int>>()
        ranking.getRankingAndScoreWithKey("best_score", object : RankingTools.GetRankingListener {
            override fun onSuccess(myRank: Int, myScore: Int) = own.put(myRank to myScore)
            override fun onFailure(e: GalnovioException) = own.fail(e)
        })
        assertEquals(rank to 900, own.get())

        // the ranking's reward comes with the next login and is received once
        state.setUnclaimedReward(uid, 500, "第一名", System.currentTimeMillis() + 3_600_000)
        val login = Answer<Int>()
        toolbox.login(object : Toolbox.LoginListener {
            override fun onSuccess(isLogin: Boolean, accountBalance: Int, config: RedEnvelopeConfig?) = login.put(accountBalance)
            override fun onFailure(e: GalnovioException) = login.fail(e)
        })
        val before = login.get()
        assertTrue(ranking.canReceiveReward())
        val reward = Answer<Pair<Int, Int>>()
        ranking.receiveReward(object : RedEnvelopeTools.ReceiveRewardListener {
            override fun onSuccess(count: Int, balance: Int) = reward.put(count to balance)
            override fun onFailure(e: GalnovioException) = reward.fail(e)
        })
        // Receiving pays 500 on top of that login's balance. Afterwards canReceiveReward is false,
        // so the reward can be received only once.
        assertEquals(500 to before + 500, reward.get())
        assertTrue(!ranking.canReceiveReward())
    }

    @Test
    fun aScoreThatCannotReachTheServerFailsOnTheMainThread() {
        loggedIn()
        val onMain = Answer<Boolean>()
        state.setUnreachable(true)
        try {
            RankingTools.getInstance(app).submitScore(900, "best_score", object : RankingTools.MarkScoreListener {
                override fun onSuccess() {}
                // Looper.myLooper() is the main looper only on the main thread, so this records
                // where onFailure ran.
                override fun onFailure(e: GalnovioException) = onMain.put(Looper.myLooper() == Looper.getMainLooper())
                override fun onUpdateTheList(myRank: Int, taskKey: String) {}
            })
            assertTrue(onMain.get())
        } finally {
            state.setUnreachable(false)
        }
    }
}
