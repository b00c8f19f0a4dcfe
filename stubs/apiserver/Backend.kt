// Stand-in for the app's backend: the in-memory state and the endpoints of AppApiService, for local
// runs and tests (see ApiServer.kt). Field names are those the app's net/bean classes read.
// Units: red_coupons are whole coupons, money is yuan = coupons / 10000 (WithdrawalSuccessDialog).
package apiserver

import com.alibaba.fastjson.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import kotlin.math.min

/** A refused request: answered as {"code": [code], "msg": message}; the app toasts the message. */
class Refusal(message: String, val code: Int = 400) : Exception(message)

private fun fail(message: String): Nothing = throw Refusal(message)

private typealias Json = LinkedHashMap<String, Any?>

private fun json(vararg pairs: Pair<String, Any?>) = linkedMapOf(*pairs)

/** One account. Daily counters ("answer", "right", "video", "online", "bubbles", "inflation") reset each day. */
private class User(val id: String, var nickname: String, var avatar: String) {
    var unionid = ""
    var openid = ""
    var loggedIn = false
    var coupons = 0L                 // red_coupons
    var piggy = 0L                   // piggy bank
    var hp = 0
    var hpSince = 0L                 // when the running stamina recovery started (ms)
    var rightTotal = 0               // accumulateTrue
    var streak = 0                   // continuityTrue
    var dtRpNum = 0                  // red packets won by answering, not yet opened
    var dtDiff = 0                   // right answers still needed for the next one
    var pendingDouble = 0L           // last right answer's coupons, doubled by a watched video
    val answered = mutableSetOf<Int>()
    var onlineSeconds = 0L
    var onlineRedGranted = 0
    var onlineRedNum = 0
    var signDays = 0                 // days signed in the current 7-day run
    var lastSign: LocalDate? = null
    var signTotal = 0
    var piggyClaimed: LocalDate? = null
    var day: LocalDate = LocalDate.now()
    val daily = mutableMapOf<String, Int>()
    val claimedDaily = mutableSetOf<String>()
    val claimedSubject = mutableSetOf<String>()
    val cashVideos = mutableMapOf<String, Int>()
    val cashTaken = mutableMapOf<String, Int>()
    val cashRecords = mutableListOf<Json>()
    val adRecords = mutableListOf<Json>()

    fun count(key: String, by: Int = 1) {
        daily[key] = (daily[key] ?: 0) + by
    }
}

class Backend(seed: JSONObject, testUserId: String?) {
    private val config: JSONObject = seed.getJSONObject("config")
    private val rules: JSONObject = seed.getJSONObject("rules")
    private val packets: JSONObject = seed.getJSONObject("redPackets")
    private val questions = seed.list("questions")
    private val signIns = seed.list("signIn")
    private val dailyTasks = seed.list("dailyTasks")
    private val answerTasks = seed.list("answerTasks")
    private val cash = seed.list("cash")
    private val users = LinkedHashMap<String, User>()
    private val devices = LinkedHashMap<String, JSONObject>()

    init {
        for (s in seed.list("users")) {
            newUser(s.getString("nickname"), s.getString("avatar"), s.getString("id")).apply {
                unionid = s.getString("unionid").orEmpty()
                rightTotal = s.getIntValue("rightTotal")
                signTotal = s.getIntValue("signTotal")
                coupons = s.getLongValue("coupons")
            }
        }
        if (!testUserId.isNullOrEmpty()) {
            config["user_id"] = testUserId
            if (testUserId !in users) newUser("测试账号", "", testUserId)
        }
    }

