/*
 * Shows a full-screen, dimmed red-packet dialog whose image depends on type 0, 1 or 2. Tapping the
 * image calls AdManager.showClickAdWithLoading, and its lambda dismisses the dialog. For type 0
 * the lambda then reports straight to callbackFun; for type 1 or 2 it requests a reward from the
 * server. A server reward is shown in CongratulateDialog, and callbackFun receives the count,
 * piggyBank and redCoupons only from that dialog's callback. The ad call and both requests share
 * one lazily created LoadingDialog.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.jallelin.common.ccc.net.onCallback
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.apiService
import app.ad.AdManager
import app.ad.LoginManager
import app.ui.BaseDialog
import app.ui.LoadingDialog
import app.view.click.setOnSingleClickListener

class CaiRedPacketDialog  @JvmOverloads constructor(
    private val activity: FragmentActivity,
    private val type: Int,
    private val videoAdId: String? = null,
    private val callbackFun: ((Int, String?, String?) -> Unit)? = null
) : BaseDialog(activity, cancelable = true) {
    private val loadingDialog by lazy { LoadingDialog(context) }

    /**
     * 领取红包奖励（type = 2）
     */
    private fun dtRedRewardApi() {
        // If the response has no data, nothing is shown and callbackFun is never invoked.
        apiService().dtRedRewardApi(LoginManager.userId)
            .onCallback(activity, loadingDialog, successFun = {
                it.data?.let { data ->
                    CongratulateDialog(activity, data.redCoupons, callbackFun = {
                        callbackFun?.invoke(data.dtRpNum, data.piggyBank, data.redCoupons)
                    }).show()
                }
            })
    }

    /**
     * 在线红包（type = 1）
     */
    private fun onlineRedRewardApi() {
        // Same flow as dtRedRewardApi, but the first callback value is onlineRedNum.
        apiService().onlineRedRewardApi(LoginManager.userId)
            .onCallback(activity, loadingDialog, successFun = {
                it.data?.let { data ->
                    CongratulateDialog(activity, data.redCoupons, callbackFun = {
                        callbackFun?.invoke(data.onlineRedNum, data.piggyBank, data.redCoupons)
                    }).show()
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_cai_red_packet)
        // Touching outside does not close the dialog, so ivClose is the visible way out.
        setCanceledOnTouchOutside(false)

        window?.run {
            attributes?.run {
                dimAmount = 0.9f //调暗
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        // For any other type the layout's own image stays, and a tap only triggers the ad and
        // dismiss.
        when(type) {
            0 -> {
                findViewById<ImageView>(R.id.ivHb).setImageResource(R.mipmap.ic_rwhb_bg)
            }
            1 -> {
                findViewById<ImageView>(R.id.ivHb).setImageResource(R.mipmap.ic_zxhb_bg)
            }
            2 -> {
                findViewById<ImageView>(R.id.ivHb).setImageResource(R.mipmap.ic_dthb_bg)
            }
        }
        findViewById<ImageView>(R.id.ivClose).setOnSingleClickListener {
            dismiss()
        }
        // The close button is made visible 700 ms after onCreate.
        findViewById<ImageView>(R.id.ivClose).postDelayed({
            findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
        }, 700)
        findViewById<ImageView>(R.id.ivHb).setOnSingleClickListener {
            // Uses ad id "766" when videoAdId is null or empty.
            AdManager.showClickAdWithLoading(activity, if (videoAdId.isNullOrEmpty()) {
                "766"
            } else {
                videoAdId
            }, loadingDialog) {
                // The dialog is dismissed before the reward request. The request and
                // CongratulateDialog are built with activity, not this dialog.
                dismiss()
                when(type) {
                    0 -> {
                        callbackFun?.invoke(0, null, null)
                    }
                    1 -> {
                        onlineRedRewardApi()
                    }
                    2 -> {
                        dtRedRewardApi()
                    }
                }
            }
        }
    }
}
