/*
 * Shows a withdrawal-success dialog with the coupon amount. The confirm row and the close icon
 * behave the same way: each asks AdManager to show an ad, hands it a callback that posts redCoupon
 * on LiveEventBus, then dismisses the dialog.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import app.ad.AdManager
import app.ad.LoginManager
import app.ui.LoadingDialog
import app.view.click.setOnSingleClickListener

import com.galmefen.encyclopedias.R
import com.jeremyliao.liveeventbus.LiveEventBus

class WithdrawalSuccessDialog(
    activity: FragmentActivity,
    private val redCoupon: String?
) : BaseAdBannerDialog(activity) {

    override fun getLayoutRes() = R.layout.dialog_withdrawal_success

    /**
     * Built on the first click, then shared by both buttons' ad calls.
     */
    private val loadingDialog by lazy {
        LoadingDialog(activity)
    }

    override fun initView() {
        // A null redCoupon leaves tvRedCoupon empty and skips the tvMoney update, so tvMoney keeps
        // its layout text.
        findViewById<TextView>(R.id.tvRedCoupon).text = redCoupon
        redCoupon?.let {
            // The amount is divided by 10000, so "25000" shows 现金2.5元.
            findViewById<TextView>(R.id.tvMoney).text = "现金${redCoupon.toDouble()/10000}元"
        }

        // dismiss runs as soon as showAd returns and does not wait for the callback to post the
        // coupon.
        findViewById<LinearLayout>(R.id.okTv).setOnSingleClickListener {
            AdManager.showAd(activity, "766", loadingDialog) {
                LiveEventBus.get<String?>(LoginManager.REDCOUPON_HOME_PLAY_EVENT).post(redCoupon)
            }
            dismiss()
        }

        // Follows the same path as okTv, so closing also requests the ad and posts the coupon.
        findViewById<ImageView>(R.id.closeImg).setOnSingleClickListener {
            AdManager.showAd(activity, "766", loadingDialog) {
                LiveEventBus.get<String?>(LoginManager.REDCOUPON_HOME_PLAY_EVENT).post(redCoupon)
            }
            dismiss()
        }
    }
}