    /** Answers one request (path relative to /v1/): the data to send (null: none), or throws [Refusal]. */
    @Synchronized
    fun call(path: String, p: JSONObject): Any? {
        val u by lazy { user(p.getString("uid")) }
        return when (path) {
            "System/config" -> config
            "Login/wechatLogic" -> login(p)
            "Device/postDeviceData" -> postDevice(p)
            "Subject/getSubject" -> subjects(p)
            "Login/loginOut" -> null.also { u.loggedIn = false }
            "User/cancell" -> null.also { users.remove(u.id) }
            "User/userInfo" -> info(u)
            "User/hpRestore" -> hpRestore(u, p)
            "User/userpopular" -> popular(u)
            "user/timeLongReport" -> timeLongReport(u, p)
            "Ad/adRecord" -> adRecord(u, p)
            "Subject/answerSubject" -> answer(u, p)
            "Subject/lookVideoDouble" -> lookVideoDouble(u, p)
            "Tasksubject/taskData" -> tasks(u, answerTasks, u.claimedSubject)
            "Tasksubject/complete" -> completeTask(u, p, answerTasks, u.claimedSubject)
            "Everydaytask/everyday" -> tasks(u, dailyTasks, u.claimedDaily)
            "Everydaytask/complete" -> completeTask(u, p, dailyTasks, u.claimedDaily)
            "Everydaytask/completeCount" -> completeCount(u)
            "Signin/signinTask" -> signInList(u)
            "Signin/signIn" -> signIn(u, p)
            "Piggybank/cumulative" -> json("type" to if (piggyReady(u)) 1 else 0, "totalRedCoupons" to "${u.piggy}")
            "Piggybank/getMoney" -> piggyGet(u)
            "Getcash/cashList" -> cashList(u)
            "Getcash/getCashRecord" -> u.cashRecords
            "Getcash/redCouponsCash" -> cashOut(u, p)
            "Getcash/getcashLookVideo" -> cashLookVideo(u, p)
            "Redpackage/onlineRedReward" -> onlineRed(u)
            "Redpackage/bubblesRedReward" -> dailyRed(u, "bubbles", "今日气泡红包已领完，明天再来")
            "Redpackage/inflationRed" -> dailyRed(u, "inflation", "今日膨胀红包已领完，明天再来")
            "Redpackage/dtredReward" -> dtRed(u)
            else -> throw Refusal("接口不存在：$path", 404)
        }
    }

    // ---- users ----

    private fun user(uid: String?): User {
        if (uid.isNullOrEmpty()) fail("请先登录")
        val u = users[uid] ?: fail("用户不存在")
        val today = LocalDate.now()
        if (u.day != today) {
            u.day = today
            u.daily.clear()
            u.claimedDaily.clear()
        }
        val max = rule("hpMax")
        val period = rule("hpRecoverSeconds") * 1000L
        if (u.hp < max) {
            val gained = ((now() - u.hpSince) / period).toInt()
            u.hp = min(max, u.hp + gained)
            u.hpSince += gained * period
        }
        return u
    }

    private fun newUser(name: String?, avatar: String?, id: String? = null): User {
        val uid = id ?: ((users.keys.mapNotNull { it.toLongOrNull() }.maxOrNull() ?: 10000L) + 1).toString()
        return User(uid, name?.takeIf { it.isNotEmpty() } ?: "用户$uid", avatar.orEmpty()).apply {
            hp = rule("hpMax")
            dtDiff = rule("dtNeedNum")
            users[uid] = this
        }
    }

    private fun login(p: JSONObject): Any {
        val union = p.getString("unionid").orEmpty()
        val openid = p.getString("openid").orEmpty()
        if (union.isEmpty() && openid.isEmpty()) fail("微信授权信息缺失")
        val found = users.values.firstOrNull { union.isNotEmpty() && it.unionid == union || openid.isNotEmpty() && it.openid == openid }
        val u = found ?: newUser(p.getString("name"), p.getString("avatar")).apply {
            if (p.getIntValue("getNewRedpackage") == 1) coupons += rule("newUserCoupons")
        }
        if (union.isNotEmpty()) u.unionid = union
        if (openid.isNotEmpty()) u.openid = openid
        p.getString("name")?.takeIf { it.isNotEmpty() }?.let { u.nickname = it }
        p.getString("avatar")?.takeIf { it.isNotEmpty() }?.let { u.avatar = it }
        u.loggedIn = true
        return json("userInfo" to json("avatar" to u.avatar, "id" to u.id, "nickname" to u.nickname))
    }

    private fun postDevice(p: JSONObject): Any? {
        val key = p.getString("uniqe_id")?.takeIf { it.isNotEmpty() } ?: p.getString("android_id") ?: "device${devices.size + 1}"
        devices[key] = p
        return null
    }

    /** UserInfoBean (and the UserInfoBean part of SubmitAnswerBean); [reward] null = none. */
    private fun info(u: User, reward: String? = null): Json {
        val max = rule("hpMax")
        val needTime = if (u.hp >= max) 0L else (u.hpSince + rule("hpRecoverSeconds") * 1000L - now() + 999) / 1000
        return json(
            "avatar" to u.avatar, "nickname" to u.nickname, "id" to u.id,
            "money" to money(u.coupons), "red_coupons" to "${u.coupons}", "hp" to u.hp, "piggyBank" to "${u.piggy}",
            "dayIsSign" to if (signedToday(u)) 1 else 0, "continuityTrue" to u.streak, "accumulateTrue" to u.rightTotal,
            "showSign" to if (signedToday(u)) 0 else 1, "onlineRedNum" to u.onlineRedNum, "reward" to reward,
            "dtRp" to json("dtRpNum" to u.dtRpNum, "dtNeedNum" to rule("dtNeedNum"), "dtDiffNum" to u.dtDiff),
            "needTime" to needTime,
        )
    }

