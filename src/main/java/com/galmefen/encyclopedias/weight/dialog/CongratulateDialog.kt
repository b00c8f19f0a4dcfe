/*
 * A full-screen reward dialog showing an amount, whose two tappable views only dismiss it. Its
 * views exist only after the first show() runs onCreate, so lookups in show() and setRedCoupons
 * come after super.show(); each show() may then schedule an ad and a later reveal of the close
 * button, depending on the ad configuration.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.weight.view.MagicTextView
import app.ad.AdConfigHolder
import app.ad.AdManager
import app.ui.BaseDialog
import app.view.click.setOnSingleClickListener

class CongratulateDialog @JvmOverloads constructor(
    private val activity: FragmentActivity, // 当前activity
    private val redCoupons: String? = null, // 红包金额
    private val adId: String? = null, // 广告id
    private val callbackFun: (() -> Unit)? = null // 回调
) : BaseDialog(activity, R.style.GitStyleDialog, true) {

    fun initView() {
        findViewById<LinearLayout>(R.id.lyVideo).setOnSingleClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.ivClose).setOnSingleClickListener {
            dismiss()
        }
        // onCreate runs on the first show(), so this listener is set there. Dismissing hides the
        // close button and fires the constructor callback.
        setOnDismissListener {
            findViewById<ImageView>(R.id.ivClose).visibility = View.GONE
            callbackFun?.invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_congratulate)
        window?.apply {
            attributes?.let { params ->
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        // A null amount leaves the text empty.
        findViewById<MagicTextView>(R.id.moneyTv).text = redCoupons
        initView()
    }

    /**
     * show() comes first so the layout exists, and the new text overrides the constructor's. This
     * listener replaces the one from initView, so the close button is no longer hidden and the
     * constructor callback no longer runs.
     */
    fun setRedCoupons(
        redCoupons: String?,
        callbackFun: (() -> Unit)? = null
    ) {
        // Only the first show() runs onCreate and initView; later calls reshow the existing views.
        this.show()
        findViewById<MagicTextView>(R.id.moneyTv).text = redCoupons
        setOnDismissListener {
            callbackFun?.invoke()
        }
    }

    override fun show() {
        super.show()
        // 配置了误点但未开启时不展示广告
        if (AdConfigHolder.adConfig?.errorClick != null && AdConfigHolder.adConfig?.errorClick?.isShow != true) {
            return
        }
        // Ad "760" starts 800 ms after showing. With info flow ads enabled, the close button
        // appears 4000 ms later (4.8 s in total), otherwise at 800 ms.
        findViewById<MagicTextView>(R.id.moneyTv).postDelayed({
            // Both callbacks are empty, so ad clicks and closes change nothing in the dialog.
            AdManager.showInfoFlowAdWithClickAndClose(
                activity, "760", clickFun = {}, closeFun = {

                })
            // Every show() posts its own block, so showing again, as setRedCoupons does, schedules
            // another ad call.
            if (AdManager.isInfoFlowAdEnabled()) {
                findViewById<ImageView>(R.id.ivClose).postDelayed({
                    findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
                }, 4000)
            } else {
                findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
            }
        }, 800)
    }
}
