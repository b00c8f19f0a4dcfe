/*
 * Runs the quiz home screen: it loads a batch of questions, shows one at a time in a flipping
 * option list, and sends the tapped option to the server, whose reply is handled by callback
 * objects that get this activity and reach its internal methods. All user state is painted by
 * applyUserInfo from one user-info request: balance, stamina hearts, red packet progress and the
 * withdrawable count. That request runs on login, every minute from a coroutine loop, when the
 * stamina countdown reaches zero, and on bus events. Login state gates the rest: logged out, every
 * touch only raises the login dialog, and the login and logout events start or tear down the
 * polling and reload the question list. Fields such as answerList, currentIndex, correctCount and
 * dtDiffNum are written by request callbacks and read later by the tap handler, the hint runnable
 * and the dialogs.
 */
package com.galmefen.encyclopedias

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.jallelin.common.ccc.base.BaseActivity
import com.jallelin.common.ccc.net.ResponseObserver
import com.jallelin.common.ccc.net.onCallback
import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.net.bean.AnswerListBean
import com.galmefen.encyclopedias.net.bean.LoginBean
import com.galmefen.encyclopedias.net.bean.SubmitAnswerBean
import com.galmefen.encyclopedias.net.bean.TaskCompleteCountBean
import com.galmefen.encyclopedias.net.bean.UserInfo
import com.galmefen.encyclopedias.net.bean.UserInfoBean
import com.galmefen.encyclopedias.ui.activity.TaskListActivity
import com.galmefen.encyclopedias.ui.activity.WithdrawalActivity
import com.galmefen.encyclopedias.ui.adapter.AnswerAdapter
import com.galmefen.encyclopedias.weight.FlipAdapterAnimation
import com.galmefen.encyclopedias.weight.NumberTextAnimation
import com.galmefen.encyclopedias.weight.NumberUpAnimation
import com.galmefen.encyclopedias.weight.NumberUpTopAnimation
import com.galmefen.encyclopedias.weight.ProgressBarAnimation
import com.galmefen.encyclopedias.weight.SoundPoolManager
import com.galmefen.encyclopedias.weight.dialog.AnswerDialog
import com.galmefen.encyclopedias.weight.dialog.AnswerErrorDialog
import com.galmefen.encyclopedias.weight.dialog.CaiRedPacketDialog
import com.galmefen.encyclopedias.weight.dialog.CongratulateDialog
import com.galmefen.encyclopedias.weight.dialog.HypostheniaDialog
import com.galmefen.encyclopedias.weight.dialog.LoginDialog
import com.galmefen.encyclopedias.weight.dialog.SettingDialog
import com.galmefen.encyclopedias.weight.dialog.UserReadDialog
import com.galmefen.encyclopedias.weight.dialog.WithdrawalSuccessDialog
import com.galmefen.encyclopedias.weight.view.NumChangeTextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import app.util.PrefsStore
import app.util.SpanUtils
import app.util.ToastUtils
import app.util.TimeUtils
import app.view.click.SingleClickListener
import app.view.click.setOnSingleClickListener
import app.ad.AdConfigHolder
import app.ad.AdManager
import app.ad.LoginManager
import app.ad.CountdownHelper
import app.ad.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.system.exitProcess

class MainActivity : BaseActivity(), SingleClickListener {

    /**
     * Shared by the agreement dialog callback, the no-network retry and dispatchTouchEvent, which
     * checks isShowing so repeated touches do not show it twice.
     */
    private val loginDialog by lazy { LoginDialog(this) }
    internal val hypostheniaDialog by lazy { HypostheniaDialog(this) }

    //答题弹窗
    internal val answerDialog by lazy { AnswerDialog(this) }

    //回答错误弹窗
    internal val answerErrorDialog by lazy { AnswerErrorDialog(this) }

    //恭喜弹窗
    internal val congratulateDialog by lazy { CongratulateDialog(this) }

    //余额动画
    internal val moneyAnimation by lazy {
        // toValue doubles as the balance last shown; applyUserInfo compares the new balance with
        // it to choose between a count-up and a plain text update.
        NumberTextAnimation(
            findViewById<NumChangeTextView>(R.id.moneyTv),
            findViewById<LottieAnimationView>(R.id.hbLottieView)
        )
    }