    private fun hpRestore(u: User, p: JSONObject): Any {
        // type 1: from the no-stamina dialog, refills; type 0: after a wrong answer, one heart.
        u.hp = if (p.getIntValue("type") == 1) rule("hpMax") else min(rule("hpMax"), u.hp + 1)
        if (u.hp < rule("hpMax")) u.hpSince = now()
        u.count("video")
        return json("hp" to u.hp)
    }

    private fun timeLongReport(u: User, p: JSONObject): Any {
        val seconds = p.getIntValue("timeLong")
        if (seconds <= 0) fail("时长无效")
        u.onlineSeconds += seconds
        u.count("online", seconds)
        val due = (u.onlineSeconds / rule("onlineRedSeconds")).toInt()
        u.onlineRedNum += due - u.onlineRedGranted
        u.onlineRedGranted = due
        return json("onlineRedNum" to u.onlineRedNum)
    }

    private fun adRecord(u: User, p: JSONObject): Any? {
        val type = p.getString("ad_type").orEmpty()
        u.adRecords += json("ad_type" to type, "user_active" to p.getIntValue("user_active"), "time" to now())
        if (type == "jili") u.count("video")
        return null
    }

    /** Popularity: 10 per right answer, 20 per sign-in; ranked over all users. */
    private fun popular(u: User): Any {
        fun score(x: User) = x.rightTotal * 10 + x.signTotal * 20
        val ranked = users.values.sortedWith(compareByDescending<User> { score(it) }.thenBy { it.id })
        val top = ranked.take(rule("rankSize"))
        val mine = score(u)
        val onList = u in top
        val others = ranked.size - 1
        return json(
            "autoShowPopup" to 0, "onlist" to if (onList) 1 else 0, "nickname" to u.nickname, "avatar" to u.avatar,
            "popular_number" to mine, "diff" to if (onList) 0 else score(top.last()) - mine + 1,
            "higher_prop" to "${if (others == 0) 100 else ranked.count { score(it) < mine } * 100 / others}%",
            "rankList" to top.mapIndexed { i, x ->
                json("nickname" to x.nickname, "avatar" to x.avatar, "popular_number" to score(x), "rank" to i + 1,
                    "current" to if (x === u) 1 else 0)
            },
        )
    }

    // ---- questions ----

    /** The user's next unanswered questions (all again once every one is answered); no uid: the first ones. */
    private fun subjects(p: JSONObject): Any {
        val uid = p.getString("uid")
        val u = if (uid.isNullOrEmpty()) null else user(uid)
        var next = questions.filter { u == null || it.getIntValue("id") !in u.answered }
        if (next.isEmpty()) {
            u?.answered?.clear()
            next = questions
        }
        val limit = p.getString("limit")?.toIntOrNull() ?: 10
        return next.take(limit).map { q ->
            val right = q.getIntValue("right")
            json(
                "id" to q.getIntValue("id"), "title" to q.getString("title"), "media" to q.getString("media"),
                "answer" to right, "media_type" to q.getString("media_type"), "typeName" to q.getString("typeName"),
                "options" to q.getJSONArray("options").mapIndexed { i, item ->
                    json("answer" to i + 1, "item" to item, "isTs" to if (i + 1 == right) 1 else 0, "isCheck" to false)
                },
            )
        }
    }

    /** resultCode 1 right (reward set), 0 wrong (one heart less, reward absent), 2 no stamina. */
    private fun answer(u: User, p: JSONObject): Any {
        val q = questions.firstOrNull { it.getString("id") == p.getString("id") } ?: fail("题目不存在")
        if (u.hp <= 0) return info(u) + json("resultCode" to 2, "lookVideo" to 0)
        u.answered += q.getIntValue("id")
        u.count("answer")
        if (p.getString("answer")?.toIntOrNull() != q.getIntValue("right")) {
            if (u.hp >= rule("hpMax")) u.hpSince = now()
            u.hp--
            u.streak = 0
            u.pendingDouble = 0
            return info(u) + json("resultCode" to 0, "lookVideo" to 0)
        }
        u.count("right")
        u.rightTotal++
        u.streak++
        if (--u.dtDiff <= 0) {
            u.dtRpNum++
            u.dtDiff = rule("dtNeedNum")
        }
        val reward = grant(u, packets.getJSONObject("answer"))
        u.pendingDouble = packets.getJSONObject("answer").getLongValue("coupons")
        return info(u, reward["redCoupons"] as String) + json("resultCode" to 1, "lookVideo" to 1)
    }

