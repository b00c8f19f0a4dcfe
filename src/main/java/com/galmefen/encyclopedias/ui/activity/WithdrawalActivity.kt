/*
 * Runs a withdrawal screen. On start it fetches the withdrawal options, fills a three-column grid
 * and shows the coupon count and balance. Tapping a grid item selects it, and for items with
 * iscash 1 and a positive needVideoNum it shows a video-progress label and a play button. The play
 * button and the bubble image both show an ad first and call the server only inside the ad
 * callback. Submitting sends the selected option, then a 3-second countdown posts the returned
 * coupon value on the event bus and closes the page. All handlers read
 * cashAdapter.selectedPosition as the current choice.
 */
package com.galmefen.encyclopedias.ui.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jallelin.common.ccc.base.BaseActivity
import com.jallelin.common.ccc.net.onCallback
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.ui.adapter.CashWithAdapter
import com.galmefen.encyclopedias.weight.view.NumChangeTextView
import com.galmefen.encyclopedias.weight.dialog.CongratulateDialog
import com.galmefen.encyclopedias.weight.dialog.WithCashRecordDialog
import com.jeremyliao.liveeventbus.LiveEventBus

import app.util.ToastUtils
import app.ad.AdManager
import app.ad.CountdownHelper
import app.ad.PrefsStore
import app.ad.LoginManager
import app.view.click.setOnSingleClickListener

class WithdrawalActivity : BaseActivity() {

    private var redCouponTimer: CountDownTimer? = null  // 提现成功后返回首页的倒计时
    private var videoTimer: CountDownTimer? = null // 看视频按钮的冷却倒计时

    override fun getLayoutId(): Int {
        return R.layout.activity_withdrawal
    }

    /**
     * Created from baseContext on first use, which happens in the play-video click.
     */
    private val spHelper by lazy {
        PrefsStore(baseContext)
    }

    /**
     * One adapter instance is shared by the grid, the click handlers and every server callback, so
     * selectedPosition on it is the single selection state.
     */
    private val cashAdapter by lazy {
        CashWithAdapter()
    }

    override fun initData() {
        // The list arrives asynchronously, so the grid stays empty until this request's callback
        // fills it.
        loadCashList()

    }

    override fun initView(savedInstanceState: Bundle?) {

        // Called first in initView, before any listener that can show an ad is attached.
        AdManager.initActivity(this@WithdrawalActivity)


        findViewById<ImageView>(R.id.ivBack).setOnSingleClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvWithTip).setOnSingleClickListener {
            showCashRecords()
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(this@WithdrawalActivity, 3)
            adapter = cashAdapter
        }

        cashAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter< * , *>,
                view: View,
                position: Int
            ) {
                // A null item is skipped by let. For an iscash 1 item with needVideoNum 3 and
                // totalVieoNum 1, the label reads "看视频广告3次 (1/3)".
                cashAdapter.getItem(position)?.let {
                    if (it.iscash == 1) {//看视频
                        if (it.needVideoNum <= 0) {
                            findViewById<TextView>(R.id.tvVideoNum).visibility = View.GONE
                            findViewById<TextView>(R.id.tvPlayVideo).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tvVideoNum).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvPlayVideo).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvVideoNum).text =
                                "看视频广告${
                                    cashAdapter.getItem(position)!!.needVideoNum
                                }次 (${
                                    cashAdapter.getItem(position)!!.totalVieoNum
                                }/${
                                    cashAdapter.getItem(position)!!.needVideoNum
                                })"
                        }
                    } else {
                        findViewById<TextView>(R.id.tvVideoNum).visibility = View.GONE
                        findViewById<TextView>(R.id.tvPlayVideo).visibility = View.GONE
                    }

                    // Items with iscash 2 never become selected, but tapping one still hides the
                    // video views through the else branch above. notifyDataSetChanged rebinds
                    // every cell with the new selectedPosition.
                    if (it.iscash != 2) {
                        // 选中逻辑
                        cashAdapter.selectedPosition = position
                        cashAdapter.notifyDataSetChanged()
                    }

                }
            }
        })

        //膨胀红包点击，弹出广告
        findViewById<ImageView>(R.id.pzTv).setOnSingleClickListener {
            // The reward request runs only from the ad callback, so no reward is requested unless
            // the callback fires.
            AdManager.showAdWithCallback(
                this@WithdrawalActivity,
                "766",
                helper
            ) {
               requestBubblesReward()
            }
        }
        findViewById<TextView>(R.id.tvSubmit).setOnSingleClickListener {
            // With an empty list itemCount is 0, so this check fails and nothing is sent.
            if (cashAdapter.selectedPosition < cashAdapter.itemCount) {
                cashAdapter.getItem(cashAdapter.selectedPosition)?.let {
                    requestRedCouponCash(it.id, it.getcash_money.toString())
                }
            }
        }

        findViewById<TextView>(R.id.tvPlayVideo).setOnSingleClickListener {
            spHelper.putString("packageName","")
            //触发广告
            AdManager.showAdWithCallback(
                this@WithdrawalActivity,
                "766",
                helper
            ) {
                // The 5-second cooldown starts before the request returns. If getItem returns
                // null, the ?. passes a null id to the server.
                runVideoCountdown(0, 5)

                requestVideoCash(cashAdapter.getItem(cashAdapter.selectedPosition)?.id)

            }
        }
    }

    private fun requestVideoCash(cashId: String?) {
        // On success the count is raised only in memory rather than by reloading the list. For
        // example, 1/3 becomes 2/3, then the label is rebuilt and the grid redrawn.
        apiService().cashLookVideo(LoginManager.userId, "jili",cashId).onCallback(
            this@WithdrawalActivity,
            helper
        ) { bodyBack ->
                cashAdapter.getItem(cashAdapter.selectedPosition)!!.apply {
                    this.totalVieoNum+=1
                }
                findViewById<TextView>(R.id.tvVideoNum).text = "看视频广告${
                    cashAdapter.getItem(cashAdapter.selectedPosition)!!.needVideoNum
                }次 (${
                    cashAdapter.getItem(cashAdapter.selectedPosition)!!.totalVieoNum
                }/${
                    cashAdapter.getItem(cashAdapter.selectedPosition)!!.needVideoNum
                })"
                cashAdapter.notifyDataSetChanged()

        }
    }

    private fun requestBubblesReward(){
        // The congratulations dialog shows redCoupons from the response, and its callback reloads
        // the list to refresh the balance. The user-info event is posted right away with a null
        // payload, without waiting for the dialog.
        apiService().inflationRedApi(LoginManager.userId).onCallback(
            this@WithdrawalActivity
            , helper
        ) { bodyBack ->

                CongratulateDialog(
                    this@WithdrawalActivity,
                    bodyBack?.data?.redCoupons
                ) {
                    //请求提现列表更新当前用户金额
                    loadCashList()
                }.show()
                LiveEventBus.get<Any>(LoginManager.USER_INFO_EVENT).post(null)//通知更新个人用户信息
        }
    }
    private fun requestRedCouponCash(cashId: String?, money: String?) {

        // On success a 3-second countdown starts, carrying giveRedCoupons from the response.
        apiService().redCouponsCashApi(LoginManager.userId,cashId).onCallback(
            this@WithdrawalActivity
            , helper
        ) { bodyBack ->
                runRedCouponCountdown(0, 3L,bodyBack?.data?.giveRedCoupons)
        }
    }

    /**
     * 提现成功后倒计时，结束时通知首页弹出红包弹窗并关闭页面
     */
    private fun runRedCouponCountdown(position: Int, time: Long, redCoupon: String?) {
        // Cancelling any earlier timer keeps a second submit from running two countdowns that
        // would each post the event and call finish.
        redCouponTimer?.cancel()

        // Each tick with remaining at zero or above shows the toast. The post and finish happen
        // only on a call where remaining is below zero.
        redCouponTimer = CountdownHelper.startCountdown(time) { remaining ->
            if (remaining < 0) {
                LiveEventBus.get<Any>(LoginManager.REDCOUPON_HOME_DIALOG_KEY).post(redCoupon)//通知首页弹出红包弹窗
                finish()
            } else {
                //更新提现倒计时
                ToastUtils.showCenterToast("申请提现成功，${remaining}s后返回首页")
            }
        }
    }


    private fun runVideoCountdown(position: Int, time: Long) {

        // Cancelling first keeps an older cooldown from overwriting the button text while the new
        // one runs.
        videoTimer?.cancel()

        videoTimer = CountdownHelper.startCountdown(time) { remaining ->
            if (remaining <= 0) {
                findViewById<TextView>(R.id.tvPlayVideo).text = "看视频"
                findViewById<TextView>(R.id.tvPlayVideo).isClickable = true
            } else {
                findViewById<TextView>(R.id.tvPlayVideo).text = "${remaining}s后观看"
                findViewById<TextView>(R.id.tvPlayVideo).isClickable = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The video cooldown only drives this page's button. The withdrawal's countdown runs on, as
        // its post still brings the success dialog up on the home screen.
        videoTimer?.cancel()
    }

    //一进入页面就调用，获取提现列表等信息数据
    private fun loadCashList() {
        // setList replaces the whole list but leaves selectedPosition unchanged, so the selection
        // keeps its index after a reload.
        apiService().cashListApi(LoginManager.userId).onCallback(
            this@WithdrawalActivity,
            helper
        ) { bodyBack ->
                bodyBack?.let {
                    it.data?.apply {
                        cashAdapter.setList(bodyBack?.data?.cashList)


                        // The "%1$01.0f" format shows the coupon count with no decimal places.
                        findViewById<NumChangeTextView>(R.id.couponMoneyTv).showNumberWithAnimation(
                            redCoupons,
                            "%1$01.0f"
                        )//红包数量

                        findViewById<TextView>(R.id.tvMoney).text = "约${userMoney}元"//可用余额

                    }
                }
        }
    }

    //显示提现记录
    private fun showCashRecords() {
        // The records are fetched again on every tap, and the dialog receives the response data,
        // which may be null.
        apiService().cashRecordListApi(LoginManager.userId).onCallback(
            this@WithdrawalActivity,
            helper
        ) { bodyBack ->

                WithCashRecordDialog(this@WithdrawalActivity, bodyBack?.data).show()
        }
    }

}