    //存钱罐金额动画
    internal val numberUpAnimation by lazy {
        NumberUpAnimation(
            findViewById<TextView>(R.id.cqgMoneyTv),
            findViewById<RelativeLayout>(R.id.rlPiggyBank),
            findViewById<LottieAnimationView>(R.id.cqgLottieView)
        )
    }

    //红包提现 余额动画
    internal val numberUpTopAnimation by lazy {
        NumberUpTopAnimation(
            findViewById<TextView>(R.id.cqgRedMoneyTv),
            findViewById<NumChangeTextView>(R.id.moneyTv)
        )
    }

    //答题
    private val answerAdapter by lazy { AnswerAdapter() }
    /**
     * Takes two numbers, total correct then consecutive correct; applyUserInfo colours them by
     * character offset, so the template's fixed text decides where the highlight lands.
     */
    private val answerStatsFormat: String by lazy { getString(R.string.ljddlxdd) }


    // 上次按返回键的时间
    private var lastBackPressTime = 0L

    /**
     * At most one countdown runs: startSpiritTime cancels this one before creating the next, and
     * logout and watchVideoForPower cancel it too.
     */
    private var spiritTimer: CountDownTimer? = null //体力恢复倒计时

    /**
     * Its target is stored as progress times 100; applyUserInfo restarts it only when that target
     * changes.
     */
    private val progressBarAnimation by lazy { ProgressBarAnimation(findViewById<ProgressBar>(R.id.progressBar)) }
    /**
     * How many more questions are still needed for the next red packet, taken from the latest user
     * info and passed to the wrong-answer dialog.
     */
    private var dtDiffNum = 0

    /**
     * Points into answerList; it is reset to 0 with each new batch, and a value past the end makes
     * showCurrentQuestion ask for another batch.
     */
    internal var currentIndex = 0 //当前题目下标
    /**
     * Set only by the no-network retry, so a second retry tap does not call refreshUserInfoNow
     * again.
     */
    var hasRequestedUserInfo = false
    private var answerList: List<AnswerListBean>? = null
    /**
     * Makes the first applyUserInfo skip the piggy bank check; every later call may open it.
     */
    private var isFirstLoad = true
    /**
     * Mirrors accumulateTrue from user info; the hint runnable stops helping once it reaches 5.
     */
    private var correctCount = 0

    /**
     * The polling coroutine from startLoop, cancelled on logout and before any restart.
     */
    internal var loopJob: Job? = null //轮询任务