    /** After the answer dialog's ad: type 1 (watched) credits the last right answer's coupons again. */
    private fun lookVideoDouble(u: User, p: JSONObject): Any {
        val extra = if (p.getIntValue("type") == 1) u.pendingDouble else 0L
        if (p.getIntValue("type") == 1) u.count("video")
        u.coupons += extra
        u.pendingDouble = 0
        return info(u, "$extra")
    }

    // ---- tasks ----

    private fun progress(u: User, t: JSONObject): Int = when (val metric = t.getString("metric")) {
        "rightTotal" -> u.rightTotal
        "online" -> (u.daily["online"] ?: 0) / 60
        "signin" -> if (signedToday(u)) 1 else 0
        else -> u.daily[metric] ?: 0
    }

    /** 2 claimed, 1 claimable, 0 not reached. */
    private fun status(u: User, t: JSONObject, claimed: Set<String>) = when {
        t.getString("id") in claimed -> 2
        progress(u, t) >= t.getIntValue("target") -> 1
        else -> 0
    }

    private fun tasks(u: User, list: List<JSONObject>, claimed: Set<String>) = list.map { t ->
        json(
            "cond_number" to t.getIntValue("target"), "id" to t.getString("id"), "need_look_video" to t.getIntValue("needVideo"),
            "reward_number" to t.getString("coupons"), "reward_type" to 1, "task_type" to 1, "title" to t.getString("title"),
            "status" to status(u, t, claimed), "downTime" to 0, "complete_number" to progress(u, t),
        )
    }

    private fun completeTask(u: User, p: JSONObject, list: List<JSONObject>, claimed: MutableSet<String>): Any {
        val t = list.firstOrNull { it.getString("id") == p.getString("taskId") } ?: fail("任务不存在")
        when (status(u, t, claimed)) {
            2 -> fail("奖励已领取")
            0 -> fail("任务还未完成")
        }
        claimed += t.getString("id")
        return grant(u, t)
    }

    private fun completeCount(u: User): Any {
        val day = dailyTasks.count { status(u, it, u.claimedDaily) == 1 }
        val subject = answerTasks.count { status(u, it, u.claimedSubject) == 1 }
        return json("daytaskCount" to day, "subjectCount" to subject, "total" to day + subject)
    }

    // ---- sign-in and piggy bank ----

    private fun signedToday(u: User) = u.lastSign == LocalDate.now()

    /** Days signed in the current run: kept through yesterday, restarted after a gap or a full run. */
    private fun signRun(u: User): Int {
        val today = LocalDate.now()
        return when {
            u.lastSign == today -> u.signDays
            u.lastSign == today.minusDays(1) && u.signDays < signIns.size -> u.signDays
            else -> 0
        }
    }

    /** isSign 1 signed, 0 today's day (not signed yet), 2 later days. */
    private fun signInList(u: User): Any {
        val run = signRun(u)
        return signIns.mapIndexed { i, d ->
            json(
                "day_number" to i + 1, "id" to d.getString("id"), "reward_number" to d.getString("coupons"), "title" to d.getString("title"),
                "isSign" to when {
                    i < run -> 1
                    i == run && !signedToday(u) -> 0
                    else -> 2
                },
            )
        }
    }

    private fun signIn(u: User, p: JSONObject): Any {
        if (signedToday(u)) fail("今天已经签到过了，明天再来")
        val run = signRun(u)
        val day = signIns[run]
        if (day.getString("id") != p.getString("signId")) fail("今天请签到${day.getString("title")}")
        u.signDays = run + 1
        u.lastSign = LocalDate.now()
        u.signTotal++
        return grant(u, day)
    }

    private fun piggyReady(u: User) = u.piggy > 0 && u.piggyClaimed != LocalDate.now()

    private fun piggyGet(u: User): Any {
        if (u.piggy <= 0) fail("存钱罐还是空的")
        if (!piggyReady(u)) fail("今日已领取，明日可领")
        val amount = u.piggy
        u.coupons += amount
        u.piggy = 0
        u.piggyClaimed = LocalDate.now()
        return json("redCoupons" to "$amount", "piggyBank" to "0")
    }

    // ---- red packets ----

    /** Credits a reward {coupons, piggy} and answers it as {redCoupons, piggyBank} (strings). */
    private fun grant(u: User, reward: JSONObject): Json {
        val coupons = reward.getLongValue("coupons")
        val piggy = reward.getLongValue("piggy")
        u.coupons += coupons
        u.piggy += piggy
        return json("redCoupons" to "$coupons", "piggyBank" to "$piggy")
    }

    private fun onlineRed(u: User): Any {
        if (u.onlineRedNum <= 0) fail("暂无在线红包，保持在线即可获得")
        u.onlineRedNum--
        return grant(u, packets.getJSONObject("online")) + json("onlineRedNum" to u.onlineRedNum)
    }

    /** Bubble / inflation red packets: up to the seed's per-day number ("bubblesPerDay", "inflationPerDay"). */
    private fun dailyRed(u: User, kind: String, refusal: String): Any {
        if ((u.daily[kind] ?: 0) >= rule("${kind}PerDay")) fail(refusal)
        u.count(kind)
        val reward = grant(u, packets.getJSONObject(kind))
        return json("bubblesRedNum" to reward["redCoupons"]) + reward + json("totalRedCoupons" to "${u.coupons}")
    }

    private fun dtRed(u: User): Any {
        if (u.dtRpNum <= 0) fail("再答对${u.dtDiff}题即可领取红包")
        u.dtRpNum--
        return json("dtRpNum" to u.dtRpNum) + grant(u, packets.getJSONObject("dt"))
    }

    // ---- cash-out ----

    private fun cashItem(p: JSONObject) = cash.firstOrNull { it.getString("id") == p.getString("redCouponsId") } ?: fail("提现金额不存在")

    private fun cost(c: JSONObject) = BigDecimal(c.getString("money")).movePointRight(4).toLong()

    private fun cashList(u: User): Any = json(
        "cashList" to cash.map { c ->
            val id = c.getString("id")
            val need = c.getIntValue("needVideo")
            val watched = u.cashVideos[id] ?: 0
            val left = c.getIntValue("times") - (u.cashTaken[id] ?: 0)
            json(
                "describe" to c.getString("describe"), "getcash_money" to c.getString("money"), "id" to id,
                "is_new_user" to c.getIntValue("newUser"), "iscash" to if (left <= 0) 2 else if (need > 0) 1 else 0,
                "surplusNum" to left, "clickTip" to if (watched < need) "还需观看${need - watched}次视频" else null,
                "needVideoNum" to need, "totalVieoNum" to watched, "currentSpeed" to 1, "state" to if (watched >= need) 1 else 0,
            )
        },
        "redCoupons" to u.coupons.toInt(), "userMoney" to money(u.coupons), "totalOnline" to "${u.onlineSeconds}",
        "dayNumberCond" to u.signTotal, "dayVideoNum" to (u.daily["video"] ?: 0),
    )

    private fun cashLookVideo(u: User, p: JSONObject): Any {
        val c = cashItem(p)
        val id = c.getString("id")
        val watched = u.cashVideos[id] ?: 0
        if (watched >= c.getIntValue("needVideo")) fail("视频已看够，可以直接提现")
        u.cashVideos[id] = watched + 1
        u.count("video")
        return json("id" to id, "totalVieoNum" to watched + 1)
    }

    /** Takes the amount's coupons off and records a pending (status 0, 审核中) withdrawal; createdtime in Unix seconds. */
    private fun cashOut(u: User, p: JSONObject): Any {
        val c = cashItem(p)
        val id = c.getString("id")
        val cost = cost(c)
        val missing = c.getIntValue("needVideo") - (u.cashVideos[id] ?: 0)
        if ((u.cashTaken[id] ?: 0) >= c.getIntValue("times")) fail("该金额已提现过")
        if (missing > 0) fail("还需观看${missing}次视频才能提现")
        if (u.coupons < cost) fail("红包券不足，还差${cost - u.coupons}")
        u.coupons -= cost
        u.cashTaken[id] = (u.cashTaken[id] ?: 0) + 1
        u.cashVideos.remove(id)
        u.cashRecords.add(0, json("cash_type" to 2, "cashName" to "普通提现", "createdtime" to now() / 1000, "money" to c.getString("money"), "status" to 0))
        return json("giveRedCoupons" to "$cost")
    }

    // ---- helpers ----

    private fun rule(name: String) = rules.getIntValue(name)

    private fun now() = System.currentTimeMillis()

    /** Yuan, two decimals, rounded down. */
    private fun money(coupons: Long) = BigDecimal(coupons).movePointLeft(4).setScale(2, RoundingMode.DOWN).toDouble()
}

private fun JSONObject.list(key: String): List<JSONObject> = getJSONArray(key)?.map { it as JSONObject } ?: emptyList()