    override fun initData() {
        // The flag is read before it is written, so notFirstToMain reflects earlier launches. It
        // lets UserInfoSignCallback show the piggy bank before the sign-in prompt.
        notFirstToMain = PrefsStore.getBoolean("is_not_first_to_main")
        if (!notFirstToMain) {
            PrefsStore.putBoolean("is_not_first_to_main", true)
        }

        // 已登录则初始化数据，未登录先弹出用户协议弹窗
        if (LoginManager.isLogin) {
            // 初始化广告配置（广告配置与登录无关）
            loadAdConfig()
            // Loaded whenever this branch runs, alongside the user-specific start-up below.
            loadAnswerList()

            // 已登录：执行初始化
            LoginManager.refreshTaskCount()
            startLoop()
            refreshUserInfoNow()
        } else {
            // Runs after the agreement is accepted. If the ad config carries a user_id, the user
            // is logged in directly with that id as a test account; an absent id, or any
            // exception, shows the normal login dialog instead.
            UserReadDialog(this) {
                try {
                    if (AdConfigHolder.adConfig?.user_id.isNullOrEmpty()) {
                        loginDialog.show()
                    } else {
                        val account = UserInfo(
                            "",
                            AdConfigHolder.adConfig!!.user_id!!,
                            "测试账号"
                        )
                        LoginManager.onLogin(LoginBean(account))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    loginDialog.show()
                }
            }.show()
        }

        // 网络指示器（无论是否登录都显示）
        findViewById<TextView>(R.id.tvNowifi).visibility =
            if (!NetworkUtils.isNetworkAvailable(this)) View.VISIBLE else View.INVISIBLE

        // 监听登录成功
        LiveEventBus.get<Any>(LoginManager.LOGIN_SUCCESS_EVENT).observe(this) {
            // Repeats the logged-in start-up from initData, except the ad config and task count.
            loadAnswerList()
            startLoop()
            refreshUserInfoNow()
        }

        // 监听退出登录
        LiveEventBus.get<Any>(LoginManager.LOGIN_OUT_EVENT).observe(this) {
            // Polling and the countdown stop before applyUserInfo(null) clears the screen, so no
            // timed refresh paints the logged-out user's data again.
            loopJob?.cancel()
            spiritTimer?.cancel()
            applyUserInfo(null)
            loadAnswerList()
        }

        //刷新用户信息
        LiveEventBus.get<Any>(LoginManager.USER_INFO_EVENT).observe(this) {
            refreshUserInfo()
        }

        //点击气泡红包
        LiveEventBus.get(LoginManager.QPHB_CLICK_EVENT, TaskCompleteCountBean::class.java)
            .observe(this, TaskCountObserver(this))

        //任务数量角标
        LiveEventBus.get(LoginManager.TASK_COUNT_EVENT, TaskCompleteCountBean::class.java)
            .observe(this) {

                // A null event or null total counts as 0 and hides the badge.
                val total = it?.total ?: 0
                if (total > 0) {
                    findViewById<TextView>(R.id.taskNumTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.taskNumTv).text = it?.total.toString()
                } else {
                    findViewById<TextView>(R.id.taskNumTv).visibility = View.GONE
                }

            }


        //显示一次提现红包
        LiveEventBus.get<Any?>(LoginManager.REDCOUPON_HOME_DIALOG_KEY).observe(this) {
            // The event payload, if any, is passed to the dialog as a string.
            WithdrawalSuccessDialog(this, it?.toString()).show()
        }


        LiveEventBus.get<Any?>(LoginManager.REDCOUPON_HOME_PLAY_EVENT).observe(this) { redCoupon ->
            run {
                // Zeroing toValue forces a count-up on the next refresh: with a balance of 1.5,
                // 0.0 < 1.5, so applyUserInfo animates instead of setting the text.
                moneyAnimation.toValue = 0.0
                refreshUserInfo()
                numberUpTopAnimation.start(redCoupon?.toString())
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.recyclerView).adapter = answerAdapter
        //切换动画效果
        answerAdapter.adapterAnimation = FlipAdapterAnimation()
        // Kept in the listener's closure, so taps less than 500 ms after the last accepted tap are
        // dropped.
        var lastClickTime = 0L
        answerAdapter.setOnItemClickListener { _, view, position ->
            val isDoubleClick = System.currentTimeMillis() - lastClickTime < 500 //防止双击多次
            if (isDoubleClick) return@setOnItemClickListener
            lastClickTime = System.currentTimeMillis()
            val item = answerAdapter.getItem(position)
            //播放动画
            answerAdapter.adapterAnimation?.let { animation ->
                animation.animators(view)?.forEach { animator ->
                    animator.startDelay = 0
                    animator.start()
                }
            }

            //提交答案
            val answerBean = answerList?.getOrNull(currentIndex) ?: return@setOnItemClickListener
            // The question id comes from currentIndex, which advances when the answer's dialog is
            // left; past the batch's last question (the next batch not yet in) a tap sends nothing.
            submitAnswer(answerBean.id.toString(), item?.answer)
        }
        //点击
        findViewById<LottieAnimationView>(R.id.lot_answer_correct).setOnSingleClickListener(this) //提现
        // These views all route to onSingleClick, which tells them apart by comparing the clicked
        // view with findViewById results.
        findViewById<RelativeLayout>(R.id.rlTask).setOnSingleClickListener(this) //任务列表
        findViewById<RelativeLayout>(R.id.rlSign).setOnSingleClickListener(this) //签到
        findViewById<RelativeLayout>(R.id.rlPiggyBank).setOnSingleClickListener(this) //存钱罐
        findViewById<ImageView>(R.id.ivSetting).setOnSingleClickListener(this)
        findViewById<RelativeLayout>(R.id.zxhb).setOnSingleClickListener(this)
        findViewById<RelativeLayout>(R.id.relativeLayout3).setOnSingleClickListener(this) //点击气泡

        //无网络
        findViewById<TextView>(R.id.tvNowifi).setOnSingleClickListener(this)
    }


    override fun getLayoutId(): Int = R.layout.activity_main

    override fun onSingleClick(view: View) {
        // Every click is refused while offline, the no-network banner included, so the retry below
        // only runs once a connection is back.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            //检测网络
            ToastUtils.showCenterToast("请检查网络是否连接")
            return
        }
        when (view) {
            //提现
            findViewById<LottieAnimationView>(R.id.lot_answer_correct) -> {
                startActivity(Intent(this@MainActivity, WithdrawalActivity::class.java))
            }
            //任务列表
            findViewById<RelativeLayout>(R.id.rlTask) -> {
                startActivity(Intent(this@MainActivity, TaskListActivity::class.java))
            }
            //签到
            findViewById<RelativeLayout>(R.id.rlSign) -> {
                requestSignInList()
            }
            //存钱罐
            findViewById<RelativeLayout>(R.id.rlPiggyBank) -> {
                requestPiggyBank()
            }
            //点击气泡：先看广告再领取
            findViewById<RelativeLayout>(R.id.relativeLayout3) -> {
                // The bubble reward is requested only from the ad's completion callback, not when
                // the tap happens.
                AdManager.showRewardVideoAd(this, "766", helper) {
                    requestBubblesRedReward(findViewById(R.id.relativeLayout3))
                }
            }
            //领取红包
            findViewById<RelativeLayout>(R.id.zxhb) -> {
                // The badge is visible only after showKtxNumber got a count above 0, so taps do
                // nothing when there is no red packet to claim.
                if (findViewById<TextView>(R.id.ktxNumTv).visibility == View.VISIBLE) {
                    // The callback uses the same zeroing as the red coupon event so the balance
                    // counts up, then updates the badge and plays both amount animations.
                    CaiRedPacketDialog(
                        activity = this,
                        type = 2,
                        callbackFun = { ktxNum, cqgMoney, redMoney ->
                            //展示红包
                            moneyAnimation.toValue = 0.0
                            refreshUserInfo()
                            showKtxNumber(ktxNum)
                            numberUpAnimation.start(cqgMoney)
                            numberUpTopAnimation.start(redMoney)
                        }).show()
                }
            }

            //设置
            findViewById<ImageView>(R.id.ivSetting) -> {
                SettingDialog(this).show()
            }
            //无网络
            findViewById<TextView>(R.id.tvNowifi) -> {
                //初始化广告配置（广告配置与登录无关）
                loadAdConfig()
                // Retries the whole start-up that initData does; logged out, it falls back to the
                // login dialog.
                loadAnswerList()
                if (LoginManager.isLogin) {
                    // 已登录：执行初始化
                    LoginManager.refreshTaskCount()
                    startLoop()
                    if (!hasRequestedUserInfo) {
                        hasRequestedUserInfo = true
                        refreshUserInfoNow()
                    }
                } else {
                    loginDialog.show()
                }
            }
        }
    }

    /**
     * Filled in by initData from preferences; true only when an earlier launch already stored the
     * flag.
     */
    internal var notFirstToMain = false

    /**
     * 触摸事件拦截：未登录时弹出登录弹窗
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // While logged out, every touch is consumed here and never reaches a view; it only makes
        // sure the login dialog is up.
        if (!LoginManager.isLogin) {
            if (!loginDialog.isShowing) {
                loginDialog.show()
            }
            return true
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onBackPressed() {
        // Example: a press at t shows the toast; a press at t+1000 ms exits; a press at t+2000 ms
        // shows the toast again and starts a new window.
        if (System.currentTimeMillis() - lastBackPressTime > 1500) {
            ToastUtils.showCenterToast("双击退出应用")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    //获取体力
    internal fun watchVideoForPower(watchType: Int) {
        // On success with data, the hearts take the returned hp and the countdown stops with its
        // text hidden; a null data leaves the screen unchanged.
        apiService().watchVideoApi(LoginManager.userId, watchType).onCallback(this) {
            val physic = it.data
            if (physic != null) {
                updateHeartViews(physic.hp)
                spiritTimer?.cancel()
                findViewById<TextView>(R.id.spiritTimeTv).visibility = View.GONE
            }
        }
    }

    /**
     * 提交答案
     */
    private fun submitAnswer(answerId: String, answer: Int?) {
        // The server's resultCode decides: 1 right, 2 no stamina, anything else wrong.
        apiService().submitAnswerApi(LoginManager.userId, answerId, answer)
            .onCallback(this, helper, successFun = SubmitResultCallback(this))
    }

    internal fun showAnswerCorrect(submitAnswerBean: SubmitAnswerBean) {
        //正确
        SoundPoolManager.play(R.raw.answer_correct)
        // The dialog gets the reward to show and a callback that keeps the submitted result for
        // the steps after the dialog closes.
        answerDialog.show(submitAnswerBean.reward, SubmitAnswerResultCallback(this, submitAnswerBean))
    }

    /**
     *  回答错误
     * */
    internal fun showAnswerError(submitAnswerBean: SubmitAnswerBean) {
        // The countdown restarts from the wait time sent back with the wrong answer.
        startSpiritTime(submitAnswerBean.needTime)
        //答错
        SoundPoolManager.play(R.raw.answer_error)
        answerErrorDialog.show(dtDiffNum, AnswerDialogCallback(this, submitAnswerBean))
    }

    /**
     * 答题后展示广告：
     * - 成功回调上报 1；
     * - 失败回调上报 0。
     */
    internal fun showDoubleRewardDialog(submitAnswerBean: SubmitAnswerBean) {
        // Both ad outcomes report back, 1 on close or 0 on error, so the flow continues even when
        // the ad fails.
        AdManager.showInfoFlowAdWithError(
            activity = this,
            adId = "800",
            umClickKey = "v2_hb_hd_ad",
            closeFun = { requestAnswerLookVideo(submitAnswerBean, 1) },
            errorFun = { requestAnswerLookVideo(submitAnswerBean, 0) })
    }


    /**
     * 回答 看完广告领取奖励
     * @param viewType 观看结果类型
     */
    internal fun requestAnswerLookVideo(submitAnswerBean: SubmitAnswerBean, viewType: Int) {
        // The doubled reward shows in CongratulateDialog; the next question was already shown when
        // AnswerDialog was left.
        apiService().answerLookVideoApi(LoginManager.userId, viewType)
            .onCallback(this, helper, successFun = RewardDialogCallback(this))
    }

    /**
     * 静默拉取广告配置，预加载 adConfig 到 Holder。
     */
    private fun loadAdConfig() {
        // The config is fetched only while the holder is empty; when one is already held, the open
        // ad is marked as shown.
        if (AdConfigHolder.adConfig == null) {
            apiService().getAdConfigApi().onCallback(this) {
                AdConfigHolder.adConfig = it.data
            }
        } else {
            AdManager.markOpenAdShown()
        }
    }

    /**
     * 获取答题列表
     */
    private fun loadAnswerList() {
        // The previous list request's observer is destroyed first, so only the newest request's
        // observer is kept.
        answerListObserver?.onDestroy()
        answerListObserver = apiService().getAnswerListApi(LoginManager.userId, 50)
            .onCallback(baseContext, helper) {
                answerList = it.data
                // Every new batch starts again at its first question.
                currentIndex = 0
                showCurrentQuestion()
            }
    }

    /**
     * 获取答题列表观察者 （用于生命周期管理）
     */
    private var answerListObserver: ResponseObserver<*>? = null

    /**
     * 延时提示正确答案位置
     */
    private val tipRunnable by lazy {
        Runnable {
            // Runs 5 s after a question is shown; it reads currentIndex when it runs, not when it
            // was posted.
            if (correctCount >= 5) return@Runnable
            val answerBean = answerList?.getOrNull(currentIndex) ?: return@Runnable
            val listIndex = answerBean.findAnswerIndex()
            val size = answerBean.options?.size ?: 0
            if (size > 0) {
                val rvHeight = findViewById<RecyclerView>(R.id.recyclerView).height
                // Assumes equal row heights. Example: 4 options, list height 800 px, correct
                // option at index 2 gives 2 * 800 / 4 = 400 px down.
                val translationY = (listIndex * rvHeight).toFloat() / size
                findViewById<LottieAnimationView>(R.id.tipLotView).apply {
                    this.translationY = translationY
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 显示当前问题
     */
    internal fun showCurrentQuestion() {
        // Hiding the hint and removing the pending runnable first means the hint for a question
        // appears only 5 s after that question is shown.
        findViewById<LottieAnimationView>(R.id.tipLotView).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).removeCallbacks(tipRunnable)

        // No batch yet: nothing to show.
        val list = answerList ?: return
        // Past the end of the list, a logged-in user gets a fresh batch. A logged-out user, or an
        // empty batch, keeps the current screen.
        val answerBean: AnswerListBean = list.getOrNull(currentIndex) ?: run {
            if (LoginManager.isLogin && list.isNotEmpty()) {
                loadAnswerList()
            }
            return
        }

        //显示当前问题
        findViewById<TextView>(R.id.tvQuestionTitle).text = answerBean.title
        // Replacing the option list makes the adapter show the new question's answers.
        answerAdapter.setList(answerBean.options)

        findViewById<RecyclerView>(R.id.recyclerView).postDelayed(tipRunnable, 5000)
    }


    private var userInfoObserver: ResponseObserver<*>? = null
    /**
     * Same request as refreshUserInfo, with a follow-up that chooses the sign-in or piggy bank
     * prompt from the result.
     */
    private fun refreshUserInfoNow() {
        //未签到时展示签到（非首次进入且红包券超过 3000 时先展示存钱罐）
        refreshUserInfo(UserInfoSignCallback(this))
    }


    internal fun requestSignInList() {
        // The sign-in list result goes to SignListCallback, which gets this activity.
        apiService().signInListApi(LoginManager.userId).onCallback(this, helper, successFun = SignListCallback(this))
    }

    internal fun requestBubblesRedReward(view: View) {
        // The view that was tapped is passed on to the reward callback together with the activity.
        apiService().bubblesRedRewardApi(LoginManager.userId).onCallback(this, helper, successFun = BubbleRewardCallback(this, view))
    }

    private fun startSpiritTime(time: Long?) {
        // When the countdown reaches 0, refreshUserInfo runs, and it restarts the countdown from
        // the server's new needTime, so the two call each other until the wait is over.
        spiritTimer?.cancel()
        spiritTimer = CountdownHelper.startCountdown(
            second = time,
            callbackFun = { remaining ->
                if (remaining > 0) {
                    findViewById<TextView>(R.id.spiritTimeTv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.spiritTimeTv).text =
                        TimeUtils.formatTime(remaining) + "后体力 +1"
                } else {
                    findViewById<TextView>(R.id.spiritTimeTv).visibility = View.GONE
                    refreshUserInfo()
                }
            }
        )
    }

    private fun startLoop() {
        // The old job is cancelled first, so repeated login events or retries leave only one loop
        // running.
        loopJob?.cancel()
        loopJob = GlobalScope.launch {
            // 在线时长上报（每 3 分钟），在主线程上请求
            launch(Dispatchers.Main) { reportLoop(this) }
            // Refreshes at 60 s, 120 s and so on, switching to the main thread each time because
            // the loop runs on GlobalScope's default dispatcher.
            while (isActive) {
                delay(60_000L)
                withContext(Dispatchers.Main) {
                    refreshUserInfo()
                }
            }
        }
    }

    /** 刷新用户信息 */
    internal fun refreshUserInfo(successCall: ((data: UserInfoBean?) -> Unit)? = null) {
        // Destroys the previous observer, then on success restarts the countdown, paints the data
        // and only then calls successCall, so the follow-up sees the screen already updated.
        userInfoObserver?.onDestroy()
        userInfoObserver = apiService().userInfoApi(LoginManager.userId).onCallback(this, null, false) {
            startSpiritTime(it.data?.needTime)
            applyUserInfo(it.data)
            successCall?.invoke(it.data)
        }
    }

    private fun requestTaskCompleteCount() {
        apiService().taskCompleteCountApi(LoginManager.userId).onCallback(this, successFun = TaskCountCallback)
    }


    /** 统一套用 UserInfo 数据到 UI（用户信息、红包、进度、每日任务） */
    internal fun applyUserInfo(data: UserInfoBean?) {
        // Set before the null check so that logging out resets the hint limit to 0.
        correctCount = data?.accumulateTrue ?: 0
        if (data == null) {
            progressBarAnimation.toZero()
            updateHeartViews(0) // 重置爱心视图
            findViewById<TextView>(R.id.answer_right_numb).text = null
            findViewById<LottieAnimationView>(R.id.ssLotView).visibility = View.GONE
            findViewById<NumChangeTextView>(R.id.moneyTv).text = "0.00元"
            findViewById<TextView>(R.id.answer_right_numb).text =
                String.format(answerStatsFormat, 0, 0)
            return
        }
        findViewById<TextView>(R.id.tvNowifi).visibility = View.INVISIBLE

        // Only a rise animates. Example: shown 2.0, new 2.5 counts up; new 1.0 just sets the text
        // "1.0元" from Double.toString.
        if (moneyAnimation.toValue < data.money) {
            moneyAnimation.toValue = data.money
            moneyAnimation.start()
        } else {
            moneyAnimation.toValue = data.money
            findViewById<NumChangeTextView>(R.id.moneyTv).text = data.money.toString() + "元"
        }
        // 构建含高亮的富文本
        val raw = String.format(
            answerStatsFormat, data.accumulateTrue, data.continuityTrue
        )
        val spannable = SpannableString(raw).apply {
            // The first number is taken to start at index 4, and the second to end one character
            // before the end. Example: accumulateTrue 12 colours characters 4 to 6; continuityTrue
            // 3 colours the one character just before the last.
            SpanUtils.applyColor(this, 4, 4 + data.accumulateTrue.toString().length, R.color.color_ee3a)
            SpanUtils.applyColor(this,length - 1 - data.continuityTrue.toString().length, length - 1, R.color.color_ee3a)
        }
        findViewById<TextView>(R.id.answer_right_numb).text = spannable

        // 红包进度
        val redPacketInfo = data.dtRp                               // 红包信息
        if (redPacketInfo != null) {
            // Example: dtNeedNum 10 and dtDiffNum 3 give progress 7, so max is 1000 and the target
            // is 700; both are scaled by 100, so the ratio stays the same.
            val currentProgress = redPacketInfo.dtNeedNum - redPacketInfo.dtDiffNum // 当前进度
            findViewById<ProgressBar>(R.id.progressBar).max = redPacketInfo.dtNeedNum * 100         // 设置最大进度

            // The animation restarts only when the target changes, so the one-minute polling does
            // not replay it.
            if (progressBarAnimation.getToPro() != currentProgress * 100) {
                progressBarAnimation.setToPro(currentProgress * 100)
                progressBarAnimation.start()
            }
            showKtxNumber(redPacketInfo.dtRpNum) // 显示可提现红包数量
            dtDiffNum = redPacketInfo.dtDiffNum
        }

        // 非首次加载时按条件显示存钱罐
        if (!isFirstLoad && findViewById<RelativeLayout>(R.id.rlPiggyBank).visibility != View.VISIBLE && data.red_coupons!!.toInt() > 3000 && data.accumulateTrue != 5) {
            findViewById<RelativeLayout>(R.id.rlPiggyBank).visibility = View.VISIBLE
            requestPiggyBank()
        }
        // Cleared after the first call, whether or not data was present.
        isFirstLoad = false

        // 每日任务
        requestTaskCompleteCount()

        // 体力恢复倒计时
        if (data.needTime <= 0L) {
            // A positive needTime leaves the text to the countdown started in refreshUserInfo.
            findViewById<TextView>(R.id.spiritTimeTv).visibility = View.GONE
        }

        // Drawn last; updateHeartViews skips the work when hp has not changed.
        updateHeartViews(data.hp)
    }

    internal fun requestPiggyBank(
        showLoading: Boolean = true, showFun: (() -> Unit)? = null
    ) {
        // Without loading, no progress helper is passed. showFun runs on failure here and goes to
        // the success callback too, so the caller's next step is not lost when the request fails.
        apiService().piggyBankApi(LoginManager.userId).onCallback(
            this,
            if (showLoading) helper else null,
            failFun = { showFun?.invoke() },
            successFun = PiggyBankCallback(this, showFun)
        )
    }

    private fun updateHeartViews(hp: Int) {
        // hp 未变化时不刷新
        if (findViewById<LinearLayout>(R.id.heartLin).tag == hp) return

        val heartCount = findViewById<LinearLayout>(R.id.heartLin).childCount
        for (i in 0 until heartCount) {
            val alpha = if (i < hp) 1f else 0.2f
            findViewById<LinearLayout>(R.id.heartLin).getChildAt(i).alpha = alpha
        }

        // 使用tag缓存当前hp值
        findViewById<LinearLayout>(R.id.heartLin).tag = hp
    }

    //显示可提现红包数量
    private fun showKtxNumber(ktxNumber: Int) {
        // Zero or a negative count hides both the number and its animation.
        if (ktxNumber > 0) {
            findViewById<TextView>(R.id.ktxNumTv).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.ssLotView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ktxNumTv).text = ktxNumber.toString()
        } else {
            findViewById<LottieAnimationView>(R.id.ssLotView).visibility = View.GONE
            findViewById<TextView>(R.id.ktxNumTv).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is also handed to the share SDK so its flows can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * After releasing sounds and reporting to analytics, exitProcess(0) ends the whole process, so
     * destroying this activity always closes the app.
     */
    override fun onDestroy() {
        super.onDestroy()
        SoundPoolManager.release()
        MobclickAgent.onKillProcess(applicationContext)
        exitProcess(0)
    }


}
